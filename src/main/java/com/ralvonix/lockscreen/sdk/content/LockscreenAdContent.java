/*
 * Wraps a native ad as lockscreen content. inflate chooses between a card layout, which has its
 * own engage button, and the ad library's default view, depending on the USE_CARD_BUTTON_ADS
 * preference. A click sets the tracking id and fires an engagement counter. An impression destroys
 * the ad, stores the time under LAST_IMPRESSION_TIMESTAMP and fires an impression counter.
 */
package com.ralvonix.lockscreen.sdk.content;

import static com.ralvonix.lockscreen.sdk.constant.SharedPreferenceKeys.USE_CARD_BUTTON_ADS;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatro.fibadutils.FibNativeAd;
import com.pelsatro.fibadutils.facebook.FibFacebookNativeAd;
import com.ralvonix.lockscreen.sdk.R;
import com.ralvonix.lockscreen.sdk.constant.SharedPreferenceKeys;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.helpers.LockScreenUIHelper;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;
import com.squareup.picasso.Picasso;

public class LockscreenAdContent implements LockscreenContent {

  private static final String TAG = LockscreenAdContent.class.getSimpleName();
  /**
   * Unlike ChargingAdContent, this class never null-checks the ad, so it must be constructed with
   * a non-null ad.
   */
  private final FibNativeAd nativeAd;

  public LockscreenAdContent(FibNativeAd nativeAd) {
    this.nativeAd = nativeAd;
  }

  @Override
  public void performClick(Context context, String tid) {
    nativeAd.setTrackingId(tid);
    CounterUtil.fireAdEngagement(context, nativeAd.getAdId(), nativeAd.getAdNetwork());
  }

  @Override
  public void recordImpression(Context context) {
    nativeAd.destroy();
    SharedPrefs.putLong(context, SharedPreferenceKeys.LAST_IMPRESSION_TIMESTAMP, Clock.getInstance().getTime());
    CounterUtil.fireAdImpression(context.getApplicationContext(), nativeAd.getAdId(), nativeAd.getAdNetwork());
  }

  @SuppressLint("InflateParams")
  public View inflateCardButtonLayout(Activity activity, final LockScreenUIHelper helper) {
    View adView;
    if (!nativeAd.isReady()) {
      adView = new View(activity);
    } else {
      adView = activity.getLayoutInflater().inflate(R.layout.lockscreen_content_ad_card_button, null);
      TextView headline = (TextView) adView.findViewById(R.id.native_ad_headline);
      headline.setText(nativeAd.getTitle());

      TextView description = (TextView) adView.findViewById(R.id.native_ad_body_text);
      description.setText(nativeAd.getBody());

      ImageView image = (ImageView) adView.findViewById(R.id.native_ad_image);
      Picasso.with(activity).load(nativeAd.getExtra()).into(image);

      ImageView ctaImage = (ImageView) adView.findViewById(R.id.native_ad_icon);
      Picasso.with(activity).load(nativeAd.getIconUrl()).into(ctaImage);

      Button cta = (Button) adView.findViewById(R.id.native_ad_engage_button);
      cta.setText(getCallToAction(activity));
      cta.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          helper.onEngagementUnlock();
        }
      });

      FrameLayout choicesContainer = (FrameLayout) adView.findViewById(R.id.ad_choices_icon_holder);
      // Clear any previous ad choices icon
      choicesContainer.removeAllViews();

      // Add in Ad Choices icon
      if (nativeAd.getClass().isAssignableFrom(FibFacebookNativeAd.class)) {
        FibFacebookNativeAd fibFacebookNativeAd = (FibFacebookNativeAd) nativeAd;
        choicesContainer.addView(fibFacebookNativeAd.getAdChoicesView());
      }

      nativeAd.registerClickableView(adView);
    }
    return adView;
  }

  public View inflateDefaultLayout(Activity activity) {
    // The ad library builds this view itself, and the whole view is registered as the click
    // target.
    View adView = nativeAd.createView(activity);
    nativeAd.registerClickableView(adView);
    return adView;
  }

  @Override
  public View inflate(Activity activity, final LockScreenUIHelper helper) {
    // Because the default is false, a missing preference falls back to the library's default
    // layout.
    boolean showInteractiveAds = SharedPrefs.getBoolean(activity, USE_CARD_BUTTON_ADS, false);
    if (showInteractiveAds) {
      return inflateCardButtonLayout(activity, helper);
    } else {
      return inflateDefaultLayout(activity);
    }
  }

  @Override
  public ContentType type() {
    return ContentType.AD;
  }

  @Override
  public String getCallToAction(Context context) {
    return nativeAd.getCtaText();
  }

  @Override
  public boolean isEngagable(Context context) {
    // Engagement depends only on the ad's readiness, so an ad that is not ready also inflates to
    // an empty view in card mode.
    return nativeAd.isReady();
  }

  public FibNativeAd getNativeAd() {
    return nativeAd;
  }
}
