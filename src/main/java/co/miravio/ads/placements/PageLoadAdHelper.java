/*
 * Decides when a page-load interstitial may be shown, using a count of page loads since the last
 * ad and a cool-down measured in foreground seconds. Foreground time is kept as stored accumulated
 * seconds plus a start timestamp: onResume sets the start, onPause adds the open interval to the
 * total, and getTimeSinceLastPageLoadAd adds the interval still running. The required page gap is
 * the "pages" value in the "browser_fan_native_ads_ff" experiment metadata for the user's variant,
 * copied into preferences when that experiment's metadata updates. onAdShown reports the gap
 * actually reached and restarts both counters.
 */
package co.miravio.ads.placements;

import app.logging.Logger;

import android.content.Context;

import co.miravio.R;
import co.miravio.ads.ZenAdLocation;
import co.miravio.events.ExperimentMetaDataUpdated;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLoadAdHelper {
  private static final String TAG = PageLoadAdHelper.class.getSimpleName();
  /**
   * Cool-down is in seconds because every timestamp here is System.currentTimeMillis() divided by
   * 1000.
   */
  private static final long COOL_DOWN_SECONDS = 120;

  /**
   * Simple logic to check if:
   *  - page loads are enough to show ad
   *  - cool down screen time has reached
   *  @return Returns the pageLoadAd if true. else returns null
   */
  public static ZenAdLocation getPageLoadAdLocationToShow(Context context) {
    int pagesBetweenAds = PreferencesManager.getPagesBetweenInterstitialAds(context);
    int pagesSinceAd = PreferencesManager.getPagesSinceInterstitialAd(context);
    // For example, a gap of 5 with 5 pages loaded and 130 foreground seconds returns the ad, while
    // a stored gap of -1 (no usable metadata) never does.
    if (isCoolDownComplete(context) && isPageLoadAdInterstitial(context) &&
        (pagesBetweenAds != -1 && pagesSinceAd >= pagesBetweenAds)) {
      return ZenAdLocation.PAGE_LOAD_INTERSTIAL_AD;
    } else {
      return null;
    }
  }

  /**
   * Decrements the page loads counted since the last ad
   */
  public static void pausePageLoadCounters(Context context, int pagesToPause) {
    // Subtracting can leave the counter below zero, which then takes extra page loads to reach the
    // gap.
    PreferencesManager.setPagesSinceInterstitialAd(
        context, PreferencesManager.getPagesSinceInterstitialAd(context) - pagesToPause);
  }

  /**
   * Increments the page loads since ads have been shown
   * @param context
   */
  public static void incrementPageLoadCounters(Context context) {
    PreferencesManager.setPagesSinceInterstitialAd(
        context, PreferencesManager.getPagesSinceInterstitialAd(context) + 1);
  }

  public static void onExperimentMetaDataUpdated(Context context,
                                                 ExperimentMetaDataUpdated experimentMetaDataUpdated) {
    // Other experiments' updates are ignored, so the stored gap changes only when this
    // experiment's metadata does.
    if (experimentMetaDataUpdated.getExperimentName().equals("browser_fan_native_ads_ff")) {
      initializePageLoadGaps(context);
    }
  }

  private static void initializePageLoadGaps(Context context) {
    PreferencesManager.setPagesBetweenInterstitialAds(context, getInterstitialPageGap(context));
  }

  /**
   * Metadata is keyed by the variant number as a string: variant 1 reads metaData["1"]["pages"]; a
   * missing variant entry, a missing "pages" field or a JSON error all give -1.
   */
  protected static int getInterstitialPageGap(Context context) {
    Integer variant =
        ExperimentHelper.getExperimentVariant(context, "browser_fan_native_ads_ff");
    JSONObject metaData =
        ExperimentHelper.getExperimentMetaData(context, "browser_fan_native_ads_ff");
    try {
      if (metaData.has(variant.toString())) {
        JSONObject variantMetaData = metaData.getJSONObject(variant.toString());
        if (variantMetaData.has("pages")) {
          int pages = variantMetaData.getInt("pages");
          return pages;
        }
      }
    } catch (JSONException e) {
      Logger.d(TAG, "Error reading meta data. " + e.getMessage());
    }
    return -1;
  }

  public static void onAdShown(Context context, ZenAdLocation adLocation) {
    int pagesSinceAd = PreferencesManager.getPagesSinceInterstitialAd(context);
    long secondsPassed = PreferencesManager.getTimeSincePageLoadAdRecorded(context);
    long oldTimeStamp = PreferencesManager.getPageLoadCoolDownTimerStartedAt(context);
    long currentTimeStamp = System.currentTimeMillis() / 1000;
    // Total foreground seconds since the last ad, including the interval still running, sent with
    // the page count.
    secondsPassed += (currentTimeStamp - oldTimeStamp);
    ApiClient.count(
        context, new String[] { context.getString(R.string.k2_pageload_ad_show_details),
            Integer.toString(pagesSinceAd), Long.toString(secondsPassed) });
    // Only the interstitial resets the page counter, while the cool-down restarts for any ad
    // location.
    if (adLocation == ZenAdLocation.PAGE_LOAD_INTERSTIAL_AD) {
      PreferencesManager.setPagesSinceInterstitialAd(context, 0);
    }
    PreferencesManager.setPageLoadCoolDownTimerStartedAt(context, currentTimeStamp);
    // Zeroing the accumulated time and moving the start to now makes the next cool-down count from
    // this ad.
    PreferencesManager.setTimeSincePageLoadAdRecorded(context, 0);
  }

  public static boolean pageLoadAdsEnabled(Context context) {
    int val = ExperimentHelper.getExperimentVariant(context, "browser_fan_native_ads_ff");
    // Only variant 1 enables page-load ads.
    return val == 1;
  }

  public static boolean isPageLoadAdInterstitial(Context context) {
    return pageLoadAdsEnabled(context);
  }

  public static boolean isCoolDownComplete(Context context) {
    return getTimeSinceLastPageLoadAd(context) >= COOL_DOWN_SECONDS;
  }

  public static long getTimeSinceLastPageLoadAd(Context context) {
    long secondsPassed = PreferencesManager.getTimeSincePageLoadAdRecorded(context);
    long oldTimeStamp = PreferencesManager.getPageLoadCoolDownTimerStartedAt(context);
    long currentTimeStamp = System.currentTimeMillis() / 1000;
    // For example, 90 stored seconds with a start at 1000 and now at 1040 gives 130, which passes
    // the 120 second cool-down.
    return secondsPassed + (currentTimeStamp - oldTimeStamp);
  }

  public static void onResume(Context context) {
    long currentTimeStamp = System.currentTimeMillis() / 1000;
    PreferencesManager.setPageLoadCoolDownTimerStartedAt(context, currentTimeStamp);
  }

  /*
  * When the view is paused, add the time passed since the start time
  * to the recorded "used time". The start time is reset again when
  * the view resumes.
  */
  public static void onPause(Context context) {
    long secondsPassed = PreferencesManager.getTimeSincePageLoadAdRecorded(context);
    long oldTimeStamp = PreferencesManager.getPageLoadCoolDownTimerStartedAt(context);
    long curTime = System.currentTimeMillis() / 1000;
    secondsPassed += (curTime - oldTimeStamp);
    PreferencesManager.setTimeSincePageLoadAdRecorded(context, secondsPassed);
  }
}
