/*
 * Reports whether Wi-Fi or mobile data is connected, using ConnectivityManager's NetworkInfo for
 * each type.
 */
package com.ralvonix.apiclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    public static boolean isWifiConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, or no info for the type, counts as not connected.
        NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnected(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context ctx) {
        // Only Wi-Fi and mobile are checked; Wi-Fi is tried first and short-circuits the mobile
        // lookup.
        return isWifiConnected(ctx) || isMobileConnected(ctx);
    }
}
