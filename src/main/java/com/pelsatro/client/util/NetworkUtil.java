package com.pelsatro.client.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network Utility object
 */
public class NetworkUtil {

    /**
     * Check if WiFi is connected
     *
     * @return true if connected, else false
     */
    public static boolean isConnectedToWifi(Context context) {
        // A null ConnectivityManager is treated as not connected rather than throwing.
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo by type is deprecated on newer Android versions but still returns the
        // network for that transport.
        final NetworkInfo wifiNetwork = conn != null ? conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        return wifiNetwork != null && wifiNetwork.isConnected();
    }

    /**
     * Check if the mobile data network is connected
     *
     * @return true if available, else false
     */
    public static boolean isDataNetworkAvailable(Context context) {
        final ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = conn != null ? conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Check to see if the network is online
     *
     * @return true if online, else false
     */
    public static boolean isOnline(Context context) {
        // Only WiFi and mobile are checked; other transports such as Ethernet count as offline.
        return isConnectedToWifi(context) || isDataNetworkAvailable(context);
    }
}
