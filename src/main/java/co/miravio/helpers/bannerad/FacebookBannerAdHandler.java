/*
 * Shows an Audience Network banner as one step of the banner waterfall. handleAsyncLoad stores the
 * calling loader and starts initialize, which builds the AdView on the UI thread and starts its
 * single load. The AdView's listener records counters and ad events, then reports back to the
 * loader: onAsyncLoadFailed on error, or onAsyncLoadSuccess with this handler on load. The loader
 * then calls getView to place the AdView in its container.
 */
package co.miravio.helpers.bannerad;

import android.view.View;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.helpers.ThreadHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.lang.ref.WeakReference;

/**
 * Banner Ad helper for Facebook Audience Network
 */
public class FacebookBannerAdHandler extends
        BaseBannerHandler {
    /**
     * Empty until initialize has built an AdView on the UI thread, so canShow is true from that
     * point on even while the load is still pending.
     */
    private Optional<AdView> adViewOption;
    /**
     * Empty when initialize is called directly and not through handleAsyncLoad; the listener
     * callbacks then only record counters and send nothing back to a loader.
     */
    private Optional<WaterfallBannerLoader> loader;

    public FacebookBannerAdHandler(
            WeakReference<BaseTabActivity> activityReference,
            int placement) {
        super(activityReference, placement);
        adViewOption = Optional.empty();
        loader = Optional.empty();
    }

    @Override
    public void handleAsyncLoad(WaterfallBannerLoader loader) {
        // The loader has to be stored before initialize runs, because the listener callbacks read
        // this field when they fire.
        this.loader = Optional.of(loader);
        initialize();
    }

    @Override
    public void onClick(View v) {
        // No click handler for this object, do nothing
    }

    @Override
    public void initialize() {
        // When the activity reference has been cleared, no AdView is built, no load starts and no
        // callback goes to the loader.
        Optional<BaseTabActivity> activityOption = getActivity();
        if (activityOption.isPresent()) {
            final BaseTabActivity activity = activityOption.get();
            // The AdView is a view, so it is created and configured on the UI thread even when the
            // waterfall calls in from its background thread.
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AdView adView = new AdView(activity,
                            activity.getString(R.string.banner_ad_unit_id_fan),
                            AdSize.BANNER_320_50);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Two counters are recorded on failure: one with the SDK error code as
                            // text, such as "1001", and one fill-rate counter marked no-fill.
                            ApiClient.count(activity,
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_error),
                                    Integer.toString(adError.getErrorCode()),
                                    activity.getString(R.string.k5_fan_ad));
                            ApiClient.count(activity,
                                    R.string.k2_fill_rate,
                                    R.string.k3_banner_ad,
                                    R.string.k4_no_fill,
                                    R.string.k5_fan_ad);

                            // Reporting the failure makes the waterfall move on to its next
                            // handler class.
                            if (loader.isPresent()) {
                                // Notify loader that this ad failed to load
                                loader.get().onAsyncLoadFailed();
                            }
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            ApiClient.count(activity,
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_view),
                                    "",
                                    activity.getString(R.string.k5_fan_ad));
                            // Like the other counters, the ad event carries this handler's
                            // placement, which the loader passed to the constructor.
                            AdEventsManager.getInstance()
                                    .addEvent(activity,
                                            1,
                                            4,
                                            1,
                                            getPlacement());
                            ApiClient.count(activity,
                                    R.string.k2_fill_rate,
                                    R.string.k3_banner_ad,
                                    R.string.k4_fill,
                                    R.string.k5_fan_ad);

                            // The outer instance is passed so the loader can call getView on this
                            // handler and add the AdView to its container.
                            if (loader.isPresent()) {
                                // Notify that this ad loaded successfully
                                loader.get().onAsyncLoadSuccess(FacebookBannerAdHandler.this);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // A click is only recorded here. The AdView handles the click itself,
                            // which is why registerClickHandler returns false.
                            ApiClient.count(activity,
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_click),
                                    "",
                                    activity.getString(R.string.k5_fan_ad));
                            AdEventsManager.getInstance()
                                    .addEvent(activity,
                                            2,
                                            4,
                                            1,
                                            getPlacement());
                        }
                    });
                    // Automatic refresh is turned off in the SDK, so the view shows the single ad
                    // from the load below.
                    adView.disableAutoRefresh();
                    // The field is set before loadAd so that getView already returns this view
                    // when onAdLoaded reaches the loader.
                    FacebookBannerAdHandler.this.adViewOption = Optional.of(adView);
                    adView.loadAd();
                }
            });
        }
    }

    @Override
    public Optional<View> getView() {
        if (!adViewOption.isPresent()) {
            return Optional.empty();
        }

        // The AdView is returned as a plain View so it matches the handler's Optional<View> type.
        return Optional.of((View) adViewOption.get());
    }

    @Override
    public boolean canShow() {
        return adViewOption.isPresent();
    }

    @Override
    public boolean registerClickHandler() {
        // False keeps the waterfall from putting this handler on the container as its click
        // listener.
        return false;
    }
}
