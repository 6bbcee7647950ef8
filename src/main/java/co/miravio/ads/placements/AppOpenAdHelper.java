/*
 * Decides whether an app-open ad may be shown, gated by the "browser_app_open_ads" experiment
 * variant, the number of distinct days the app has been opened and a per-day impression cap. Both
 * counters live in PreferencesManager and are keyed by a local-date string, so they reset or
 * advance only when that string changes. incrementAppOpenCounter feeds the day gate and onAdShown
 * feeds the cap, so both must run for getAppOpenAdLocationToShow to see current counts. When an ad
 * is allowed, the page-load interstitial location is reused, and each decision except an inactive
 * experiment is reported through ApiClient.count.
 */
package co.miravio.ads.placements;

import android.content.Context;

import co.miravio.R;
import co.miravio.ads.ZenAdLocation;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.Timestamp;

public class AppOpenAdHelper {
  private static final String TAG = AppOpenAdHelper.class.getSimpleName();

  public static ZenAdLocation getAppOpenAdLocationToShow(Context context) {
    ZenAdLocation adToShow;
    int appOpenAdsVariant = getAppOpenAdsVariant(context);
    // Variant 0 means the experiment is off for this user, and nothing is reported.
    if (appOpenAdsVariant == 0) {
      // app open ads are not active yet
      adToShow = null;
    } else {
      int daysSeenInApp = getUniqueDaysInApp(context);
      // For example, a user seen on 4 distinct days gets null, with the reason and "4" sent in the
      // count event.
      if (daysSeenInApp < 5) {
        // User has not seen the app for atleast 5 days. Do not show app open ads.
        adToShow = null;
        ApiClient.count(
            context, new String[] {
                context.getString(R.string.k2_app_open_ad), context.getString(R.string.k3_not_shown),
                context.getString(R.string.k4_dau), daysSeenInApp + ""});
      } else {
        // Reading this count may also reset the stored count to 0 when it belongs to an earlier
        // day.
        int adViewsToday = getAdViewsToday(context);
        // Variant 1 allows one app-open ad per day and variant 2 allows two; any other nonzero
        // variant goes on to the interstitial check with no daily cap.
        if (appOpenAdsVariant == 1 && adViewsToday >= 1) {
          // More than max allowed number of ads have been served.
          // Do not show ad.
          adToShow = null;
          ApiClient.count(
              context, new String[] {
                  context.getString(R.string.k2_app_open_ad), context.getString(R.string.k3_not_shown),
                  context.getString(R.string.k4_max_impressions), adViewsToday + ""});
        } else if (appOpenAdsVariant == 2 && adViewsToday >= 2) {
          // More than max allowed number of ads have been served.
          // Do not show ad.
          adToShow = null;
          ApiClient.count(
              context, new String[] {
                  context.getString(R.string.k2_app_open_ad), context.getString(R.string.k3_not_shown),
                  context.getString(R.string.k4_max_impressions), adViewsToday + ""});
        } else {
          // An ad is returned only when the page-load interstitial experiment is on, because that
          // interstitial is the only placement this method returns.
          if (PageLoadAdHelper.isPageLoadAdInterstitial(context)) {
            adToShow = ZenAdLocation.PAGE_LOAD_INTERSTIAL_AD;
            ApiClient.count(
                context, new String[] {
                    context.getString(R.string.k2_app_open_ad), context.getString(R.string.k3_show_attempt),
                    context.getString(R.string.k4_interstitial)});
          } else {
            adToShow = null;
            // we dont know what to show then
            ApiClient.count(
                context, new String[] {
                    context.getString(R.string.k2_app_open_ad), context.getString(R.string.k3_not_shown),
                    context.getString(R.string.k4_error)});
          }
        }
      }
    }
    return adToShow;
  }

  /*
* Counter to calculate number of Days used the app
*/
  public static void incrementAppOpenCounter(Context context) {
    String lastSeenDay = PreferencesManager.getLastDaySeenInApp(context);
    String today = createDayKey();
    // The day counter rises at most once per local date: three opens on the same day add 1, and
    // the stored day is then updated so later opens that day skip this block.
    if (!lastSeenDay.equals(today)) {
      int uniqueDaysSeen = PreferencesManager.getUniqueDaysSeenInApp(context);
      uniqueDaysSeen++;
      setUniqueDaysSeenInApp(context, uniqueDaysSeen);
      setLastSeenInApp(context, today);
    }
  }

  static void setLastSeenInApp(Context context, String today) {
    PreferencesManager.setLastDaySeenInApp(context, today);
  }

  static void setUniqueDaysSeenInApp(Context context, int uniqueDaysSeen) {
    PreferencesManager.setUniqueDaysSeenInApp(context, uniqueDaysSeen);
  }

  /*
  *  Counter of app open ads displayed today
  */
  static void incrementAdDisplayCounter(Context context) {
    String dayKey = PreferencesManager.getCurrentAppOpenAdCountDay(context);
    String today = createDayKey();
    int adCount = PreferencesManager.getAppOpenAdCount(context);
    if (!dayKey.equals(today)) {
      adCount = 0;
    }
    adCount++;
    setAppOpenAdCount(context, adCount);
    // Stamping today after the count keeps later calls on the same date from resetting it.
    setCurrentAppOpenAdCountDay(context, today);
  }

  static void setCurrentAppOpenAdCountDay(Context context, String today) {
    PreferencesManager.setCurrentAppOpenAdCountDay(context, today);
  }

  static void setAppOpenAdCount(Context context, int appOpenAdsTodayCount) {
    PreferencesManager.setAppOpenAdCount(context, appOpenAdsTodayCount);
  }

  /**
   * Unlike a plain getter, this also writes a zeroed count and today's date when the stored day is
   * stale.
   */
  private static int getAdViewsToday(Context context) {
    String dayKey = PreferencesManager.getCurrentAppOpenAdCountDay(context);
    String today = createDayKey();
    int adCount = PreferencesManager.getAppOpenAdCount(context);
    if (!dayKey.equals(today)) {
      adCount = 0;
      PreferencesManager.setAppOpenAdCount(context, 0);
      PreferencesManager.setCurrentAppOpenAdCountDay(context, today);
    }
    return adCount;
  }

  private static int getUniqueDaysInApp(Context context) {
    return PreferencesManager.getUniqueDaysSeenInApp(context);
  }

  /**
   * Must be called after each app-open ad is displayed, or the daily cap in
   * getAppOpenAdLocationToShow never sees it.
   */
  public static void onAdShown(Context context, ZenAdLocation adLocation) {
    ApiClient.count(
        context, new int[] { R.string.k2_app_open_ad, R.string.k3_displayed });
    incrementAdDisplayCounter(context);
  }

  //Helpers for multiple experiments
  public static boolean appOpenAdsEnabled(Context context) {
    // Any nonzero variant counts as enabled, including variants with no cap.
    return getAppOpenAdsVariant(context) > 0;
  }

  private static int getAppOpenAdsVariant(Context context) {
    return ExperimentHelper.getExperimentVariant(context, "browser_app_open_ads");
  }

  private static String createDayKey() {
    return Timestamp.getLocalDate();
  }
}
