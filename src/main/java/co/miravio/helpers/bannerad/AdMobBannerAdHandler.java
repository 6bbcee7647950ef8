/*
 * Supplies an AdMob banner to the waterfall loader asynchronously. handleAsyncLoad keeps the
 * loader and calls initialize. initialize builds an AdView on the UI thread, attaches a listener
 * and starts the request. The loader hears success or failure only later, from onAdLoaded or
 * onAdFailedToLoad, and the same listener counts views, clicks, fills and no-fills and records ad
 * events under this handler's placement. adViewOption is written on the UI thread, so canShow and
 * getView see the view only after that runnable has run.
 */
package co.miravio.helpers.bannerad;

import android.view.View;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.helpers.ThreadHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import java.util.Optional;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class AdMobBannerAdHandler extends BaseBannerHandler {
    /**
     * Stays empty until the UI runnable in initialize creates the AdView; it is set right after
     * loadAd is called, before any ad has arrived.
     */
    private Optional<AdView> adViewOption = Optional.empty();
    /**
     * Set by handleAsyncLoad; if initialize is called directly it stays empty and the listener's
     * success and failure reports go nowhere.
     */
    private Optional<WaterfallBannerLoader> loader = Optional.empty();

    public AdMobBannerAdHandler(WeakReference<BaseTabActivity> activityWeakReference, int placement) {
        super(activityWeakReference, placement);
    }

    /**
     * Replaces the base version, which reports right after initialize; here the outcome waits for
     * the AdMob callback.
     */
    @Override
    public void handleAsyncLoad(WaterfallBannerLoader loader) {
        this.loader = Optional.of(loader);
        initialize();
    }

    @Override
    public void initialize() {
        // If the activity has already been collected, no AdView is built and neither listener
        // callback ever fires.
        final Optional<BaseTabActivity> activityOption = getActivity();

        if (activityOption.isPresent()) {

            final BaseTabActivity activity = activityOption.get();

            // AdView is a view, so it is created and configured on the UI thread.
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    AdView adView = new AdView(activity);

                    adView.setAdSize(AdSize.BANNER);
                    adView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id_admob));
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // The third slot is empty for views and clicks and carries the AdMob
                            // error code on failure.
                            ApiClient.count(activity, new String[]{
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_view),
                                    "",
                                    activity.getString(R.string.k5_admob_ad)});

                            AdEventsManager.getInstance().
                                    addEvent(activity, 1,
                                            3,
                                            1,
                                            getPlacement());

                            ApiClient.count(activity, new int[]{
                                    R.string.k2_fill_rate,
                                    R.string.k3_banner_ad,
                                    R.string.k4_fill,
                                    R.string.k5_admob_ad
                            });

                            // Success is reported only once the ad has loaded, passing this
                            // handler so the loader can take its view.
                            if (loader.isPresent()) {
                                loader.get().onAsyncLoadSuccess(AdMobBannerAdHandler.this);
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int reason) {
                            ApiClient.count(activity, new String[]{
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_error),
                                    Integer.toString(reason),
                                    activity.getString(R.string.k5_admob_ad)});


                            ApiClient.count(activity, new int[]{
                                    R.string.k2_fill_rate,
                                    R.string.k3_banner_ad,
                                    R.string.k4_no_fill,
                                    R.string.k5_admob_ad
                            });

                            // Tells the loader this source produced nothing.
                            if (loader.isPresent()) {
                                loader.get().onAsyncLoadFailed();
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            ApiClient.count(activity, new String[]{
                                    activity.getString(R.string.k2_banner_ad),
                                    activity.getString(R.string.k3_click),
                                    "",
                                    activity.getString(R.string.k5_admob_ad)});

                            AdEventsManager.getInstance().
                                    addEvent(activity, 2,
                                            3,
                                            1,
                                            getPlacement());
                        }
                    });


                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);

                    // Assigned after loadAd, so canShow turns true as soon as the request starts,
                    // not when it fills.
                    adViewOption = Optional.of(adView);
                }
            });
        }
    }

    @Override
    public Optional<View> getView() {
        // adViewOption is filled only inside the posted runnable; before that it is empty.
        return !adViewOption.isPresent() ? Optional.<View>empty() : Optional.<View>of(adViewOption.get());
    }

    /**
     * True once the AdView exists, whether or not an ad has loaded into it.
     */
    @Override
    public boolean canShow() {
        return adViewOption.isPresent();
    }

    /**
     * Overrides the base default of true; onClick below is empty, and AdMob taps are counted in
     * onAdOpened instead.
     */
    @Override
    public boolean registerClickHandler() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
