/*
 * Turns AdMob failure, load and open callbacks into counts and screen changes on the owning
 * activity. Failure and load both show the continue button and set adResponseReceived, which lets
 * canQuit return true. Opening the ad ends the activity. Every callback reads
 * ad_type_tracking_string, so that field must be set before any callback runs.
 */
package co.miravio.activities;

import android.view.View;
import android.widget.RelativeLayout;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

import com.google.android.gms.ads.AdListener;

class AdMobTopupAdListener extends AdListener {

    final AdMobTopupAdActivity activity;

    AdMobTopupAdListener(AdMobTopupAdActivity adMobTopupAdActivity) {
        this.activity = adMobTopupAdActivity;
    }

    @Override
    public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
        // The failure count passes resolved strings plus the error code as text; code 3 becomes
        // "3".
        ApiClient.count(activity.getBaseContext(),
                activity.getString(R.string.k2_post_top_up_ad),
                activity.getString(R.string.k3_error),
                activity.getString(activity.ad_type_tracking_string),
                Integer.toString(i));

        // Both views are hidden because the listener doesn't track which of them was loading.
        activity.nativeView.setVisibility(View.GONE);
        activity.bannerView.setVisibility(View.GONE);
        activity.continueButton.setVisibility(View.VISIBLE);

        activity.adResponseReceived = true;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        ApiClient.count(activity.getBaseContext(),
                R.string.k2_post_top_up_ad,
                R.string.k3_view,
                activity.ad_type_tracking_string);
        activity.continueButton.setVisibility(View.VISIBLE);
        activity.adResponseReceived = true;

        // Passing 0 to addRule removes CENTER_IN_PARENT from the wait indicator. The cast needs
        // its parent to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.pleaseWait.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        activity.pleaseWait.setLayoutParams(params);
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        ApiClient.count(activity.getBaseContext(),
                R.string.k2_post_top_up_ad,
                R.string.k3_click,
                activity.ad_type_tracking_string);
        activity.finish();
    }
}
