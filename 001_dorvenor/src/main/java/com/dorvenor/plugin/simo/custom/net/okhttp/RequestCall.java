/*
 * Sends the request asynchronously on the shared client and posts one outcome back to the main
 * thread: the parsed body on success, or the exception on a network failure, a status outside 200
 * to 299, or a parse error.
 */
package com.dorvenor.plugin.simo.custom.net.okhttp;

import com.dorvenor.plugin.simo.wan91.net.JsonCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** One built request: execute sends it and hands the parsed reply, or the error, to the callback on the main thread. */
public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final JsonCallback callback) {
        OkHttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response and its body even when parsing throws.
                try (Response reply = response) {
                    // A 404 reply, for example, reaches the callback as IOException "HTTP 404".
                    if (!reply.isSuccessful()) throw new IOException("HTTP " + reply.code());
                    // Parsing runs on OkHttp's background thread; only the delivery moves to the
                    // main thread. With a null callback the parse call throws, and the catch below
                    // then delivers nothing.
                    deliver(callback, callback.parse(reply.body().string()), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                }
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(final JsonCallback callback, final Object value, final Exception error) {
        // A null callback sends the request without reporting back.
        if (callback == null) return;
        OkHttpUtils.MAIN.post(new Runnable() {
            @Override
            public void run() {
                // An error is delivered in place of the value.
                if (error != null) callback.onError(error);
                else callback.onResponse(value);
            }
        });
    }
}
