/*
 * Reports whether the device has a usable connection. It uses the capability check on API 23 and
 * up, and the older network info check below it.
 */
package com.lb.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Network state checks.
 */
public class NetworkUtils {

    /**
     * True when the active network is connected (and, from Android 6, offers internet). Needs the
     * ACCESS_NETWORK_STATE permission; any failure gives false.
     */
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            // From API 23 on, the active network's capabilities are read, and a declared INTERNET
            // capability counts as connected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                // With no active network, capabilities stay null, which yields false.
                NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
                return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.error("NetworkUtils", e);
            return false;
        }
    }
}
