/*
 * Shows a post-top-up AdMob ad, either a native express view or a banner, chosen by the experiment
 * variant from AdController; the unused view is hidden. A shared AdMobTopupAdListener handles the
 * load result and sets adResponseReceived, which canQuit reports. ad_type_tracking_string picks
 * the label that the listener's counts carry.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.utilities.AdController;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

public class AdMobTopupAdActivity extends TopupAdActivity {

    @Bind(R.id.native_ad_view)
    NativeExpressAdView nativeView;

    @Bind(R.id.banner_ad_view)
    AdView bannerView;

    /**
     * Set by AdMobTopupAdListener when an ad loads or fails. It is package-visible so the listener
     * can write it.
     */
    boolean adResponseReceived;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admob_topup_ad);

        // Binding must follow setContentView so the ad views exist to be found.
        ButterKnife.bind(this);

        adResponseReceived = false;

        AdMobTopupAdListener adMobTopupAdListener = new AdMobTopupAdListener(this);

        // Variant 2 selects the native view; every other value falls to the banner.
        if (AdController.getPostRechargeAdExperimentVariant(this) == 2) {
            nativeView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.GONE);
            nativeView.setAdListener(adMobTopupAdListener);

            AdRequest nativeRequest = new AdRequest.Builder().build();
            nativeView.loadAd(nativeRequest);
            ad_type_tracking_string = R.string.k4_admob_native;
        } else {
            bannerView.setVisibility(View.VISIBLE);
            nativeView.setVisibility(View.GONE);

            bannerView.setAdListener(adMobTopupAdListener);

            AdRequest bannerRequest = new AdRequest.Builder().build();
            bannerView.loadAd(bannerRequest);
            ad_type_tracking_string = R.string.k4_admob_banner;
        }
    }

    /**
     * Returns false until either load callback has fired, so the screen can't be left while an ad
     * is still pending.
     */
    @Override
    public boolean canQuit() {
        return adResponseReceived;
    }
}
