/*
 * Encodes each param as a form field in insertion order and posts the form to url with the
 * collected headers.
 */
package com.dorvenor.plugin.simo.custom.net.okhttp.builder;

import com.dorvenor.plugin.simo.custom.net.okhttp.RequestCall;

import java.util.Map;

import okhttp3.FormBody;

/** A POST whose params go out as form fields. */
public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    @Override
    public RequestCall build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet())
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        return new RequestCall(request().url(url).post(form.build()).build());
    }
}
