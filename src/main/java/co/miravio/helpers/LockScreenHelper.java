/*
 * Turns the lock-screen SDK on or off and sets which ad networks it uses, each gated by an
 * experiment flag. enableLockScreen either installs the tutorial view, when reshow is allowed and
 * the tutorial conditions hold, or clears the custom view and configures Google, FAN and InMobi ad
 * units plus delayed impression tracking.
 */
package co.miravio.helpers;

import android.content.Context;

import co.miravio.R;
import co.miravio.customviews.LockScreenTutorialView;
import co.miravio.managers.CountryViewManager;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.lockscreen.sdk.LockScreenSDK;

import java.util.Locale;

public class LockScreenHelper {

  public static void enableLockScreen(Context context, boolean allowReshow) {
    LockScreenSDK.enableLockScreen(context);

    // The tutorial branch skips setupLockScreenAds; ad units are configured only when the custom
    // view is cleared.
    if (allowReshow && shouldShowSimplifiedTutorial(context)) {
      LockScreenSDK.setCustomView(context, LockScreenTutorialView.class);
    } else {
      LockScreenSDK.setCustomView(context, null);
      setupLockScreenAds(context);
    }
  }

  public static void disableLockScreen(Context context) {
    LockScreenSDK.disableLockScreen(context);
  }

  public static void setupLockScreenAds(Context context)
  {
    LockScreenSDK.setGoogleAdUnit(context, context.getString(R.string.lockscreen_ad_unit_id), context.getString(R.string.lockscreen_ad_template_id));

    // FAN
    if (ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_lockscreen_ads_fan_ff)) > 0)
    {
      LockScreenSDK.setFacebookAdUnitId(context, context.getString(R.string.lockscreen_ad_unit_id_fan));
    } 
    else 
    {
      // Flag off: an empty unit id is passed in place of the FAN unit.
      LockScreenSDK.setFacebookAdUnitId(context, "");
    }

    // InMobi
    if (ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_lockscreen_ads_inmobi)) > 0)
    {
      String inMobiAccountId = context.getString(R.string.inmobi_account_id);

      // Stays -1 when the resource string does not parse as a long, and that -1 is then passed to
      // the SDK.
      long inMobiLockScreenPlacementId = -1;
      try {
        inMobiLockScreenPlacementId = Long.parseLong(context.getString(R.string.lockscreen_inmobi_placement_id));
      } catch (NumberFormatException e) {
      }

      // Three-letter ISO 639-2 code of the default locale, e.g. "eng".
      String defaultIsoLanguage = Locale.getDefault().getISO3Language();

      LockScreenSDK.setInMobiAccountId(context, inMobiAccountId, inMobiLockScreenPlacementId);
      LockScreenSDK.initInMobiSDK(context, defaultIsoLanguage, null);
    }
    else
    {
      LockScreenSDK.setInMobiAccountId(context, "", -1);
    }

    LockScreenSDK.setDelayedImpressionTrackingEnabled(context, ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_offline_ad_impressions_ff)) > 0);
  }


  /**
   * Needs stored experiment data (last-update time not 0), a show_lockscreen variant above 0, no
   * China experience and unfinished tutorial pages; if any of these fails, the result is false.
   */
  private static boolean shouldShowSimplifiedTutorial(Context context) {
    // no experiment data yet, don't show tutorial yet
    if (PreferencesManager.getExperimentDataLastUpdated(context) == 0L){
      return false;
    }

    boolean showSimplifiedTutorial = ExperimentHelper.getExperimentVariant(context, context.getString(R.string.show_lockscreen)) > 0;
    boolean seenTutorial = PreferencesManager.getTutorialPagesFinished(context);

    showSimplifiedTutorial = showSimplifiedTutorial && !CountryViewManager.useChinaExperience(context) && !seenTutorial;
    return  showSimplifiedTutorial;
  }

}
