/*
 * Builds the charging lockscreen view: a battery gauge and a charging status line, with a native
 * ad embedded when one is supplied. inflate inflates the root view once and caches it in adView.
 * The battery, status and ad helpers then all look up their views inside that cached root, so
 * inflate (or updateChargingStatus(Activity)) must run before updateBatteryLevel. The native ad
 * may be null; the interface methods then fall back to an empty call to action, report that the
 * content is not engageable, and skip tracking and ad rendering.
 */
package com.ralvonix.lockscreen.sdk.content;

import static com.ralvonix.lockscreen.sdk.constant.SharedPreferenceKeys.USE_CARD_BUTTON_ADS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatro.fibadutils.FibNativeAd;
import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

public class ChargingAdContent implements LockscreenContent {

  /**
   * These are the fill colours for the battery gauge, applied with SRC_ATOP so they replace the
   * drawable's own colour where it is drawn.
   */
  private static final int PROGRESS_COLOR_RED = Color.rgb(221, 56, 10);
  private static final int PROGRESS_COLOR_YELLOW = Color.rgb(223, 199, 16);
  private static final int PROGRESS_COLOR_GREEN = Color.rgb(23, 192, 2);

  private final FibNativeAd nativeAd;
  /**
   * The battery percentage is used for the gauge, the text and the 100% "complete" check. It is
   * expected to be in the range 0 to 100, because it is passed to ProgressBar.setProgress
   * unchanged.
   */
  private int batteryLevel;
  /**
   * This is the cached root view. It stays null until inflate or updateChargingStatus(Activity)
   * assigns it, and every view lookup in this class goes through it.
   */
  private View adView;
  private boolean useAlternateLayout;
  /**
   * updateChargingStatus(View, boolean) resolves its status strings through this field, not
   * through any activity passed to a later call.
   */
  private Activity activity;

  public ChargingAdContent(FibNativeAd nativeAd, int batteryLevel, Activity activity) {
    this.nativeAd = nativeAd;
    this.batteryLevel = batteryLevel;
    this.activity = activity;
  }

  public ChargingAdContent(FibNativeAd nativeAd, int batteryLevel, Activity activity, boolean useAlternate) {
    this(nativeAd, batteryLevel, activity);
    useAlternateLayout = useAlternate;
  }

  @Override
  public void performClick(Context context, String tid) {
    if (nativeAd != null) {
      nativeAd.setTrackingId(tid);
    }
  }

  @Override
  public void recordImpression(Context context) {
    if (nativeAd != null) {
      nativeAd.destroy();
    }
  }

  @Override
  public View inflate(final Activity activity, LockScreenUIHelper helper) {
    adView = getAdView(activity);
    setUpBatteryLayout(activity);
    setUpBatteryLevel();
    updateChargingStatus(adView, true);

    if (nativeAd != null) {
      inflateEmbeddedAd(activity, helper);
    }
    return adView;
  }

  @Override
  public ContentType type() {
    return ContentType.CHARGING;
  }

  @Override
  public String getCallToAction(Context context) {
    return nativeAd != null ? nativeAd.getCtaText() : "";
  }

  @Override
  public boolean isEngagable(Context context) {
    return nativeAd != null && nativeAd.isReady();
  }

  public FibNativeAd getNativeAd() {
    return nativeAd;
  }

  @SuppressLint("InflateParams")
  public View getAdView(Activity activity) {
    // This returns the cached view when there is one; otherwise it inflates a new root and does
    // not cache it, so callers that need it later must store the result, as inflate and
    // updateChargingStatus(Activity) do.
    return adView != null ? adView : useAlternateLayout ? activity.getLayoutInflater().inflate(R.layout.charging_ad_alternate, null) :
        activity.getLayoutInflater().inflate(R.layout.charging_ad, null);
  }

  @SuppressLint("InflateParams")
  private void setUpBatteryLayout(Activity activity) {
    if (nativeAd == null) {
      // Use the larger battery
      ((RelativeLayout) adView.findViewById(R.id.battery_layout)).addView(
          useAlternateLayout ?
              activity.getLayoutInflater().inflate(R.layout.charging_battery_large_alternate, null) :
              activity.getLayoutInflater().inflate(R.layout.charging_battery_large, null));

    } else {
      DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
      // The small battery layout is only used next to an embedded ad on low-density screens.
      if (metrics.densityDpi <= 240) {
        ((RelativeLayout) adView.findViewById(R.id.battery_layout)).addView(
            useAlternateLayout ?
                activity.getLayoutInflater().inflate(R.layout.charging_battery_small_alternate, null) :
                activity.getLayoutInflater().inflate(R.layout.charging_battery_small, null));

      } else {
        ((RelativeLayout) adView.findViewById(R.id.battery_layout)).addView(
            useAlternateLayout ?
                activity.getLayoutInflater().inflate(R.layout.charging_battery_large_alternate, null) :
                activity.getLayoutInflater().inflate(R.layout.charging_battery_large, null));
      }
    }
  }

  @SuppressLint("DefaultLocale")
  private void setUpBatteryLevel() {
    ProgressBar batteryProgress = (ProgressBar) adView.findViewById(R.id.battery_progress);
    batteryProgress.setProgress(batteryLevel);
    ((TextView) adView.findViewById(R.id.battery_progress_text)).setText(String.format("%d%%",
        batteryLevel));
    LayerDrawable progressDrawable = (LayerDrawable) batteryProgress.getProgressDrawable();
    ClipDrawable progress =
        ((ClipDrawable) progressDrawable.findDrawableByLayerId(R.id.battery_progress_color));
    // Tint the progress by battery level: red below 25, yellow below 50, green otherwise.
    progress.setColorFilter(batteryLevel < 25 ? PROGRESS_COLOR_RED : batteryLevel < 50 ?
        PROGRESS_COLOR_YELLOW : PROGRESS_COLOR_GREEN, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * If no root is cached yet, this inflates one and stores it, so status updates can happen before
   * inflate.
   */
  public void updateChargingStatus(Activity activity, boolean isCharging) {
    adView = getAdView(activity);
    updateChargingStatus(adView, isCharging);
  }

  /**
   * The not-charging check wins first, so a level of 100 while unplugged shows "not charging". The
   * "complete" message needs both charging and a level of exactly 100.
   */
  public void updateChargingStatus(View customView, boolean isCharging) {
    TextView chargingStatus = (TextView) customView.findViewById(R.id.charging_status);
    if (!isCharging) {
      chargingStatus.setText(activity.getString(R.string.not_charging));
    } else if (batteryLevel == 100) {
      chargingStatus.setText(activity.getString(R.string.charging_complete));
    } else {
      chargingStatus.setText(activity.getString(R.string.charging));
    }
  }

  /**
   * The activity argument is not used here. setUpBatteryLevel dereferences adView, so this must
   * follow inflate or updateChargingStatus(Activity).
   */
  public void updateBatteryLevel(Activity activity, int level) {
    batteryLevel = level;
    setUpBatteryLevel();
  }

  private void inflateEmbeddedAd(final Activity activity, final LockScreenUIHelper helper) {
    // The ad library renders into the whole root view, and the whole root is registered as
    // clickable, so a tap anywhere on the charging screen counts as an ad click.
    nativeAd.renderViewInto(activity, adView);

    nativeAd.registerClickableView(adView);

    Button button = (Button) adView.findViewById(R.id.native_ad_button);
    // The button label is always set, but the button only unlocks through the helper when the
    // preference below is true.
    button.setText(nativeAd.getCtaText());

    // Only hook up the button when card button ads are enabled
    if (SharedPrefs.getBoolean(activity, USE_CARD_BUTTON_ADS, false)) {
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          helper.onEngagementUnlock();
        }
      });
    }

    (adView.findViewById(R.id.ad_container)).setVisibility(View.VISIBLE);
  }

  public View getClickableAdView(Activity activity) {
    // The lookup goes through getAdView, so before inflate this searches a freshly inflated root
    // that is not cached, not the view on screen.
    return getAdView(activity).findViewById(R.id.ad_container);
  }
}
