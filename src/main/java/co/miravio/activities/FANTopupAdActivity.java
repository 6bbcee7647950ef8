/*
 * Shows a post-top-up Facebook Audience Network ad, native or a 320x50 banner, chosen by
 * experiment variant, and acts as its own ad listener. Load and error both reveal the continue
 * button and set adResponseReceived, which canQuit returns. A click is counted and closes the
 * screen. The banner is placed in adContainer before it loads, while the native ad is rendered
 * into it only once loaded.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.utilities.AdController;
import co.miravio.utilities.ApiClient;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

public class FANTopupAdActivity extends TopupAdActivity implements AdListener {

    @Bind(R.id.ad_container)
    FrameLayout adContainer;

    private NativeAd nativeAd;
    /**
     * Set only in the banner branch.
     */
    AdView fanAdView;

    private boolean adResponseReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fan_topup_ad);

        ButterKnife.bind(this);

        adResponseReceived = false;

        // Variant 5 selects native; any other value selects the banner. onAdLoaded reads the
        // variant again, so both reads must agree for the native view to appear.
        if (AdController.getPostRechargeAdExperimentVariant(this) == 5) {
            nativeAd = new NativeAd(this, getString(R.string.topup_fan_native_id));
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
            ad_type_tracking_string = R.string.k4_fan_native;
        } else {
            ad_type_tracking_string = R.string.k4_fan_banner;
            fanAdView = new AdView(this, getString(R.string.topup_fan_banner_id), AdSize.BANNER_320_50);
            fanAdView.setAdListener(this);

            // The banner sits in the container before loading, so it shows in place once filled.
            adContainer.addView(fanAdView);

            fanAdView.loadAd();
        }
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // Unlike the AdMob error count, this one also passes the SDK's error message after the
        // code.
        ApiClient.count(getBaseContext(),
                getString(R.string.k2_post_top_up_ad),
                getString(R.string.k3_error),
                getString(ad_type_tracking_string),
                Integer.toString(adError.getErrorCode()),
                adError.getErrorMessage());

        continueButton.setVisibility(View.VISIBLE);

        adResponseReceived = true;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        ApiClient.count(getBaseContext(),
                R.string.k2_post_top_up_ad,
                R.string.k3_view,
                ad_type_tracking_string);

        // Only the native ad still needs a view here. It is rendered from the 300-high template
        // and added to the container that the banner branch would otherwise use.
        if (AdController.getPostRechargeAdExperimentVariant(this) == 5) {
            View adView = NativeAdView.render(this, nativeAd, NativeAdView.Type.HEIGHT_300);
            adContainer.addView(adView);
        }

        continueButton.setVisibility(View.VISIBLE);

        adResponseReceived = true;
    }

    @Override
    public void onAdClicked(Ad ad) {

        ApiClient.count(getBaseContext(),
                R.string.k2_post_top_up_ad,
                R.string.k3_click,
                ad_type_tracking_string);

        // Counting happens before finish, so the click is recorded even as the screen closes.
        finish();
    }

    @Override
    public boolean canQuit() {
        return adResponseReceived;
    }
}
