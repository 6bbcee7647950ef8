/*
 * Holds the one ad shown on the lock screen and decides when a new ad may replace it. Ads come
 * from the activity's AdCacheService binder, from a direct NativeAdLoader request when the cache
 * is empty, from demo and dummy ads, or via the rotation service bound here, which receives this
 * helper. Normal ads go through updateCurrentAd and charging ads through updateCurrentChargingAd,
 * both guarded by a 3000 ms cooldown and both calling back into the activity. Cache lookups give
 * null or false while the binder is not connected, so callers fall through to the retry or dummy
 * path.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import com.pelsatro.fibadutils.FibNativeAd;
import com.pelsatro.fibadutils.NativeAdListener;
import com.pelsatro.fibadutils.NativeAdLoader;
import com.pelsatro.fibadutils.dummy.DummyNativeAd;
import com.ralvonix.lockscreen.sdk.LockScreenActivity;
import com.ralvonix.lockscreen.sdk.LockScreenSDK;
import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.services.AdCacheService;
import com.ralvonix.lockscreen.sdk.services.AdRotationService;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.Strings;

public class LockscreenAdHelper {
    private static final String TAG = "LockscreenAdHelper";

    // The cooldown in milliseconds since the current ad was last refreshed - prevents rapid reloading of new ads.
    private static final long AD_UPDATE_COOLDOWN = 3000;
    // The cooldown in milliseconds for fetching an ad directly from the internet.
    private static final long INTERNET_AD_FETCH_COOLDOWN = 30000;

    LockScreenActivity activity;

    // Service entities for AdRotationService
    AdRotationService.AdRotationServiceBinder adRotationServiceBinder;
    ServiceConnection adRotationServiceConnection;

    // Current Ad info
    private FibNativeAd dummyNativeAd = null;
    private FibNativeAd currentAd = null;
    /**
     * Records which path set the current ad; each path may replace the other's ad at once, without
     * waiting out the cooldown.
     */
    private boolean currentAdIsCharging = false;
    /**
     * Is 0 after construction and after clearAd, so the cooldown counts as expired unless the
     * clock reads below 3000.
     */
    private long lastUpdatedCurrentAd = 0;

    public LockscreenAdHelper(LockScreenActivity activity) {
        this.activity = activity;
    }

    public FibNativeAd getCurrentAd() {
        return currentAd;
    }

    public boolean currentAdIsDummy() {
        // Demo ads are DummyNativeAd instances too, so they also count here and can be replaced at
        // any time.
        return currentAd != null && DummyNativeAd.class.isAssignableFrom(currentAd.getClass());
    }

    public boolean adRefreshedRecently() {
        // Example: an ad set at 10000 is still recent at 12500 (2500 < 3000) and no longer recent
        // at 13000.
        return Clock.getInstance().getTime() - lastUpdatedCurrentAd < AD_UPDATE_COOLDOWN;
    }

    public void clearAd() {
        currentAd = null;
        lastUpdatedCurrentAd = 0;
    }

    public void bindAdRotationService() {
        if (LockScreenSDK.shouldRotateAds(activity)) {
            // The null check stops a second bind while one connection exists;
            // onServiceDisconnected clears only the binder and keeps the connection, so no rebind
            // happens here.
            if (adRotationServiceConnection == null) {
                Intent adRotationIntent = new Intent(activity, AdRotationService.class);

                adRotationServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        adRotationServiceBinder = (AdRotationService.AdRotationServiceBinder) service;
                        // On connect, the service binder gets this helper and the activity so it
                        // can start rotating ads.
                        adRotationServiceBinder.startAdRotation(LockscreenAdHelper.this, activity);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        adRotationServiceBinder = null;
                    }
                };

                activity.bindService(adRotationIntent, adRotationServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    public void unbindAdRotationService() {
        // Does nothing if never bound; clearing both fields lets a later bindAdRotationService
        // create a fresh connection.
        if (adRotationServiceConnection != null) {
            activity.unbindService(adRotationServiceConnection);
            adRotationServiceConnection = null;
            adRotationServiceBinder = null;
        }
    }

    private boolean hasCachedNativeAds() {
        AdCacheService.AdCacheServiceBinder binder = activity.getAdCacheServiceBinder();
        return binder != null ? binder.hasCachedNativeAds() : false;
    }

    private boolean hasCachedNativeChargingAds() {
        AdCacheService.AdCacheServiceBinder binder = activity.getAdCacheServiceBinder();
        return binder != null ? binder.hasCachedNativeChargingAds() : false;
    }

    private FibNativeAd getRandomNativeAd() {
        AdCacheService.AdCacheServiceBinder binder = activity.getAdCacheServiceBinder();
        return binder != null ? binder.getRandomNativeAd() : null;
    }

    private FibNativeAd getRandomNativeChargingAd() {
        AdCacheService.AdCacheServiceBinder binder = activity.getAdCacheServiceBinder();
        return binder != null ? binder.getRandomNativeChargingAd() : null;
    }

    final boolean updateCurrentAd(FibNativeAd ad) {
        boolean didUpdate = false;

        // A null ad never replaces anything. A non-null ad wins when there is no ad, a dummy ad, a
        // charging ad or an expired cooldown; for example, a normal ad set 1000 ms ago blocks the
        // new one, and the method returns false without calling handleNewAd.
        if (
            ad != null &&
            (currentAd == null || currentAdIsDummy() || currentAdIsCharging || !adRefreshedRecently())
        ) {
            this.currentAd = ad;
            currentAdIsCharging = false;
            lastUpdatedCurrentAd = Clock.getInstance().getTime();
            activity.handleNewAd();
            didUpdate = true;
        }

        return didUpdate;
    }

    /**
     * Updates the current ad with a charging ad and shows the charging lockscreen.
     * The AD_UPDATE_COOLDOWN period is skipped when the current ad is not a charging ad.
     *
     * @param ad             ad
     * @param batteryLevel   batteryLevel
     * @return Boolean Whether a non-null ad was set.
     */
    private boolean updateCurrentChargingAd(FibNativeAd ad, int batteryLevel) {
        boolean didUpdate = false;

        // A null ad still passes this check, clears currentAd and shows the charging lockscreen,
        // but it leaves the charging flag and the timestamp as they were.
        if (currentAd == null || currentAdIsDummy() || !currentAdIsCharging || !adRefreshedRecently()) {
            currentAd = ad;

            if (ad != null) {
                currentAdIsCharging = true;
                lastUpdatedCurrentAd = Clock.getInstance().getTime();
            }

            activity.handleChargingLockscreen(batteryLevel);
            didUpdate = ad != null;
        }

        return didUpdate;
    }

    public void loadDemoAd(DemoAdType adType) {
        DummyNativeAd demoAd;

        // A null type loads nothing; for the other types the ad still goes through
        // updateCurrentAd, so the cooldown rules apply.
        if (adType != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(adType.getAdUrlResource())));
            demoAd = new DummyNativeAd(activity, adType.getAdImageResource(), intent);

            // Resource ids of -1 mark missing fields, so only positive ids are read; the icon id
            // is set even when it is -1.
            if (adType.getAdBodyResource() > 0) {
                demoAd.setBody(activity.getString(adType.getAdBodyResource()));
            }

            if (adType.getAdCtaResource() > 0) {
                demoAd.setCallToAction(activity.getString(adType.getAdCtaResource()));
            }

            if (adType.getAdTitleResource() > 0) {
                demoAd.setTitle(activity.getString(adType.getAdTitleResource()));
            }

            demoAd.setIconResource(adType.getAdIconResource());

            updateCurrentAd(demoAd);
        }
    }

    public void loadDemoAd(String adType) {
        loadDemoAd(getDemoAdType(adType));
    }

    public DemoAdType getDemoAdType(String adType) {
        DemoAdType demoAdType = null;

        // Blank input gives null, so no demo ad is loaded. valueOf is case-sensitive: "CHINA"
        // gives CHINA, while "china" or any unknown name falls back to DEFAULT.
        if (!Strings.isBlank(adType)) {
            demoAdType = DemoAdType.DEFAULT;
            try {
                demoAdType = DemoAdType.valueOf(adType);
            } catch (IllegalArgumentException e) {
                // unknown type, fall back to DEFAULT
            }
        }

        return demoAdType;
    }

    public boolean setUpAndDisplayChargingAds() {
        boolean chargingAdsAreSetUp = false;
        int batteryLevel = ChargingHelper.getBatteryLevel(activity);

        // Only when the battery level is known
        if (batteryLevel >= 0) {
            updateCurrentChargingAd(getRandomNativeChargingAd(), batteryLevel);
            chargingAdsAreSetUp = true;
        }

        return chargingAdsAreSetUp;
    }

    public void loadCachedOrFallbackAd() {
        FibNativeAd cachedNativeAd = getRandomNativeAd();

        // Unlike loadCachedAd, an empty cache here leads to retryOnEmptyCache instead of leaving
        // the current ad in place.
        if (cachedNativeAd != null) {
            updateCurrentAd(cachedNativeAd);
        } else {
            retryOnEmptyCache();
        }
    }

    public void loadCachedAd() {
        FibNativeAd nativeAd = getRandomNativeAd();

        if (nativeAd != null) {
            updateCurrentAd(nativeAd);
        }
    }

    /**
     * Tries to fetch a new ad directly from the internet when the ad cache is empty,
     * or falls back to the dummy ad when retrying is disabled.
     */
    private void retryOnEmptyCache() {
        // When retrying is off the dummy ad is used at once; otherwise the load is asynchronous,
        // and both outcomes update the ad before firing the success or failure counter.
        if (!LockScreenSDK.shouldRetryOnEmptyCache(activity.getApplicationContext())) {
            updateCurrentAd(getDummyAd());
        } else {
            NativeAdLoader.loadAd(
                activity,
                LockScreenSDK.getAdUnitData(activity),
                new NativeAdListener() {
                    @Override
                    public void onAdLoaded(FibNativeAd ad) {
                        updateCurrentAd(ad);
                        CounterUtil.fireRetryingOnEmptyCache(
                            activity.getApplicationContext(),
                            "success"
                        );
                    }

                    @Override
                    public void onFailedToLoadAd(int resultCode) {
                        updateCurrentAd(getDummyAd());
                        CounterUtil.fireRetryingOnEmptyCache(
                            activity.getApplicationContext(),
                            "failure"
                        );
                    }
                }
            );
        }
    }

    public FibNativeAd getDummyAd() {
        if (dummyNativeAd == null) {
            // The dummy ad is built with a null image and a null intent.
            dummyNativeAd = new DummyNativeAd(activity, null, null);
        }

        return dummyNativeAd;
    }

    /**
     * -1 marks a missing title, body, call to action or icon; CHINA and DEFAULT set only an image
     * and a URL, while DEFAULT_CARD sets every field.
     */
    public static enum DemoAdType {
        CHINA(R.drawable.china_default_ad, R.string.china_default_ad_url, -1, -1, -1, -1),
        DEFAULT(R.drawable.default_ad, R.string.default_ad_url, -1, -1, -1, -1),
        DEFAULT_CARD(
            R.drawable.tutorial_ad_image,
            R.string.default_ad_url,
            R.string.default_ad_card_title,
            R.string.default_ad_card_body,
            R.string.default_ad_card_cta,
            R.drawable.tutorial_ad_icon
        );

        private int adImageResource;
        private int adUrlResource;
        private int adTitleResource;
        private int adBodyResource;
        private int adCtaResource;
        private int adIconResource;

        DemoAdType(int adImageResource, int adUrlResource, int adTitleResource, int adBodyResource, int adCtaResource, int adIconResource) {
            this.adImageResource = adImageResource;
            this.adUrlResource = adUrlResource;

            this.adTitleResource = adTitleResource;
            this.adBodyResource = adBodyResource;
            this.adCtaResource = adCtaResource;
            this.adIconResource = adIconResource;
        }

        public int getAdImageResource() { return this.adImageResource; }

        public int getAdUrlResource() { return this.adUrlResource; }

        public int getAdTitleResource() { return this.adTitleResource; }

        public int getAdBodyResource() { return this.adBodyResource; }

        public int getAdCtaResource() { return this.adCtaResource; }

        public int getAdIconResource() { return this.adIconResource; }
    }
}
