/*
 * Fills a home-screen card with one native ad from AdMob or Facebook Audience Network, picked by
 * an experiment variant read once when the single instance is built. addAdView either shows a
 * queued ad at once or requests one for immediate display, then may start a chain of ticks on the
 * main looper. Each tick loads one more ad into a queue, 30 seconds apart, while the queue holds
 * fewer than two finished ads. The two listener classes send each loaded view either to display or
 * to the queue, and report load, error, view and click counts through ApiClient.
 */
package co.miravio.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.LinkedList;

public class HomescreenNativeAdHelper {
  private static final String TAG = HomescreenNativeAdHelper.class.getSimpleName();
  /**
   * Upper bound for the pre-fetch queue; the chain stops rescheduling once this many loaded views
   * are queued.
   */
  private static final int MAX_PRE_FETCH_ADS = 2;
  /**
   * Delay before each pre-fetch tick: the first background load starts 30 s after preFetchAds, and
   * each further one 30 s after the previous tick.
   */
  private static final long AD_FETCH_WAIT_MILLIS = 30000;
  private static HomescreenNativeAdHelper instance;
  /**
   * Static, but assigned only in the constructor, which getInstance runs once, so the variant
   * stays fixed for the instance's life: 1 is AdMob install-only, 2 is AdMob all, 3 is FAN.
   */
  private static int variant;
  private Context context;
  private Handler adFetchHandler = null;
  private Runnable adFetcher = null;
  private LinearLayout adLayout;
  private CardView adCard;
  /**
   * Loaded but not yet shown views; listeners append at the tail and addAdView pops from the head,
   * so the oldest ad is shown first.
   */
  LinkedList<View> preFetchedAdViews;
  /**
   * True while a pre-fetch chain is scheduled; keeps addAdView from starting a second chain
   * alongside it.
   */
  boolean fetching = false;

  private HomescreenNativeAdHelper() {    }

  private HomescreenNativeAdHelper(Context context) {
    this.context = context;
    this.preFetchedAdViews = new LinkedList<>();
    variant = ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_homescreen_programmatic_simple_ad));
  }

  /**
   * Lazy singleton: the context from the first call is kept, and contexts passed on later calls
   * are ignored.
   */
  public static HomescreenNativeAdHelper getInstance(Context context) {
    if (HomescreenNativeAdHelper.instance == null) {
      HomescreenNativeAdHelper.instance = new HomescreenNativeAdHelper(context);
    }
    return HomescreenNativeAdHelper.instance;
  }

  /**
   * Replaces any earlier card binding, so ads displayed later, including those arriving from
   * pending loads, land in the latest card.
   */
  public void addAdView(CardView adCard) {
    this.adCard = adCard;
    this.adLayout = (LinearLayout) adCard.findViewById(R.id.homescreen_native_ad_layout);

    // Empty queue: request with shouldDisplay true, so the listener shows the ad when it arrives
    // instead of queueing it.
    if (preFetchedAdViews.size() == 0) {
      fetchAdNow(true); // display ad
    } else {
      View adView = preFetchedAdViews.pop();
      displayAd(adView);
    }

    // Starts the chain if none has ever run (handler still null) or the queue is short, but not
    // while a chain is already pending.
    if ((adFetchHandler == null || preFetchedAdViews.size() < MAX_PRE_FETCH_ADS) && !fetching) {
      preFetchAds();
    }
  }

  /**
   * The variant picks network and ad unit; a variant other than 1, 2 or 3 issues no request, so
   * nothing loads or displays.
   */
  final void fetchAdNow(boolean shouldDisplay) {
    if (variant == 1) {
      fetchAdmobNativeAd(context.getString(R.string.homescreen_native_admob_install_only), shouldDisplay);
    } else if (variant == 2) {
      fetchAdmobNativeAd(context.getString(R.string.homescreen_native_admob_all), shouldDisplay);
    } else if (variant == 3) {
      fetchFanNativeAd(context.getString(R.string.homescreen_native_fan_all), shouldDisplay);
    }
  }

  final void preFetchAds() {
    fetching = true;

    // Each tick requests one ad for the queue, then reschedules itself; because loading is
    // asynchronous, the size check counts only ads whose load has already finished.
    adFetcher = new Runnable() {
      @Override
      public void run() {
        fetchAdNow(false);
        if (preFetchedAdViews.size() < MAX_PRE_FETCH_ADS) {
          preFetchAds();
        } else {
          fetching = false;
        }
      }
    };

    // A new handler is made on every call and adFetcher is overwritten, so onPause can remove only
    // the most recently posted tick.
    adFetchHandler = new Handler(context.getMainLooper());
    adFetchHandler.postDelayed(adFetcher, AD_FETCH_WAIT_MILLIS);
  }

  private void fetchAdmobNativeAd(String adUnitId, boolean shouldDisplay) {
    NativeExpressAdView gadView = new NativeExpressAdView(context);
    // Fixed 320x100 express size, the same 100 height used when rendering FAN views.
    gadView.setAdSize(new AdSize(320, 100));
    gadView.setAdUnitId(adUnitId);
    gadView.setId(R.id.homescreen_native_admob_view_id);
    // The listener gets the view itself so that onAdLoaded can show or queue that same object.
    gadView.setAdListener(new AdmobNativeAdListener(gadView, shouldDisplay));

    gadView.loadAd(new AdRequest.Builder().build());
  }

  private void fetchFanNativeAd(String adUnitId, boolean shouldDisplay) {
    NativeAd nativeAd = new NativeAd(context, adUnitId);

    nativeAd.setAdListener(new FanNativeAdListener(shouldDisplay));
    nativeAd.loadAd();
  }

  /**
   * Runs displayAdLayout directly when already on the main looper's thread, otherwise posts it
   * there, since views must be changed on the UI thread.
   */
  private void displayAd(final View view) {
    if(android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
      displayAdLayout(view);
    } else {
      new Handler(context.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          displayAdLayout(view);
        }
      });
    }
  }

  /**
   * Needs addAdView to have set adLayout and adCard first; each call appends another view to the
   * layout before relabelling and revealing the card.
   */
  final void displayAdLayout(View view) {
    this.adLayout.addView(view);
    TextView textView = (TextView) this.adLayout.findViewById(R.id.homescreen_native_ad_text);
    textView.setText(getNativeAdCardText(context));
    this.adCard.setVisibility(View.VISIBLE);
    ApiClient.count(this.context, context.getString(R.string.k2_homescreen_native_ad)
            , getTrackingStringForVariant()
            , context.getString(R.string.k4_view));
  }

  /**
   * Variant 1 labels the card as a recommended app; every other variant, including unknown ones,
   * gets the sponsored label.
   */
  private String getNativeAdCardText(Context context) {
    if (variant == 1) {
      return context.getString(R.string.recommended_app);
    }
    return context.getString(R.string.sponsored_ad);
  }

  /**
   * Any variant other than 1 or 2, including 0, reports under the FAN key.
   */
  private String getTrackingStringForVariant() {
    if (variant == 1) {
      return context.getString(R.string.k3_admob_install);
    } else if (variant == 2) {
      return context.getString(R.string.k3_admob_all);
    }

    return context.getString(R.string.k3_fan_all);
  }

  /**
   * Renders each loaded FAN ad into a 100-high template view, then shows or queues it according to
   * shouldDisplay; errors are only counted, so a failed immediate load never reveals the card.
   */
  class FanNativeAdListener implements AdListener {
    private boolean shouldDisplay;

    FanNativeAdListener(boolean shouldDisplay) {
      this.shouldDisplay = shouldDisplay;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_error)
              , Integer.toString(adError.getErrorCode()));
    }

    @Override
    public void onAdLoaded(Ad ad) {
      NativeAd nativeAd = (NativeAd) ad;
      View view = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_100);
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_load));
      if (shouldDisplay) {
        displayAd(view);
      } else {
        preFetchedAdViews.add(view);
      }
    }

    @Override
    public void onAdClicked(Ad ad) {
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_click));
    }
  }

  /**
   * The AdMob view is built before loading, so on success that same view is shown or queued;
   * onAdOpened is counted as a click.
   */
  class AdmobNativeAdListener extends com.google.android.gms.ads.AdListener {
    View adView;
    private boolean shouldDisplay;

    AdmobNativeAdListener(View adView, boolean shouldDisplay) {
      this.adView = adView;
      this.shouldDisplay = shouldDisplay;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
      super.onAdFailedToLoad(errorCode);
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_error)
              , Integer.toString(errorCode));
    }

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_load));
      if (shouldDisplay) {
        displayAd(adView);
      } else {
        preFetchedAdViews.add(adView);
      }
    }

    @Override
    public void onAdOpened() {
      super.onAdOpened();
      ApiClient.count(context, context.getString(R.string.k2_homescreen_native_ad)
              , getTrackingStringForVariant()
              , context.getString(R.string.k4_click));
    }
  }

  /**
   * Stops only the pending delayed fetch and clears the fetching flag, so addAdView restarts
   * the loop while the queue holds fewer than two.
   */
  public void onPause() {
    if (adFetchHandler != null && adFetcher != null) {
      adFetchHandler.removeCallbacks(adFetcher);
    }
    fetching = false;
  }
}
