/*
 * Connects the mediation SDK's interstitial calls to a Facebook `InterstitialAd` and passes that
 * ad's callbacks back to the mediation `InterstitialListener`. The listener must be set before
 * `initInterstitial`, because init hands it to config validation and to the init timer. Init
 * validates `FacebookConfig`, builds the ad for the configured placement ID, registers this
 * adapter as the ad's listener and reports success at once. `loadInterstitial` starts a load timer
 * and runs `loadAd` on the main thread; `onAdLoaded` or `onError` cancels the timer and reports
 * the result. Rewarded video, targeting and lifecycle methods do nothing.
 */
package com.supersonic.adapters.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.supersonic.mediationsdk.BaseAdapter2;
import com.supersonic.mediationsdk.utils.ErrorFactory;
import com.supersonic.mediationsdk.logger.LogType;
import com.supersonic.mediationsdk.logger.Logger;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;

public class FacebookAdapter extends BaseAdapter2 implements InterstitialAdListener {

    /**
     * Source of the placement ID and the interstitial per-iteration cap; `initInterstitial`
     * validates it before creating an ad.
     */
    private FacebookConfig mAdapterConfig = new FacebookConfig();
    /**
     * Set only through `setInterstitialListener`; receives every init, load, show, click and close
     * report from this adapter.
     */
    private InterstitialListener mInterstitialManager;
    /**
     * Null until `initInterstitial` passes validation; `isInterstitialReady` and
     * `showInterstitial` treat null as not loaded.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * `providerUrl` is not used, and each call builds a new adapter.
     */
    public static FacebookAdapter startAdapter(String providerName,
                                               String providerUrl) {
        return new FacebookAdapter(providerName);
    }

    private FacebookAdapter(String providerName) {
        super(providerName, null);
    }

    @Override
    public int getMaxISAdsPerIteration() {
        return mAdapterConfig.getMaxISAdsPerIteration();
    }

    @Override
    public int getMaxRVAdsPerIteration() {
        // Zero because this adapter serves no rewarded video.
        return 0;
    }

    private static final String VERSION = "2.1.2";

    @Override
    public String getVersion() {
        return VERSION;
    }

    private static final String CORE_SDK_VERSION = "4.16.0";

    @Override
    public String getCoreSDKVersion() {
        return CORE_SDK_VERSION;
    }

    @Override
    public void setMediationSegment(String mediationSegment) {
    }

    @Override
    public void setAge(int age) {
    }

    @Override
    public void setGender(String gender) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void setInterstitialListener(InterstitialListener iListener) {
        mInterstitialManager = iListener;
    }

    /**
     * Initializes the interstitial ad.
     *
     * @param activity   The calling Activity
     * @param appKey     The application key
     * @param userId     The user id
     */
    @Override
    public void initInterstitial(Activity activity, final String appKey, final String userId) {
        // When validation fails, the check itself reports init failure to the listener, so this
        // method only returns and no ad object is created.
        if (!validateConfigBeforeInitAndCallInitFailForInvalid(mAdapterConfig, mInterstitialManager).isValid()) {
            return;
        }

        startISInitTimer(mInterstitialManager);

        String placementId = mAdapterConfig.getPlacementId();
        log(LogType.LogCategory.ADAPTER_API,  getProviderName()
                + ":init" + "(placementId:" + placementId + ")", 1);

        // A repeated init replaces the earlier ad object, and registering this adapter routes the
        // ad's load, display, click and dismiss callbacks to the methods below.
        mInterstitialAd = new InterstitialAd(activity, placementId);
        mInterstitialAd.setAdListener(this);

        // Init involves no network request, so success is reported synchronously and the init
        // timer is cancelled straight after.
        if (mInterstitialManager != null && mInterstitialAd != null) {
            mInterstitialManager.onInterstitialInitSuccess(this);
        }
        cancelISInitTimer();
    }

    @Override
    public void loadInterstitial() {
        startISLoadTimer(mInterstitialManager);

        // Posting to the main looper runs `loadAd` on the UI thread, whatever thread calls this
        // method. The method returns before loading starts, and the result arrives later through
        // `onAdLoaded` or `onError`.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mInterstitialAd.loadAd();
                } catch (IllegalStateException e) {
                    SupersonicError se = ErrorFactory.buildLoadFailedError("Interstitial Load Fail, " + getProviderName() + " - " + e.getLocalizedMessage());
                    mInterstitialManager.onInterstitialLoadFailed(se, FacebookAdapter.this);
                }
            }
        });
    }

    /**
     * No-argument overload that does nothing; showing happens only through
     * `showInterstitial(String)`.
     */
    public void showInterstitial() {
    }

    /**
     * Shows the Interstitial advert
     */
    @Override
    public void showInterstitial(String placement) {
        // Shows only an ad that has finished loading. For example, a call made before `onAdLoaded`
        // fires takes the else branch and reports a show failure synchronously.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
            log(LogType.LogCategory.ADAPTER_API, getProviderName() + ":showInterstitial(placement:" + placement + ")", 1);
        } else {
            log(LogType.LogCategory.ADAPTER_API,  getProviderName() + ":showInterstitial(placement:" + placement + ") : failed", 0);
            mInterstitialManager.onInterstitialShowFailed(ErrorFactory.buildShowFailedError("Interstitial"), this);
        }
    }

    @Override
    public boolean isInterstitialReady() {
        return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        // A single display callback is reported as both opened and show success, in that order.
        Logger.getInstance().log(LogType.LogCategory.INTERNAL, "onInterstitialDisplayed", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialOpened(this);
            mInterstitialManager.onInterstitialShowSuccess(this);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        Logger.getInstance().log(LogType.LogCategory.INTERNAL, "onInterstitialDismissed", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialClosed(this);
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Logger.getInstance().log(LogType.LogCategory.INTERNAL, "onError ; error: " + adError.getErrorMessage(), 1);
        // Cancelling first keeps the load timer from firing after the failure has already been
        // reported.
        cancelISLoadTimer();
        SupersonicError se = ErrorFactory.buildLoadFailedError("Interstitial Load Fail, " + getProviderName() + " - " + adError.getErrorMessage());
        mInterstitialManager.onInterstitialLoadFailed(se, this);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Logger.getInstance().log(LogType.LogCategory.INTERNAL, "onAdLoaded", 1);
        // The load timer is cancelled before ready is reported, so a completed load is not also
        // treated as a timeout.
        cancelISLoadTimer();
        mInterstitialManager.onInterstitialReady(this);
    }

    @Override
    public void onAdClicked(Ad ad) {
        Logger.getInstance().log(LogType.LogCategory.INTERNAL, "onAdClicked", 1);
        if (mInterstitialManager != null) {
            mInterstitialManager.onInterstitialClicked(this);
        }
    }

    @Override
    public void setRewardedVideoListener(RewardedVideoListener rvListener) {
    }

    /**
     * Always false, matching the empty rewarded-video init and show methods.
     */
    @Override
    public boolean isRewardedVideoAvailable() {
        return false;
    }

    @Override
    public void initRewardedVideo(Activity activity, String appKey, String userId) {
    }

    public void showRewardedVideo() {
    }

    @Override
    public void showRewardedVideo(String placement) {
    }
}
