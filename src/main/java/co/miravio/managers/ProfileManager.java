/*
 * Times page loads per url. startPageLoadTiming records the monotonic clock under the url, and
 * stopPageLoadTiming removes that entry and counts the elapsed whole seconds with the current
 * connection type. The singleton's map is the only shared state and is touched only under the
 * instance lock. clearTimings empties the map, so loads that have not finished are never counted.
 */
package co.miravio.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Times page loads (start to finish, per url) and counts each finished load with the connection it
 * ran on and its duration in whole seconds.
 */
public class ProfileManager {

    private static ProfileManager instance;

    /**
     * Keyed by url, so two loads of the same url share one entry and the later start overwrites
     * the earlier one.
     */
    private final Map<String, Long> pageLoadStartTimes = new HashMap<>();

    public static synchronized ProfileManager getInstance() {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    private ProfileManager() {
    }

    public synchronized void startPageLoadTiming(Context context, String url) {
        if (url != null) {
            // elapsedRealtime does not jump when the wall clock is changed, so durations stay
            // correct across clock changes.
            pageLoadStartTimes.put(url, SystemClock.elapsedRealtime());
        }
    }

    /**
     * Counts the load only if its start was seen (a redirect finishes under another url).
     */
    public void stopPageLoadTiming(Context context, String url) {
        Long startedAt;
        synchronized (this) {
            // Only the lookup is done under the lock; the count below runs outside it.
            startedAt = url == null ? null : pageLoadStartTimes.remove(url);
        }
        if (startedAt == null) {
            return;
        }
        // A 2,999 ms load counts as "2", and anything under a second counts as "0".
        long seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000;
        ApiClient.count(context,
                context.getString(R.string.k2_browser),
                context.getString(R.string.k3_page_load_success),
                getConnectionType(context),
                String.valueOf(seconds));
    }

    /**
     * Drops loads still being timed, e.g. when the app goes to the background.
     */
    public synchronized void clearTimings() {
        pageLoadStartTimes.clear();
    }

    /**
     * "wifi", "mobile_" with the network subtype (e.g. "mobile_lte"), another type's name, or
     * "none" when offline.
     */
    public String getConnectionType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // String.valueOf turns a null subtype name into "null", giving "mobile_null" instead
            // of throwing.
            return "mobile_" + String.valueOf(info.getSubtypeName()).toLowerCase(Locale.US);
        }
        return String.valueOf(info.getTypeName()).toLowerCase(Locale.US);
    }
}
