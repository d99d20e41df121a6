/*
 * Builds the final URL from the base url plus each param as an encoded query parameter in
 * insertion order, and wraps a GET with the collected headers in a RequestCall.
 */
package com.dorvenor.plugin.simo.custom.net.okhttp.builder;

import com.dorvenor.plugin.simo.custom.net.okhttp.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;

/** A GET request whose params go into the query string. */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        // HttpUrl.get throws IllegalArgumentException for a malformed or non-http url.
        HttpUrl.Builder address = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet())
            address.addQueryParameter(param.getKey(), param.getValue());
        return new RequestCall(request().url(address.build()).get().build());
    }
}
