/*
 * Turns counter-event broadcasts from the lockscreen SDK into analytics counts. onReceive checks
 * the action and the eventType extra, reads the free-form extras and works out the current network
 * type. It then sends one or two ApiClient.count calls chosen by the event type. Int-array calls
 * pass resource ids, while String-array calls pass resolved strings followed by runtime values
 * such as the network type and ad source.
 */
package co.miravio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import co.miravio.R;
import co.miravio.managers.CountryViewManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.NetworkHelper;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.lockscreen.sdk.counters.EventType;

/**
 * BroadcastReceiver for logging the state of the lockscreen counters
 */
public class LockScreenCounterReceiver extends BroadcastReceiver {

    private static final String TAG = "LockScreenCounter";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action, or without an eventType extra, are ignored. The cast
        // expects the serializable extra to be an EventType and throws ClassCastException if it is
        // some other type.
        if ("com.ralvonix.lockscreen.sdk.counter_event".equals(intent.getAction())
                && intent.hasExtra("eventType")) {
            EventType eventType = (EventType) intent.getSerializableExtra(
                    "eventType");

            // The "adExtraData" extra carries different meanings per event: an engagement method
            // for impressions and engagements, a cache size for AD_CACHE_SIZE, and the
            // limit-ad-tracking flag for LIMIT_AD_TRACKING_STATUS_UPDATE. Missing extras come back
            // null and are passed into the count arrays unchanged.
            String engagementMethod =
                    intent.getStringExtra("adExtraData");
            String adSource = intent.getStringExtra("ad_source");
            String retryStatus = intent.getStringExtra("retry_status");
            // Track network type along with engagement type
            String networkType;
            // Wifi is checked first, so if both checks would report a connection the event is
            // labelled "wifi". With neither connected it is labelled "none".
            if (NetworkHelper.isConnectedToWifi(context)) {
                networkType = "wifi";
            } else if (NetworkHelper.isConnectedToMobileData(context)) {
                networkType = "data";
            } else {
                networkType = "none";
            }

            switch (eventType) {
                case UNLOCK:
                    Log.d(TAG, "UNLOCK");
                    ApiClient.count(context, new int[]{R.string.k2_lockscreen, R.string.k3_unlock});
                    break;
                case LOCKSCREEN_DISPLAYED:
                    Log.d(TAG, "LOCKSCREEN_DISPLAYED");
                    // The tutorial view is counted only outside the China experience and only
                    // while the tutorial pages are unfinished. The displayed count below is
                    // recorded every time, whichever way this check goes.
                    if (!CountryViewManager.useChinaExperience(context)
                            && !PreferencesManager.getTutorialPagesFinished(context)) {
                        ApiClient.count(context, new int[]{
                                R.string.k2_ftue,
                                R.string.k3_simplified_tutorial,
                                R.string.k4_lockscreen_tutorial,
                                R.string.k5_view
                        });
                    }
                    ApiClient.count(context,
                            new int[]{R.string.k2_lockscreen, R.string.k3_displayed});
                    break;
                case AD_REQUESTED:
                    // The array order is the lockscreen key, the event key, then the network type
                    // and the ad source. The impression and engagement cases below put
                    // engagementMethod between the event key and the network type.
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_ad_requested),
                            networkType, adSource});
                    break;
                case AD_IMPRESSION:
                    Log.d(TAG, "AD_IMPRESSION: " + engagementMethod);
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_impression), engagementMethod,
                            networkType, adSource});
                    break;
                case DELAYED_AD_IMPRESSION:
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_delayed_impression), engagementMethod,
                            networkType, adSource});
                    break;
                case DELAYED_IMPRESSION_LIST_FLUSHED:
                    // This extra is read only for the flush event and is passed through as a
                    // string count segment.
                    String impressionsLost =
                            intent.getStringExtra("impressions_lost");
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_delayed_impressions_flushed),
                            impressionsLost});
                    break;
                case AD_ENGAGEMENT:
                    Log.d(TAG, "AD_ENGAGEMENT: " + engagementMethod);
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_engagement), engagementMethod,
                            networkType, adSource});
                    break;
                case AD_LOAD_FAILED:
                    Log.d(TAG, "AD_LOAD_FAILED");
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_load_failed),
                            networkType, adSource});
                    break;
                case NATIVE_CUSTOM_TEMPLATE_AD_NULL:
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_native_custom_template_ad_null)});
                    break;
                case AD_CACHE_SERVICE_RESTART:
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_ad_cache_restart)});
                    break;
                case AD_CACHE_SIZE:
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_ad_cache_size),
                            engagementMethod});
                    break;
                case LIMIT_AD_TRACKING_STATUS_UPDATE:
                    // The extra holds the limit-ad-tracking flag, so it is inverted to get the
                    // tracking state. For example, "true" (in any case) gives false, while
                    // "false", any other text or null gives true, because Boolean.valueOf(String)
                    // returns true only for "true".
                    boolean trackingEnabled = !Boolean.valueOf(engagementMethod);
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_ad_tracking_enabled),
                            Boolean.toString(trackingEnabled)});
                    break;
                case AD_ENGAGEMENT_FAILED:
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_engagement_failed), engagementMethod,
                            networkType, adSource});
                    break;
                case RETRYING_ON_EMPTY_CACHE:
                    // Only this event reads retry_status; its value, or null when absent, becomes
                    // the last count segment.
                    ApiClient.count(context, new String[]{
                            context.getString(R.string.k2_lockscreen),
                            context.getString(R.string.k3_retry_on_empty_cache),
                            retryStatus});
                    break;
                // There is no break after the log, so UNKNOWN falls through into default. It logs
                // both lines and sends the single unknown count, the same as any event type not
                // listed above.
                case UNKNOWN:
                    Log.d(TAG, "UNKNOWN");
                default:
                    Log.d(TAG, "DEFAULT");
                    ApiClient.count(context, new int[]{R.string.k2_lockscreen, R.string.k3_unknown});

            }
        }
    }
}
