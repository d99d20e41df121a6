/*
 * Holds one static OkHttpClient that RequestCall sends through, and a main-looper Handler that
 * RequestCall posts results with; get and post return a new builder each time.
 */
package com.dorvenor.plugin.simo.custom.net.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.dorvenor.plugin.simo.custom.net.okhttp.builder.GetBuilder;
import com.dorvenor.plugin.simo.custom.net.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/** The SDK's shared HTTP client and the entry to its GET and form POST requests. */
public class OkHttpUtils {
    private static OkHttpClient client = new OkHttpClient();
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Affects only calls made after this, since RequestCall reads the client when execute runs.
     */
    public static void initClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static OkHttpClient getClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
