package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag "Log91"; debug and http logging are switched by the host's launch
 * parameters. Errors and warnings are always logged.
 */
public class Log91 {
    private static final String TAG = "Log91";
    private static boolean DEBUG;
    private static boolean httpLog;

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static boolean isHttpLog() {
        return httpLog;
    }

    public static void setHttpLog(boolean log) {
        httpLog = log;
    }

    public static void d(String msg) {
        if (DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (DEBUG) Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String title, String msg) {
        if (DEBUG) Log.i(TAG, title + " " + msg);
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
