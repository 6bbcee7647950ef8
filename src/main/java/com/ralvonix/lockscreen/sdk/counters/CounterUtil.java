package com.ralvonix.lockscreen.sdk.counters;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts counter events.
 *
 * Intents are broadcast with action {@link #ACTION}. Intents broadcast will have
 * extras indicating the type of event which occurred. They may also have extra data relevant to that
 * event.
 */
public class CounterUtil {
    private static final String TAG = CounterUtil.class.getSimpleName();


    /**
     * Keys for extras attached to the broadcast intent
     */
    public static final String EVENT_TYPE = "eventType";
    public static final String AD_SOURCE = "ad_source";

    public static final String POOL_SIZE = "pool_size";
    public static final String RETRY_COUNT = "retry_count";
    public static final String RETRY_STATUS = "retry_status";
    public static final String LATENCY_MS = "latency_ms";
    public static final String BATTERY_POSITION = "battery_position";
    public static final String IMPRESSIONS_LOST = "impressions_lost";


    public static final String AD_COUNT = "ad_count";
    public static final String TITLE = "title";
    public static final String FEED_NAME = "feed_name";

    public static final String REFRESH_OK = "refresh_ok";
    public static final String REFRESH_FAIL = "refresh_fail";

    public static final String CLICK = "click";
    public static final String IMPRESSION = "impression";

    public static final String NEWS = "news";





    /**
     * Events will specify an action for the intent. It is constant for all events.
     */
    public static final String ACTION = "com.ralvonix.lockscreen.sdk.counter_event";

    /**
     * Key for extra data related to the event being broadcast
     */
    public static final String AD_EXTRA = "adExtraData";

    /**
     * Fire a {@link EventType#AD_IMPRESSION} counter event immediately with unique id {@code
     * uniqueId}
     */
    public static void fireAdImpression(final Context context, String uniqueId, String adSource) {
        // Dashes are stripped so every ad event carries the id in one form, e.g. "ab-12-cd"
        // becomes "ab12cd"; a null id throws here before anything is sent.
        String actualId = uniqueId.replaceAll("-", "");
        Intent intent = buildIntent(EventType.AD_IMPRESSION, actualId);
        intent.putExtra(AD_SOURCE, adSource);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#DELAYED_AD_IMPRESSION} counter event with unique id {@code
     * uniqueId}
     */
    public static void fireDelayedAdImpression(final Context context, String uniqueId, String adSource) {
        String actualId = uniqueId.replaceAll("-", "");
        Intent intent = buildIntent(EventType.DELAYED_AD_IMPRESSION, actualId);
        intent.putExtra(AD_SOURCE, adSource);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#DELAYED_IMPRESSION_LIST_FLUSHED} counter event with the number of
     * impressions lost
     */
    public static void fireDelayedImpressionListDumped(final Context context, int count) {
        // No data string is passed, so this intent has no AD_EXTRA; the lost count travels only
        // under IMPRESSIONS_LOST.
        Intent intent = buildIntent(EventType.DELAYED_IMPRESSION_LIST_FLUSHED);
        // The count is sent as a String, not an int, so receivers must read it with
        // getStringExtra.
        intent.putExtra(IMPRESSIONS_LOST, String.valueOf(count));
        sendToApp(context, intent);
    }



    /**
     * Fire a {@link EventType#AD_ENGAGEMENT} counter event with unique id {@code uniqueId}
     */
    public static void  fireAdEngagement(final Context context, String uniqueId, String adSource) {
        String actualId = uniqueId.replaceAll("-", "");
        Intent intent = buildIntent(EventType.AD_ENGAGEMENT, actualId);
        intent.putExtra(AD_SOURCE, adSource);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#AD_ENGAGEMENT_FAILED} counter event with unique id {@code uniqueId}
     */
    public static void fireAdEngagementFailed(final Context context, String uniqueId, String adSource) {
        String actualId = uniqueId.replaceAll("-", "");
        Intent intent = buildIntent(EventType.AD_ENGAGEMENT_FAILED, actualId);
        intent.putExtra(AD_SOURCE, adSource);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#UNLOCK} counter event
     */
    public static void fireUnlock(final Context context) {
        Intent intent = buildIntent(EventType.UNLOCK);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#LOCKSCREEN_DISPLAYED} counter event
     */
    public static void fireLockscreenViewed(final Context context) {
        Intent intent = buildIntent(EventType.LOCKSCREEN_DISPLAYED);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#NATIVE_CUSTOM_TEMPLATE_AD_NULL} counter event
     */
    public static void fireNativeCustomTemplateAdNull(final Context context) {
        Intent intent = buildIntent(EventType.NATIVE_CUSTOM_TEMPLATE_AD_NULL);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#AD_CACHE_SERVICE_RESTART} counter event
     */
    public static void fireAdCacheServiceRestart(final Context context) {
        Intent intent = buildIntent(EventType.AD_CACHE_SERVICE_RESTART);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#AD_CACHE_SIZE} counter event
     */
    public static void fireAdCacheSizeCounter(final Context context, int size) {
        // The size goes in AD_EXTRA as text, e.g. 5 becomes "5", not under a dedicated key.
        Intent intent = buildIntent(EventType.AD_CACHE_SIZE, String.valueOf(size));
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#LIMIT_AD_TRACKING_STATUS_UPDATE} counter event
     */
    public static void fireLimitAdTrackingStatusUpdate(final Context context,
                                                       boolean isAdTrackingLimited) {
        // The flag becomes "true" or "false" in AD_EXTRA.
        Intent intent = buildIntent(EventType.LIMIT_AD_TRACKING_STATUS_UPDATE,
                String.valueOf(isAdTrackingLimited));
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#FILLING_CACHE_ON_POWER} counter event
     */
    public static void fireFillingCacheOnPower(final Context context) {
        Intent intent = buildIntent(EventType.FILLING_CACHE_ON_POWER);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#FILLING_CACHE_ON_WIFI} counter event
     */
    public static void fireFillingCacheOnWifi(final Context context) {
        Intent intent = buildIntent(EventType.FILLING_CACHE_ON_WIFI);
        sendToApp(context, intent);
    }

    /**
     * Fire a {@link EventType#RETRYING_ON_EMPTY_CACHE} counter event
     */
    public static void fireRetryingOnEmptyCache(final Context context, String retry) {
        // The retry value is passed through as given; null simply leaves the extra unset for
        // readers.
        Intent intent = buildIntent(EventType.RETRYING_ON_EMPTY_CACHE);
        intent.putExtra(RETRY_STATUS, retry);
        sendToApp(context, intent);
    }


    /**
     * Title and feed name are put as given, and either may be null.
     */
    public static void fireNewsImpression(final Context context, String newsSource, String title) {
        Intent intent = buildIntent(EventType.NEWS_IMPRESSION);
        intent.putExtra(TITLE, title);
        intent.putExtra(FEED_NAME, newsSource);
        sendToApp(context, intent);
    }

    public static void fireNewsClick(final Context context, String newsSource, String title) {
        Intent intent = buildIntent(EventType.NEWS_CLICK);
        intent.putExtra(TITLE, title);
        intent.putExtra(FEED_NAME, newsSource);
        sendToApp(context, intent);
    }



    /**
     * These extras are typed int, int and long, so receivers must read POOL_SIZE and RETRY_COUNT
     * as ints here.
     */
    public static void fireNewsRefreshOk(final Context context, int poolSize, int retryCount, long latency) {
        Intent intent = buildIntent(EventType.NEWS_REFRESH_OK);
        intent.putExtra(POOL_SIZE, poolSize);
        intent.putExtra(RETRY_COUNT, retryCount);
        intent.putExtra(LATENCY_MS, latency);
        sendToApp(context, intent);
    }


    /**
     * The caller picks the event type, one of the NEWS_REFRESH_FAIL_* or bad record values.
     * RETRY_COUNT is a String here, unlike the int in fireNewsRefreshOk, so one key holds two
     * types.
     */
    public static void fireNewsRefreshFail(final Context context, EventType eventType, int poolSize, String retryCount) {
        Intent intent = buildIntent(eventType);
        intent.putExtra(POOL_SIZE, poolSize);
        intent.putExtra(RETRY_COUNT, retryCount);
        sendToApp(context, intent);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Internal methods
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Counter events are for the host app's own receivers. Naming the package makes the broadcast
     * explicit, so a receiver declared only in the manifest gets it on Android 8 and later too.
     */
    private static void sendToApp(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    protected static Intent buildIntent(EventType e) {
        return buildIntent(e, null);
    }

    /**
     * Every counter intent shares ACTION and carries the enum under EVENT_TYPE as a Serializable.
     * AD_EXTRA is added only when data is non-null, so events without data have no such key at
     * all.
     */
    protected static Intent buildIntent(EventType e, String data) {
        Intent ret = new Intent();
        ret.setAction(ACTION);
        ret.putExtra(EVENT_TYPE, e);
        if (data != null) {
            ret.putExtra(AD_EXTRA, data);
        }
        return ret;
    }


    public static void fireChargingLockscreenCounter(final Context context, final String adId, final String adSource, final boolean isCharging) {
        String actualId = adId.replaceAll("-", "");
        Intent intent = buildIntent(EventType.CHARGING_LOCKSCREEN_DISPLAY, actualId);
        intent.putExtra(AD_SOURCE, adSource);
        // Charging state is sent as "1" or "0" text rather than a boolean.
        intent.putExtra(BATTERY_POSITION, isCharging ? "1" : "0");
        sendToApp(context, intent);
    }
}
