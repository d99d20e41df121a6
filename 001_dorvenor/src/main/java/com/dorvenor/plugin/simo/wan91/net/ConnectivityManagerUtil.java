/*
 * Lazily fetches the system ConnectivityManager through the application context and caches it in a
 * static field, so later calls return that object; a null context yields null.
 */
package com.dorvenor.plugin.simo.wan91.net;

import android.content.Context;
import android.net.ConnectivityManager;

public class ConnectivityManagerUtil {

    private static ConnectivityManager instance = null;

    public static ConnectivityManager getInstance(Context context) {
        if (context == null) return null;

        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        return instance;
    }
}
