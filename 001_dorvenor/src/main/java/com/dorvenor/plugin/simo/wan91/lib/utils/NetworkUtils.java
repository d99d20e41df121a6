/*
 * Maps the active network's capabilities to a NetworkState text value. No active network gives
 * none, and Wi-Fi is checked before cellular. Any other transport, such as Ethernet, gives other.
 */
package com.dorvenor.plugin.simo.wan91.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/** The kind of network the device is on, as the server names it. */
public class NetworkUtils {
    public enum NetworkState {
        NONE("none"), WIFI("wifi"), MOBILE("mobile"), OTHER("other");

        private final String value;

        NetworkState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static NetworkState getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetwork returns null and so do the capabilities, which
        // the next line turns into NONE.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) return NetworkState.NONE;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NetworkState.WIFI;
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NetworkState.MOBILE;
        return NetworkState.OTHER;
    }
}
