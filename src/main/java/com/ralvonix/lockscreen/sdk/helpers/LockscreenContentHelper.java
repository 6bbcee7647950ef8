package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;

import com.ralvonix.lockscreen.sdk.LockScreenActivity;
import com.ralvonix.lockscreen.sdk.content.LockscreenAdContent;
import com.ralvonix.lockscreen.sdk.content.LockscreenContent;
import com.ralvonix.lockscreen.sdk.services.AdCacheService;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

/**
 * Records impressions right away when online, and queues them when offline if delayed tracking is
 * enabled.
 */
public class LockscreenContentHelper {

    /**
     * Check if the DELAYED_IMPRESSION_TRACKING_ENABLED flag is enabled. If it is, impressions
     * recorded while offline are queued on {@link AdCacheService}.
     * @param context Context
     * @return boolean if flag is enabled
     */
    public static boolean delayedImpressionTrackingEnabled(Context context) {
        // Delayed tracking defaults to off when the preference was never stored.
        return SharedPrefs.getBoolean(
            context,
            "DELAYED_IMPRESSION_TRACKING_ENABLED",
            false
        );
    }

    /**
     * Records the impression for the content when online, otherwise queues it as an
     * offline impression.
     *
     * @param activity LockScreenActivity
     * @param content LockScreenContent instance
     */
    public static void recordImpression(LockScreenActivity activity, LockscreenContent content) {
        // Does nothing if either argument is null.
        if (activity != null && content != null) {
            boolean isOnline = NetworkHelper.isOnline(
                    activity
            );

            if (isOnline) {
                content.recordImpression(activity);
            } else {
                // When offline, the impression is not recorded directly. It may be queued, or
                // dropped if queuing does not apply.
                queueOfflineImpression(activity, content);
            }
        }
    }

    /**
     * Queues the impression of an ad content on {@link AdCacheService} when delayed
     * impression tracking is enabled.
     * @param activity LockScreenActivity instance
     * @param content LockScreenContent
     */
    public static void queueOfflineImpression(LockScreenActivity activity, LockscreenContent content) {
        if (delayedImpressionTrackingEnabled(activity) && content.getClass().isAssignableFrom(LockscreenAdContent.class)) {
            // If the cache service is not bound, the impression is dropped without being queued.
            AdCacheService.AdCacheServiceBinder binder = activity.getAdCacheServiceBinder();

            if (binder != null) {
                binder.queueOfflineImpression(
                        ((LockscreenAdContent) content).getNativeAd()
                );
            }
        }
    }
}
