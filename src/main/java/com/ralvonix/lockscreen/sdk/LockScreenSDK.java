/*
 * Exposes a static facade through which a host app configures and controls the lock screen SDK.
 * Most methods write one setting into SharedPrefs under a fixed key, and a few read settings back
 * with defaults. Enabling stores a flag, starts LockScreenService and may start a background
 * thread that reads the advertising-ID limit-tracking setting at most once a day. Ad unit ids for
 * the Google, Facebook and InMobi networks are packed into AdUnitData objects, whose title, body,
 * icon URL and timestamp fields carry the ids. Which set is returned depends on the card-button
 * flag. Some calls rely on earlier ones: for example, initInMobiSDK reads the account id stored by
 * setInMobiAccountId.
 */
package com.ralvonix.lockscreen.sdk;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.pelsatro.fibadutils.AdUnitData;
import com.pelsatro.fibadutils.facebook.FacebookAds;
import com.pelsatro.fibadutils.google.GoogleAds;
import com.pelsatro.fibadutils.inmobi.InMobiAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.inmobi.sdk.InMobiSdk;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.helpers.CustomViewHelper;
import com.ralvonix.lockscreen.sdk.services.LockScreenService;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;

@SuppressWarnings("unused")
public class LockScreenSDK {

    /**
     * Enables Lock Screen.
     */
    public static void enableLockScreen(Context context){
        // Delegates with debug mode off, so LockScreenService receives DEBUG_MODE as false.
        enableLockScreen(context, false);
    }


    /***
     * Initializes Fabric for Crashlytics
     */
    public static void startFabric(Context context){
        // Both the Answers and Crashlytics kits are registered in a single Fabric.with call.
        Fabric.with(context, new Answers(), new Crashlytics());
    }


    /**
     * Enables Lock Screen and starts the lock screen service.
     */
    public static void enableLockScreen(Context context, boolean debugMode) {
        // The flag is written before the service starts, so isLockScreenEnabled already reports
        // true while the service is starting up.
        setLockScreenEnabled(context, true);
        Intent intent = new Intent(context, LockScreenService.class);
        // The debug setting reaches the service only as this intent extra; it is not persisted.
        intent.putExtra("DEBUG_MODE", debugMode);
        context.startService(intent);
        // Passes force as false, so the advertising-ID lookup runs only if the last successful one
        // is more than a day old.
        checkAdTrackingStatus(context, false);
    }

    public static void setChinaExperience(Context context, boolean useChinaExperience){
        // When this flag is true, checkAdTrackingStatus returns at once, skipping the
        // advertising-ID lookup.
        SharedPrefs.getInstance(context).edit().putBoolean("USE_CHINA_LOCKSCREEN", useChinaExperience).apply();
    }

    public static boolean useChinaExperience(Context context){
        // Defaults to false when the flag was never set.
        return SharedPrefs.getInstance(context).getBoolean("USE_CHINA_LOCKSCREEN", false);
    }

    public static void disableLockScreen(Context context) {
        // Clears the flag before stopping the service, which is the reverse of the order used in
        // enableLockScreen.
        setLockScreenEnabled(context, false);
        context.stopService(new Intent(context, LockScreenService.class));
    }

    /**
     * Stores the enabled flag to sharedprefs
     */
    private static void setLockScreenEnabled(Context context, boolean enabled){
        SharedPrefs.getInstance(context).edit().putBoolean("lockScreenEnabled", enabled).apply();
    }


    /**
     * Returns if lock screen is currently or should be enabled.
     */
    public static boolean isLockScreenEnabled(Context context){
        // Defaults to false, so the lock screen reports disabled until enableLockScreen has run.
        return SharedPrefs.getInstance(context).getBoolean("lockScreenEnabled", false);
    }


    /**
     * Both Google values go through one editor and are applied together. getDefaultAdUnitData
     * reads them back into the AdUnitData title and body.
     */
    public static void setGoogleAdUnit(Context context, String adId, String adTemplateId){
        SharedPrefs.getInstance(context).edit()
                .putString("google_ad_unit_id", adId)
                .putString("google_ad_template_id", adTemplateId)
                .apply();
    }



    public static void setFacebookAdUnitId(Context context, String adButtonId)
    {
        // getDefaultAdUnitData reads this id back into the icon URL field.
        SharedPrefs.getInstance(context).edit().putString("facebook_ad_unit_id", adButtonId).apply();
    }



    public static void setFacebookAdUnitId(Context context, String adButtonId, String adCenterId)
    {
        // Reuses the one-id overload for the button unit, then stores the charging unit under its
        // own key for getChargingAdUnitData. The two writes are separate apply calls.
        setFacebookAdUnitId(context, adButtonId);
        SharedPrefs.getInstance(context).edit().putString("facebook_charging_ad_unit_id", adCenterId).apply();
    }



    public static void setInMobiAccountId(Context context, String accountId, long dedicatedPlacementId)
    {
        // The account id and the placement are written in two separate edits. initInMobiSDK passes
        // the account id to InMobiSdk.init, and the placement ends up in the AdUnitData timestamp
        // field.
        SharedPrefs.getInstance(context).edit().putString("inmobi_account_id", accountId).apply();
        SharedPrefs.getInstance(context).edit().putLong("inmobi_placement_id", dedicatedPlacementId).apply();
    }



    public static void setInMobiAccountId(Context context, String accountId, long adButtonPlacementId, long adCenterPlacementId)
    {
        // getChargingAdUnitData reads this placement into its timestamp field.
        setInMobiAccountId(context, accountId, adButtonPlacementId);
        SharedPrefs.getInstance(context).edit().putLong("inmobi_charging_placement_id", adCenterPlacementId).apply();
    }



    public static void initInMobiSDK(Context context, String language, Location location){
        // Reads the id stored by setInMobiAccountId, so that setter must run before this call for
        // init to get the configured account.
        InMobiSdk.init(context, SharedPrefs.getString(context, "inmobi_account_id"));
        // Language and location are optional; a null argument leaves that InMobi setting
        // untouched.
        if(language != null){
            InMobiSdk.setLanguage(language);
        }

        if(location != null){
            InMobiSdk.setLocation(location);
        }
    }




    public static void checkAdTrackingStatus(Context context){
        // The public one-argument form forces the lookup and bypasses the daily throttle.
        checkAdTrackingStatus(context, true);
    }

    public static void checkAdTrackingStatus(final Context context, boolean force){
        // This return comes before the force check, so even a forced call does nothing when the
        // China experience is on.
        if(useChinaExperience(context)){
            return;
        }

        // Re-check at most once a day unless forced
        final long now_sec = System.currentTimeMillis() / 1000;
        // The comparison is in seconds: stored timestamp plus 86400. If the last check was at
        // 1,000,000, a call at 1,086,400 is not greater and skips, while 1,086,401 rechecks.
        boolean recheck = now_sec > SharedPrefs.getLong(context, "AD_TRACKING_CHECK_TIMESTAMP") + DateUtils.DAY_IN_MILLIS / 1000;
        if(!force && !recheck){
            return;
        }

        // getAdvertisingIdInfo blocks, so the lookup runs on a new thread. Each call that passes
        // the checks above starts its own thread.
        Thread t = new Thread(new Runnable()
        {
            @SuppressWarnings("MissingPermission")
            @Override
            public void run()
            {
                try
                {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        // Reports the limit-ad-tracking flag through CounterUtil before the
                        // timestamp is saved.
                        CounterUtil.fireLimitAdTrackingStatusUpdate(context, adInfo.isLimitAdTrackingEnabled());
                        // The time is saved only after a successful lookup. If adInfo is null or
                        // any caught exception occurs, nothing is stored, so the next unforced
                        // call tries again.
                        SharedPrefs.putLong(context, "AD_TRACKING_CHECK_TIMESTAMP", now_sec);
                    }
                } catch (IOException e) {
                } catch (GooglePlayServicesRepairableException e) {
                } catch (GooglePlayServicesNotAvailableException e) {
                } catch (SecurityException e) {
                }
            }
        });

        t.start();
    }


    public static AdUnitData getDefaultAdUnitData(Context context){
        // Maps the Google unit id to the title, the Google template to the body, the Facebook unit
        // to the icon URL and the InMobi placement to the timestamp. The card-button units use the
        // same mapping.
        AdUnitData data = new AdUnitData();
        data.setTitleAndBody(SharedPrefs.getString(context, "google_ad_unit_id"), SharedPrefs.getString(context, "google_ad_template_id"));
        data.setIconUrl(SharedPrefs.getString(context, "facebook_ad_unit_id"));
        data.setTimestamp(SharedPrefs.getLong(context, "inmobi_placement_id"));

        return data;
    }

    public static AdUnitData getAdUnitData(Context context){
        // The card-button flag defaults to false, so the default units are used until
        // setUseAdButtonCards(true) is called.
        if(SharedPrefs.getBoolean(context, "USE_CARD_BUTTON_ADS", false)){
            return getAdButtonCardsAdUnit(context);
        } else {
            return getDefaultAdUnitData(context);
        }
    }

    public static AdUnitData getChargingAdUnitData(Context context){
        // Sets only the icon URL and timestamp; the title and body stay as the AdUnitData
        // constructor leaves them.
        AdUnitData data = new AdUnitData();
        data.setIconUrl(SharedPrefs.getString(context, "facebook_charging_ad_unit_id"));
        data.setTimestamp(SharedPrefs.getLong(context, "inmobi_charging_placement_id"));

        return data;
    }



    public static void setCustomView(Context context, Class cls){
        CustomViewHelper.setCustomView(context, cls);
    }



    public static void setTargetAdCacheSize(Context context, int size){
        // Stores the raw int with no range check.
        SharedPrefs.putInt(context, "TARGET_AD_CACHE_SIZE", size);
    }



    public static void setFacebookUseAdManager(Context context, boolean useManager){
        SharedPrefs.putBoolean(context, "FACEBOOK_ADS_USE_MANAGER", useManager);
    }




    public static void setFacebookAdPriority(Context context, int priority){
        // The priority applies to whichever unit getAdUnitData selects at this moment. Call
        // setUseAdButtonCards and the ad unit setters before setting priorities.
        FacebookAds.setAdPriority(context, getAdUnitData(context), priority);
    }




    public static void setInMobiAdPriority(Context context, int priority){
    // Same as for Facebook: the priority is tied to the unit data selected at call time.
    InMobiAds.setAdPriority(context, getAdUnitData(context), priority);
    }




    public static void setGoogleAdPriority(Context context, int priority){
        // Same as for Facebook: the priority is tied to the unit data selected at call time.
        GoogleAds.setAdPriority(context, getAdUnitData(context), priority);
    }




    public static void setAdPriorityRefresh(Context context, boolean enabled){
        SharedPrefs.putBoolean(context, "AD_PRIORITY_REFRESH", enabled);
    }




    public static void setInteractionExperimentVariant(Context context, int variant){
        SharedPrefs.putInt(context, "INTERACTION_EXPERIMENT_VARIANT", variant);
    }




    public static void setTutorialVariant(Context context, int variant){
        SharedPrefs.putInt(context, "EXPERIMENT_TUTORIAL_VARIANT", variant);
    }




    public static void setDelayedImpressionTrackingEnabled(Context context, boolean enabled){
        SharedPrefs.putBoolean(context, "DELAYED_IMPRESSION_TRACKING_ENABLED", enabled);
    }




    public static void setShowOfflineDialog(Context context, boolean enabled){
        SharedPrefs.putBoolean(context, "SHOW_OFFLINE_DIALOG", enabled);
    }




    public static void setShouldFillCacheExperiment(Context context, boolean shouldFill){
        // Stored under CACHE_ON_WIFI_POWER, which is separate from the CACHE_ON_WIFI and
        // CACHE_ON_POWER keys written by the next two setters.
        SharedPrefs.putBoolean(context, "CACHE_ON_WIFI_POWER", shouldFill);
    }




    public static void setShouldCacheOnWifi(Context context, boolean shouldCacheOnWifi){
        SharedPrefs.putBoolean(context, "CACHE_ON_WIFI", shouldCacheOnWifi);
    }




    public static void setShouldCacheOnPower(Context context, boolean shouldCacheOnPower){
        SharedPrefs.putBoolean(context, "CACHE_ON_POWER", shouldCacheOnPower);
    }




    public static void setAdsToLoadOnFillCache(Context context, int numAds){
        SharedPrefs.putInt(context, "ADS_TO_LOAD_ON_FILL_CACHE", numAds);
    }




    /**
     * Returns the timestamp for the last time the user was
     * presented an Ad
     */
    public static long getLastImpressionTimestamp(Context context){
        // Only reads this value; no method in this class writes LAST_IMPRESSION_TIMESTAMP.
        return SharedPrefs.getLong(context, "LAST_IMPRESSION_TIMESTAMP");
    }




    /**
     * Returns the timestamp for the last time the lock screen
     * was displayed
     */
    public static long getLastLockscreenDisplayTimstamp(Context context){
        // Only reads this value; no method in this class writes LAST_LOCKSCREEN_DISPLAY_TIMESTAMP.
        return SharedPrefs.getLong(context, "LAST_LOCKSCREEN_DISPLAY_TIMESTAMP");
    }




    public static void setCacheRefillThreshold(Context context, int refillThreshold){
        SharedPrefs.putInt(context, "CACHE_REFILL_THRESHOLD", refillThreshold);
    }




    /***
     * Option to prevent ads from loading
     *
     * @param override to shut ad loading on or off
     */
    public static void setAdLoadingDisabled(Context context, boolean override){
        // isAdLoadingDisabled reads this flag back, defaulting to false when unset.
        SharedPrefs.putBoolean(context, "AD_LOADING_DISABLED", override);
    }

    public static boolean isAdLoadingDisabled(Context context){
        return SharedPrefs.getBoolean(context, "AD_LOADING_DISABLED", false);
    }

    public static void setRetryOnEmptyCache(Context context, boolean enabled){
        SharedPrefs.putBoolean(context, "RETRY_ON_EMPTY_CACHE", enabled);
    }

    public static boolean shouldRetryOnEmptyCache(Context context){
        // Defaults to false when never set.
        return SharedPrefs.getBoolean(context, "RETRY_ON_EMPTY_CACHE", false);
    }



    /***
     * Broadcasts Power Connected
     */
    public static void broadcastPowerConnected(Context context){
        // Sends an implicit broadcast with this action string, so any receiver registered for the
        // action gets it.
        Intent power_connected = new Intent("com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_CONNECTED");
        context.sendBroadcast(power_connected);
    }




    /***
     * Broadcasts Power Disconnected
     */
    public static void broadcastPowerDisconnected(Context context){
        // Counterpart of broadcastPowerConnected, using its own action string.
        Intent power_disconnected = new Intent("com.ralvonix.lockscreen.sdk.receivers.LOCKSCREEN_POWER_DISCONNECTED");
        context.sendBroadcast(power_disconnected);
    }




    public static void setChargingLockScreenVariant(Context context, int variant){
        SharedPrefs.putInt(context, "CHARGING_LOCKSCREEN_VARIANT", variant);
    }




    public static void setRotateAds(Context context, boolean rotate){
        SharedPrefs.putBoolean(context, "ROTATE_ADS", rotate);
    }

    public static boolean shouldRotateAds(Context context){
        // Rotation is off unless setRotateAds(true) has been called.
        return SharedPrefs.getBoolean(context, "ROTATE_ADS", false);
    }




    /***
     * @param secondsBetween interval between ad rotations
     */
    public static void setRotateAdsInterval(Context context, int secondsBetween){
        SharedPrefs.putInt(context, "ROTATE_ADS_INTERVAL", secondsBetween);
    }

    public static int getRotateAdsInterval(Context context){
        // Falls back to 30 when no interval has been stored.
        return SharedPrefs.getInt(context, "ROTATE_ADS_INTERVAL", 30);
    }




    public static void setRotateAdsMaxPerCycle(Context context, int max){
        SharedPrefs.putInt(context, "ROTATE_ADS_MAX_PER_CYCLE", max);
    }

    public static int getRotateAdsMaxPerCycle(Context context){
        // Falls back to 5 when no maximum has been stored.
        return SharedPrefs.getInt(context, "ROTATE_ADS_MAX_PER_CYCLE", 5);
    }



    public static void setNewsContentEnabled(Context context, boolean useNewsContent){
        SharedPrefs.putBoolean(context, "NEWS_EXPERIMENT_ENABLED", useNewsContent);
    }


    public static void setNewsUri(Context context, String newsUri){
        // Stores the string as given; nothing here checks that it is a valid URI.
        SharedPrefs.putString(context, "NEWS_API_URI", newsUri);
    }

    public static void setNewsInterval(Context context, int interval){
        SharedPrefs.putInt(context, "NEWS_DISPLAY_INTERVAL", interval);
    }

    public static void setBlockSystemUI(Context context, boolean blockSystemUI){
        SharedPrefs.putBoolean(context, "BLOCK_SYSTEM_UI", blockSystemUI);
    }


    public static void setUseAdButtonCards(Context context, boolean useAdButtonCards){
        // getAdUnitData reads this flag to choose between the card-button units and the default
        // units.
        SharedPrefs.putBoolean(context, "USE_CARD_BUTTON_ADS", useAdButtonCards);
    }


    public static void setAdButtonCardsAdUnit(Context context, AdUnitData adUnitData){
        // Writes all four fields in one editor. The title is the Google unit, the body the Google
        // template, the icon URL the Facebook unit and the timestamp the InMobi placement, and
        // getAdButtonCardsAdUnit reads them back the same way.
        SharedPrefs.getInstance(context).edit()
                .putString("CARD_BUTTON_ADS_UNIT_FB", adUnitData.getIconUrl())
                .putLong("CARD_BUTTON_ADS_UNIT_INMOBI", adUnitData.getTimestamp())
                .putString("CARD_BUTTON_ADS_UNIT_GOOGLE_TEMPLATE", adUnitData.getBody())
                .putString("CARD_BUTTON_ADS_UNIT_GOOGLE", adUnitData.getTitle())
                .apply();
    }


    public static AdUnitData getAdButtonCardsAdUnit(Context context){
        AdUnitData adUnitData = new AdUnitData();
        adUnitData.setIconUrl(SharedPrefs.getString(context, "CARD_BUTTON_ADS_UNIT_FB"));
        adUnitData.setTimestamp(SharedPrefs.getLong(context, "CARD_BUTTON_ADS_UNIT_INMOBI"));
        // Title comes first and template second, the same argument order getDefaultAdUnitData
        // uses.
        adUnitData.setTitleAndBody(SharedPrefs.getString(context, "CARD_BUTTON_ADS_UNIT_GOOGLE"), SharedPrefs.getString(context, "CARD_BUTTON_ADS_UNIT_GOOGLE_TEMPLATE"));

        return adUnitData;
    }


}
