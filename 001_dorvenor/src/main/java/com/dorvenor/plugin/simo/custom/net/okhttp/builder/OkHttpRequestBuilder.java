/*
 * Collects url, headers and params through chained setters that return the concrete builder type,
 * so OkHttpUtils.get().url(u).params(p).build() needs no casts; each subclass decides where the
 * params go. Headers and params keep insertion order.
 */
package com.dorvenor.plugin.simo.custom.net.okhttp.builder;

import com.dorvenor.plugin.simo.custom.net.okhttp.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/** The url, headers and params a request is built from. */
public abstract class OkHttpRequestBuilder<B extends OkHttpRequestBuilder<B>> {
    protected String url;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public B url(String url) {
        this.url = url;
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B headers(Map<String, String> headers) {
        // A null map is ignored; a repeated key takes the value from the later call.
        if (headers != null) this.headers.putAll(headers);
        return (B) this;
    }

    @SuppressWarnings("unchecked")
    public B params(Map<String, String> params) {
        if (params != null) this.params.putAll(params);
        return (B) this;
    }

    protected Request.Builder request() {
        Request.Builder builder = new Request.Builder();
        // The map keeps one value per name, so each header name is sent once.
        for (Map.Entry<String, String> header : headers.entrySet())
            builder.addHeader(header.getKey(), header.getValue());
        return builder;
    }

    public abstract RequestCall build();
}
