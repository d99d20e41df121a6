/*
 * Logs each call through the OkHttp chain at the level currently set. At NONE the request passes
 * straight through. At any other level it logs the request line and reply status, then request
 * headers from HEADERS up, then at BODY a copy of the reply body.
 */
package com.dorvenor.plugin.simo.wan91.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request and its reply to a Logger: the request line at BASIC, headers at HEADERS, the reply body at BODY. */
public class CustomLoggerInterceptor implements Interceptor {
    public interface Logger {
        void log(int priority, String message);
    }

    public enum Level { NONE, BASIC, HEADERS, BODY }

    private final Logger logger;
    /**
     * Volatile, so a setLevel call from another thread is seen by later intercept calls.
     */
    private volatile Level level = Level.NONE;

    public CustomLoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) return chain.proceed(request);
        logger.log(Log.INFO, "--> " + request.method() + " " + request.url());
        // Relies on the enum's declared order, so HEADERS and BODY both log the headers.
        if (level.compareTo(Level.HEADERS) >= 0) logger.log(Log.INFO, request.headers().toString());
        Response response = chain.proceed(request);
        logger.log(Log.INFO, "<-- " + response.code() + " " + request.url());
        // peekBody copies at most 1 MiB and leaves the real body unread for the caller.
        if (level == Level.BODY) logger.log(Log.INFO, response.peekBody(1024 * 1024).string());
        return response;
    }
}
