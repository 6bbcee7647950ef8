/*
 * Fills the browser's banner slot in one of two ways, chosen once from an experiment variant: a
 * static app-wall banner that opens the app wall on click, or programmatic banners. One shared
 * instance holds the pause flag, the last network used, the last fetch time and the live FAN and
 * AdMob views. fetchProgrammaticBannerAd either hands the slot to a country-specific network or
 * alternates FAN and AdMob. It re-enters itself from ad callbacks or after a 30-second Handler
 * delay, and pause, resume and destroy act on that chain and the views.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.ads.networks.AdNetwork;
import co.miravio.ads.networks.AlbeRenNetwork;
import co.miravio.managers.AdEventsManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class BannerAdHelper {
    private static final String TAG = "BannerAdHelper";
    /**
     * Minimum gap between fetch attempts that are not error retries, and also the delay used when
     * a fetch is deferred.
     */
    private static final long AD_RETRY_WAIT_MILLIS = 30000;

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile BannerAdHelper instance;

    private boolean paused;
    private BannerAdType currentBannerAd;
    /**
     * Starts at 0, so the first fetch always passes the wait check.
     */
    private long lastBannerFetchTryTimeMS;
    /**
     * Read once in the constructor; 1 selects the app-wall banner, any other value the
     * programmatic path.
     */
    private int bannerAlternativeVariant;
    /**
     * Held weakly so the shared helper does not keep a finished activity alive; the click listener
     * reads it at click time and does nothing if it is gone.
     */
    WeakReference<BrowserActivity> activityReference;

    // ads
    private AdView admobAdView;
    private com.facebook.ads.AdView fanAdView;

    public BannerAdHelper(Activity activity) {
        bannerAlternativeVariant = ExperimentHelper.getBannerAlternativeVariant(activity);
    }

    /**
     * The activity only matters on the first call, when the variant is read; later calls return
     * the existing helper whatever activity is passed.
     */
    public static BannerAdHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (BannerAdHelper.class) {
                if (instance == null) {
                    instance = new BannerAdHelper(activity);
                }
            }
        }
        return instance;
    }

    public void loadAd(final BrowserActivity activity, final LinearLayout bannerContainer,
                       final int placement) {
        activityReference = new WeakReference<>(activity);
        View appWallBannerLayout = activity.findViewById(R.id.app_wall_banner);
        if (bannerAlternativeVariant == 1) {
            // this experiment variant shows the app wall banner instead of programmatic ads
            appWallBannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BrowserActivity activity = activityReference.get();
                    if (activity != null) {
                        ApiClient.count(activity, R.string.k2_app_wall_banner, R.string.k3_click);
                        AdEventsManager.getInstance().addEvent(activity, 2, 6, 3, placement);
                        AdController.getInstance(activity)
                                .showOnLoad(activity, ZenAdLocation.SUPPORT_ZEN_APP_WALL);
                    }
                }
            });
            ApiClient.count(activity, R.string.k2_app_wall_banner, R.string.k3_view);
            AdEventsManager.getInstance().addEvent(activity, 1, 6, 3, placement);
            appWallBannerLayout.setVisibility(View.VISIBLE);
        } else {
            appWallBannerLayout.setVisibility(View.GONE);
            // false means the 30-second wait applies, so a second loadAd within 30 seconds of the
            // last attempt defers instead of fetching at once.
            fetchProgrammaticBannerAd(activity, bannerContainer, false, placement);
        }
    }

    /**
     * Counts another app-wall view only when that variant is active and the banner is visible;
     * resumeBannerAds calls it, so each return to the screen adds an impression.
     */
    private void refireAppWallBannerImpression(Activity activity, int placement) {
        View appWallBannerLayout = activity.findViewById(R.id.app_wall_banner);
        if (bannerAlternativeVariant == 1 && appWallBannerLayout.getVisibility() == View.VISIBLE) {
            ApiClient.count(activity, R.string.k2_app_wall_banner, R.string.k3_view);
            AdEventsManager.getInstance().addEvent(activity, 1, 6, 3, placement);
        }
    }

    private void fetchProgrammaticBannerAd(final Activity activity, final LinearLayout bannerContainer,
                                           boolean isAfterError, final int placement) {
        // While paused, every call returns without scheduling anything, so the retry chain ends
        // here; resumeBannerAds clears the flag but starts no new fetch.
        if (!paused) {
            long currentTimeMillis = System.currentTimeMillis();
            // Error retries skip the wait. Example: last attempt at 100000 ms, AdMob loads at
            // 102000; 102000 < 130000, so a fetch is posted for about 132000, when the check fails
            // and the slot switches to FAN.
            if (currentTimeMillis < lastBannerFetchTryTimeMS + AD_RETRY_WAIT_MILLIS && !isAfterError) {
                fetchBannerAdLater(activity, bannerContainer, placement);
            } else {
                lastBannerFetchTryTimeMS = currentTimeMillis;
                // A local network takes priority; while one is returned the FAN and AdMob views
                // are left untouched and the network is asked to load again on each delayed fetch.
                AdNetwork localNetwork = getLocalNetwork(activity);
                if (localNetwork != null) {
                    // The cast requires the activity to be a FragmentActivity.
                    localNetwork.loadAd((FragmentActivity) activity, ZenAdLocation.BANNER, true);
                    fetchBannerAdLater(activity, bannerContainer, placement);
                } else {
                    // Alternates networks: null or ADMOB loads FAN, FAN loads AdMob. The outgoing
                    // view is removed and destroyed first, so only one banner sits in the
                    // container.
                    if (currentBannerAd != BannerAdType.FAN) {
                        if (admobAdView != null) {
                            bannerContainer.removeView(admobAdView);
                            admobAdView.destroy();
                            admobAdView = null;
                        }
                        loadFanBannerAd(activity, bannerContainer, placement);
                        currentBannerAd = BannerAdType.FAN;
                    } else if (currentBannerAd != BannerAdType.ADMOB) {
                        if (fanAdView != null) {
                            bannerContainer.removeView(fanAdView);
                            fanAdView.destroy();
                            fanAdView = null;
                        }
                        loadAdmobBannerAd(activity, bannerContainer, placement);
                        currentBannerAd = BannerAdType.ADMOB;
                    }
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the main thread.
     */
    private void fetchBannerAdLater(final Activity activity,
                                    final LinearLayout bannerContainer,
                                    final int placement) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchProgrammaticBannerAd(activity, bannerContainer, false, placement);
            }
        }, AD_RETRY_WAIT_MILLIS);
    }

    private void loadFanBannerAd(final Activity activity, final LinearLayout bannerContainer,
                                 final int placement) {
        // Replaces any earlier FAN view so repeated loads never stack views in the container.
        if (fanAdView != null) {
            bannerContainer.removeView(fanAdView);
            fanAdView.destroy();
        }
        fanAdView = new com.facebook.ads.AdView(activity,
                activity.getString(R.string.banner_ad_unit_id_fan), AdSize.BANNER_320_50);
        fanAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_error),
                        Integer.toString(adError.getErrorCode()),
                        activity.getString(R.string.k5_fan_ad));
                // Passing true skips the wait, and since currentBannerAd is FAN the retry loads
                // AdMob right away.
                fetchProgrammaticBannerAd(activity, bannerContainer, true, placement);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_view), "",
                        activity.getString(R.string.k5_fan_ad));
                // Unlike the AdMob listener, a FAN load does not schedule the next fetch.
                AdEventsManager.getInstance().addEvent(activity, 1, 4, 1, placement);
            }

            @Override
            public void onAdClicked(Ad ad) {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_click), "",
                        activity.getString(R.string.k5_fan_ad));
                AdEventsManager.getInstance().addEvent(activity, 2, 4, 1, placement);
            }
        });
        bannerContainer.addView(fanAdView);
        fanAdView.loadAd();
    }

    private void loadAdmobBannerAd(final Activity activity, final LinearLayout bannerContainer,
                                   final int placement) {
        if (admobAdView != null) {
            bannerContainer.removeView(admobAdView);
            admobAdView.destroy();
        }
        admobAdView = new AdView(activity);
        admobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        admobAdView.setAdUnitId(activity.getString(R.string.banner_ad_unit_id_admob));
        admobAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_view), "",
                        activity.getString(R.string.k5_admob_ad));
                AdEventsManager.getInstance().addEvent(activity, 1, 3, 1, placement);
                // A successful AdMob load starts the next rotation step, which usually falls
                // inside the 30-second window and is deferred.
                fetchProgrammaticBannerAd(activity, bannerContainer, false, placement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_error), Integer.toString(errorCode),
                        activity.getString(R.string.k5_admob_ad));
                // Immediate retry with the wait skipped, which switches the slot to FAN.
                fetchProgrammaticBannerAd(activity, bannerContainer, true, placement);
            }

            @Override
            public void onAdOpened() {
                ApiClient.count(activity, activity.getString(R.string.k2_banner_ad),
                        activity.getString(R.string.k3_click), "",
                        activity.getString(R.string.k5_admob_ad));
                AdEventsManager.getInstance().addEvent(activity, 2, 3, 1, placement);
            }
        });
        bannerContainer.addView(admobAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admobAdView.loadAd(adRequest);
    }

    public void pauseBannerAds() {
        paused = true;
    }

    public void resumeBannerAds(Activity activity, int placement) {
        paused = false;
        if (admobAdView != null) {
            admobAdView.resume();
        }
        refireAppWallBannerImpression(activity, placement);
    }

    public void destroyBannerAds() {
        if (fanAdView != null) {
            fanAdView.destroy();
        }
        if (admobAdView != null) {
            admobAdView.destroy();
        }
    }

    /**
     * Returns a network only for country code IN when the named experiment's variant is 1, and
     * runs setup each time it does so. Any other case returns null, which sends the fetch to FAN
     * or AdMob.
     */
    public AdNetwork getLocalNetwork(Activity activity) {
        // if a network is chosen for local ads, it should take priority
        AdNetwork localNetwork = null;
        switch (LocaleHelper.getCountry(activity)) {
            case "IN":
                if (ExperimentHelper.getExperimentVariant(activity,
                        "browser_seventy_nine_banner_ad") == 1) {
                    localNetwork = AlbeRenNetwork.getInstance(activity);
                    localNetwork.setup((FragmentActivity) activity);
                }
                break;
        }
        return localNetwork;
    }

    /**
     * Remembers which network filled the slot last, so the next fetch picks the other one.
     */
    private enum BannerAdType {
        FAN, ADMOB
    }
}
