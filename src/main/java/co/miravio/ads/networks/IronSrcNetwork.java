/*
 * Wraps the Supersonic mediation SDK as an AdNetwork, serving two rewarded-video placements and a
 * page-load interstitial from one lazily created singleton. The constructor attaches both SDK
 * listeners and starts rewarded and interstitial initialization. After that, rewarded show calls
 * go straight to the SDK. The interstitial is driven by a status field: loadPageLoadInterstitialAd
 * moves it to LOADING, and the listener callbacks move it to AVAILABLE or back to UNAVAILABLE. The
 * inner listeners share the outer instance's fields and report each SDK event to ApiClient
 * counters and AdEventsManager. They also post EventBus events for video end, show failure and
 * interstitial init.
 */
package co.miravio.ads.networks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.ads.AdStatus;
import co.miravio.ads.ZenAdLocation;
import co.miravio.ads.placements.AppOpenAdHelper;
import co.miravio.events.OnInterstitialInitSuccessEvent;
import co.miravio.events.RewardVideoEndEvent;
import co.miravio.events.RewardedVideoShowFailEvent;
import co.miravio.helpers.DeviceIdHelper;
import co.miravio.managers.RewardManager;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import java.util.Optional;
import co.miravio.utilities.PreferencesManager;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class IronSrcNetwork extends AdNetwork {

    /**
     * Written only by the constructor and the two rewarded-video init callbacks: LOADING after the
     * init calls, then CONFIGURED or NOT_CONFIGURED.
     */
    private enum MediationStatus {
        NOT_CONFIGURED, LOADING, CONFIGURED
    }

    /**
     * Volatile so that the unsynchronized null check in getInstance sees a fully constructed
     * object once another thread has published it.
     */
    private static volatile IronSrcNetwork instance;
    private static final String applicationAppKey = "YOUR_IRONSRC_APP_KEY";
    /**
     * Placement names passed to showRewardedVideo; onRewardedVideoAdRewarded compares the rewarded
     * placement's name with boostedPlacementId to decide whether to grant the boosted reward.
     */
    private static final String boostedPlacementId = "boostedVideo";
    private static final String supportZenPlacementId = "supportZen";
    private static final String pageLoadInterstitialAdName = "pageload_ads";

    private Supersonic mediationAgent;
    private MediationStatus mediationStatus;

    /**
     * Kept as a field so loadPageLoadInterstitialAd can swap the activity it reports to before
     * each load.
     */
    private IronSrcInterstitialListener interstitialListener;

    /**
     * Set by every loadPageLoadInterstitialAd call, then read and cleared in onInterstitialReady
     * to decide whether the ad opens as soon as it loads.
     */
    private boolean pageLoadInterstitialAutoShow = false;
    /**
     * Lifecycle of the single page-load interstitial: UNAVAILABLE to LOADING in
     * loadPageLoadInterstitialAd, LOADING to AVAILABLE in onInterstitialReady, and back to
     * UNAVAILABLE on close, load failure or show failure.
     */
    private AdStatus pageLoadInterstitialAdStatus = AdStatus.UNAVAILABLE;

    /**
     * Passes initialize as true, so the instance is created if needed and the Optional is never
     * empty here.
     */
    public static IronSrcNetwork getInstance(FragmentActivity activity) {
        return getInstance(activity, true).get();
    }

    /**
     * Double-checked locking. With initialize false nothing is created, and the result stays empty
     * until some caller has passed true.
     */
    public static Optional<IronSrcNetwork> getInstance(FragmentActivity activity, boolean initialize) {
        if (instance == null && initialize) {
            synchronized (IronSrcNetwork.class) {
                if (instance == null) {
                    // The activity passed by the first caller is the one both listeners start
                    // with. Later callers' activities are ignored here.
                    instance = new IronSrcNetwork(activity);
                }
            }
        }

        return Optional.ofNullable(instance);
    }

    private IronSrcNetwork(FragmentActivity activity) {
        // Listeners are attached before either init call, so callbacks triggered by initialization
        // find them in place.
        mediationAgent = SupersonicFactory.getInstance();

        mediationAgent.setRewardedVideoListener(new IronSrcRewardedVideoListener(activity));

        interstitialListener = new IronSrcInterstitialListener(activity);
        mediationAgent.setInterstitialListener(interstitialListener);

        // The same device id serves as the SDK user id for both rewarded video and interstitials.
        String userId = DeviceIdHelper.getDeviceId(activity);

        mediationAgent.initRewardedVideo(activity, applicationAppKey, userId);

        mediationAgent.initInterstitial(activity, applicationAppKey, userId);

        // Set after both init calls; the rewarded-video init callbacks overwrite it with
        // CONFIGURED or NOT_CONFIGURED.
        mediationStatus = MediationStatus.LOADING;
    }

    @Override
    protected void loadBoostedVideoAd(final FragmentActivity activity, boolean autoShow) {
        if (autoShow) {
            showBoostedAd(activity);
        }
    }

    @Override
    public boolean isBoostedAdAvailable(Context context) {
        // Both rewarded placements share one SDK availability flag, so this and
        // isSupportZenVideoAdAvailable always agree; the placement only matters at show time.
        return mediationAgent.isRewardedVideoAvailable();
    }

    @Override
    public boolean showBoostedAd(final FragmentActivity activity) {
        boolean result = false;

        if (isBoostedAdAvailable(activity)) {
            ApiClient.count(activity, R.string.k2_iron_src, R.string.k3_boosted_video, R.string.k4_show_ad_called);
            mediationAgent.showRewardedVideo(boostedPlacementId);
            result = true;
        } else {
            ApiClient.count(activity, R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_show_called_before_load);
        }

        return result;
    }

    @Override
    public void loadSupportZenVideoAd(final FragmentActivity activity, boolean autoShow) {
        if (autoShow) {
            showSupportZenVideo(activity);
        }
    }

    @Override
    public boolean isSupportZenVideoAdAvailable(Context context) {
        return mediationAgent.isRewardedVideoAvailable();
    }

    @Override
    public boolean showSupportZenVideo(final FragmentActivity activity) {
        boolean result = false;

        if (isSupportZenVideoAdAvailable(activity)) {
            ApiClient.count(activity, R.string.k2_iron_src, R.string.k3_support_zen_video, R.string.k4_show_ad_called);
            mediationAgent.showRewardedVideo(supportZenPlacementId);
            result = true;
        } else {
            ApiClient.count(activity, R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_show_called_before_load);
        }

        return result;
    }

    @Override
    public void resume(FragmentActivity activity) {
        // Forwards the host activity's resume to the SDK; pause below does the same for onPause.
        mediationAgent.onResume(activity);
    }

    @Override
    public void pause(FragmentActivity activity) {
        mediationAgent.onPause(activity);
    }

    @Override
    protected void loadPageLoadInterstitialAd(final FragmentActivity activity, boolean autoShow) {
        // The activity is swapped in before loading, so the interstitial callbacks count against,
        // and auto-show on, the most recent caller's activity.
        interstitialListener.activityWeakReference = new WeakReference<>(activity);
        // A new load is only requested from UNAVAILABLE; while LOADING or AVAILABLE, a repeat call
        // just updates the auto-show flag. Example: load with autoShow false, then load with
        // autoShow true before onInterstitialReady, issues one SDK load, and the ad opens when it
        // is ready.
        if (pageLoadInterstitialAdStatus == AdStatus.UNAVAILABLE) {
            pageLoadInterstitialAdStatus = AdStatus.LOADING;
            mediationAgent.loadInterstitial();
            ApiClient.count(activity, activity.getString(R.string.k2_pageload_interstitial_ad),
                    activity.getString(R.string.k3_ironsrc), activity.getString(R.string.k4_load));
        }

        // Written on every call, even when no new load was started, so the last caller's choice
        // wins.
        pageLoadInterstitialAutoShow = autoShow;
    }

    @Override
    protected boolean showPageLoadInterstitial(FragmentActivity activity) {
        // The status stays AVAILABLE after showing. It only returns to UNAVAILABLE in
        // onInterstitialClose, onInterstitialLoadFailed or onInterstitialShowFailed.
        if (pageLoadInterstitialAdStatus == AdStatus.AVAILABLE) {
            // Returns true as soon as the show request is issued; success or failure is reported
            // later through onInterstitialShowSuccess or onInterstitialShowFailed.
            mediationAgent.showInterstitial(pageLoadInterstitialAdName);
            return true;
        }

        return false;
    }

    @Override
    protected boolean isPageLoadInterstitialAdLoading() {
        return pageLoadInterstitialAdStatus == AdStatus.LOADING;
    }

    @Override
    protected boolean isPageLoadInterstitialAdAvailable(Context context) {
        return pageLoadInterstitialAdStatus == AdStatus.AVAILABLE;
    }

    /**
     * Reports each rewarded-video callback as a counter, and also as an AdEventsManager event for
     * open, close, start and end. Callbacks that find the context collected skip all reporting,
     * but they still post their EventBus events and update mediationStatus.
     */
    private class IronSrcRewardedVideoListener implements RewardedVideoListener {

        WeakReference<Context> contextWeakReference;

        private Optional<Context> getContext() {
            return Optional.ofNullable(contextWeakReference.get());
        }

        IronSrcRewardedVideoListener(Context context) {
            // Holds the application context rather than the activity, so reporting does not depend
            // on any one screen staying alive.
            contextWeakReference = new WeakReference<>(context.getApplicationContext());
        }

        @Override
        public void onRewardedVideoInitSuccess() {
            mediationStatus = MediationStatus.CONFIGURED;

            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_successfully_initialized);
            }
        }

        @Override
        public void onRewardedVideoInitFail(SupersonicError supersonicError) {
            mediationStatus = MediationStatus.NOT_CONFIGURED;

            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), context.get().getString(R.string.k2_iron_src),
                        context.get().getString(R.string.k3_rewarded_video),
                        context.get().getString(R.string.k4_failed_initializing),
                        String.valueOf(supersonicError.getErrorCode()),
                        supersonicError.getErrorMessage());
            }
        }

        @Override
        public void onRewardedVideoAdOpened() {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_opened);
                AdEventsManager.getInstance().addEvent(context.get(), 1, 8, 1, 7);
            }
        }

        @Override
        public void onRewardedVideoAdClosed() {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_closed);
                AdEventsManager.getInstance().addEvent(context.get(), 3, 8, 1, 7);
            }
        }

        @Override
        public void onVideoAvailabilityChanged(boolean available) {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                // Availability changes feed the boosted-video fill-rate counter, even though the
                // support-zen placement draws on the same availability flag.
                fireFillRateCounter(context.get(), available, R.string.k3_boosted_video, R.string.k5_iron_src);

                ApiClient.count(context.get(),
                        context.get().getString(R.string.k2_iron_src),
                        context.get().getString(R.string.k3_rewarded_video),
                        context.get().getString(R.string.k4_availability_changed),
                        String.valueOf(available));
            }
        }

        @Override
        public void onVideoStart() {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_start);
                AdEventsManager.getInstance().addEvent(context.get(), 4, 8, 1, 7);
            }
        }

        @Override
        public void onVideoEnd() {
            // Posted before the context check, so subscribers learn the video ended even when the
            // context has been collected.
            EventBus.getDefault().post(new RewardVideoEndEvent());

            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(), R.string.k2_iron_src, R.string.k3_rewarded_video, R.string.k4_video_ended);
                AdEventsManager.getInstance().addEvent(context.get(), 5, 8, 1, 7);
            }
        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            Optional<Context> context = getContext();
            if (context.isPresent()) {
                // Only the boosted placement grants a reward here; any other placement is counted
                // below with its name and amount but triggers nothing else.
                if (placement.getPlacementName().equals(boostedPlacementId)) {
                    RewardManager.onBoostedReward(context.get(), true, context.get().getString(R.string.k2_iron_src));
                }

                ApiClient.count(context.get(),
                        context.get().getString(R.string.k2_iron_src),
                        context.get().getString(R.string.k3_rewarded_video),
                        context.get().getString(R.string.k4_rewarded),
                        placement.getPlacementName(),
                        String.valueOf(placement.getRewardAmount()));
            }
        }

        @Override
        public void onRewardedVideoShowFail(SupersonicError supersonicError) {
            // Posted unconditionally, like the video-end event, so subscribers learn of the
            // failure whether or not a context is still held.
            EventBus.getDefault().post(new RewardedVideoShowFailEvent());

            Optional<Context> context = getContext();
            if (context.isPresent()) {
                ApiClient.count(context.get(),
                        context.get().getString(R.string.k2_iron_src),
                        context.get().getString(R.string.k3_rewarded_video),
                        context.get().getString(R.string.k4_show_failed),
                        String.valueOf(supersonicError.getErrorCode()),
                        String.valueOf(supersonicError.getErrorMessage()));

                // A second counter records the failure under the boosted-dialog key as not loaded,
                // whichever placement failed.
                ApiClient.count(context.get(), R.string.k2_boosted_dialog_video, R.string.k3_not_loaded);
            }
        }
    }

    /**
     * Moves the page-load interstitial's status through the outer fields and reports each event
     * against the activity in activityWeakReference, which loadPageLoadInterstitialAd replaces
     * before each load.
     */
    private class IronSrcInterstitialListener implements InterstitialListener {

        /**
         * Package-private and non-final so the outer class can replace it; weak so a finished
         * activity can still be collected while the listener stays registered with the SDK.
         */
        WeakReference<FragmentActivity> activityWeakReference;

        private Optional<FragmentActivity> getActivity() {
            return Optional.ofNullable(activityWeakReference.get());
        }

        IronSrcInterstitialListener(FragmentActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onInterstitialInitSuccess() {
            // Sticky, so subscribers that register after initialization still receive it.
            EventBus.getDefault().postSticky(new OnInterstitialInitSuccessEvent());

            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(),
                        activity.get().getString(R.string.k2_pageload_interstitial_ad),
                        activity.get().getString(R.string.k3_ironsrc),
                        activity.get().getString(R.string.k4_successfully_initialized));
            }
        }

        @Override
        public void onInterstitialInitFailed(SupersonicError supersonicError) {
            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(),
                        activity.get().getString(R.string.k2_pageload_interstitial_ad),
                        activity.get().getString(R.string.k3_ironsrc),
                        activity.get().getString(R.string.k4_failed_initializing),
                        supersonicError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialReady() {
            // Set before the auto-show branch because showPageLoadInterstitial only shows when the
            // status is AVAILABLE.
            pageLoadInterstitialAdStatus = AdStatus.AVAILABLE;

            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                FragmentActivity fragmentActivity = activity.get();

                ApiClient.count(activity.get(),
                        activity.get().getString(R.string.k2_pageload_interstitial_ad),
                        activity.get().getString(R.string.k3_ironsrc),
                        activity.get().getString(R.string.k4_loaded));

                fireFillRateCounter(activity.get(), true, R.string.k3_page_load_interstitial_ad, R.string.k5_iron_src);

                // Auto-show needs both a pending request and a live activity. If the activity is
                // finishing, the flag stays set. If the activity reference is gone, the ad simply
                // stays AVAILABLE for a later showPageLoadInterstitial call.
                if (pageLoadInterstitialAutoShow && !fragmentActivity.isFinishing()) {
                    showPageLoadInterstitial(fragmentActivity);
                    // Cleared after showing, so a later onInterstitialReady does not open another
                    // ad without a new request.
                    pageLoadInterstitialAutoShow = false;
                    AppOpenAdHelper.onAdShown(fragmentActivity, ZenAdLocation.PAGE_LOAD_INTERSTIAL_AD);
                }
            }

        }

        @Override
        public void onInterstitialLoadFailed(SupersonicError supersonicError) {
            // Back to UNAVAILABLE, so the next loadPageLoadInterstitialAd issues a fresh load
            // request.
            pageLoadInterstitialAdStatus = AdStatus.UNAVAILABLE;

            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(),
                        activity.get().getString(R.string.k2_pageload_interstitial_ad),
                        activity.get().getString(R.string.k3_ironsrc),
                        activity.get().getString(R.string.k4_failed_to_load),
                        supersonicError.getErrorMessage());

                fireFillRateCounter(activity.get(), false, R.string.k3_page_load_interstitial_ad, R.string.k5_iron_src);
            }
        }

        @Override
        public void onInterstitialOpen() {
        }

        @Override
        public void onInterstitialClose() {
            // Closing ends the loaded ad's lifecycle and lets the next loadPageLoadInterstitialAd
            // request a new one.
            pageLoadInterstitialAdStatus = AdStatus.UNAVAILABLE;

            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(), R.string.k2_pageload_interstitial_ad, R.string.k3_ironsrc, R.string.k4_dismissed);
                AdEventsManager.getInstance().addEvent(activity.get(), 3, 8, 1, 11);
            }
        }

        @Override
        public void onInterstitialShowSuccess() {
            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                // Persisted count of interstitials shown, raised by one per successful show; for
                // example, a stored 2 becomes 3.
                int interstitialAdsSinceDirectCpi = PreferencesManager.getInterstitialAdsSinceDirectCpi(activity.get());
                interstitialAdsSinceDirectCpi++;
                PreferencesManager.setInterstitialAdsSinceDirectCpi(activity.get(), interstitialAdsSinceDirectCpi);

                ApiClient.count(activity.get(), R.string.k2_pageload_interstitial_ad, R.string.k3_ironsrc, R.string.k4_shown);
                AdEventsManager.getInstance().addEvent(activity.get(), 1, 8, 1, 11);
            }
        }

        @Override
        public void onInterstitialShowFailed(SupersonicError supersonicError) {
            // A failed show also resets the status, so the next load request fetches a new ad
            // instead of retrying from AVAILABLE.
            pageLoadInterstitialAdStatus = AdStatus.UNAVAILABLE;

            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(),
                        activity.get().getString(R.string.k2_pageload_interstitial_ad),
                        activity.get().getString(R.string.k3_ironsrc),
                        activity.get().getString(R.string.k4_failed_to_show),
                        supersonicError.getErrorMessage());
            }
        }

        @Override
        public void onInterstitialClick() {
            Optional<FragmentActivity> activity = getActivity();
            if (activity.isPresent()) {
                ApiClient.count(activity.get(), R.string.k2_pageload_interstitial_ad, R.string.k3_ironsrc, R.string.k4_click);
                AdEventsManager.getInstance().addEvent(activity.get(), 2, 8, 1, 11);
            }
        }
    }
}
