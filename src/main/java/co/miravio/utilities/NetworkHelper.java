/*
 * Answers connectivity questions through ConnectivityManager; each check returns false, or -1 for
 * the type, when the service is unavailable or the network isn't connected.
 */
package co.miravio.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkHelper {

    /**
     * Looks up the mobile network directly rather than the active one, so it can report true while
     * Wi-Fi is also connected.
     */
    public static boolean isConnectedToMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }

        return (activeNetwork != null && activeNetwork.isConnected());

    }

    public static boolean isConnectedToWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if (cm != null) {
            activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Uses the system's active network, whatever its transport.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connManager == null) ? null : connManager.getActiveNetworkInfo();
    }

    /**
     * Returns -1 when mobile data isn't connected; otherwise it returns the TelephonyManager
     * network type code.
     */
    public static int getMobileDataNetworkType(Context context) {
        int networkType = -1;
        if(isConnectedToMobileData(context)) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            networkType = tm.getNetworkType();
        }

        return networkType;
    }
}
