/*
 * Reports connectivity by asking ConnectivityManager for the Wi-Fi and mobile NetworkInfo entries.
 * isOnline combines the two, and LockscreenContentHelper uses it to choose between recording an
 * impression and queuing it offline.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    public static boolean isConnectedToWifi(Context context) {
        NetworkInfo networkInfo = null;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing manager or network entry yields false. Only the Wi-Fi and mobile types are
        // checked, so other network types count as offline.
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isDataNetworkAvailable(Context context) {
        NetworkInfo networkInfo = null;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * @param context Context
     * @return whether wifi or mobile data is connected
     */
    public static boolean isOnline(Context context) {
        // Short-circuits, so the mobile network is not queried when Wi-Fi is connected.
        return isConnectedToWifi(context) || isDataNetworkAvailable(context);
    }
}
