/*
 * Puts an ad SDK behind the AdNetwork placements: boosted video, support video, banner,
 * left-drawer banner, page-load interstitial, top-up native and page-load native. Each placement
 * is tied to a zone id string and a placement type ("nativeAd", "mid" or "banner"). The same pair
 * is used both to check readiness with isAdReady2 and to display the ad, either by starting the
 * DisplayAds activity or by drawing into a container view with displayCustomView. The show methods
 * record a request through ApiClient.count and display without checking readiness. The load
 * methods record a request, check readiness, then record ready or not ready. setup must run before
 * any readiness check or load method.
 */
package co.miravio.ads.networks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import co.miravio.R;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.AlbeRenNativeAdDialog;
import co.miravio.utilities.ApiClient;

import alberen.sdk.DisplayAds;
import alberen.sdk.AlberenAdSDK;
import alberen.sdk.SdkConfig;

/**
 * Class used for integrating the seventy nine network
 * Implementing the {@link co.miravio.ads.networks.AdNetwork}
 */

public class AlbeRenNetwork extends AdNetwork {

    /**
     * Request code for the boosted video launch; the result returns to the launching activity's
     * onActivityResult under this code.
     */
    public static final int BOOSTED_VIDEO_WATCHED = 444;

    private static AlbeRenNetwork instance;

    /**
     * Lazily builds one shared instance; later calls return that same object whatever context they
     * pass.
     */
    public static AlbeRenNetwork getInstance(Context context){
        if(null == instance){
            instance = new AlbeRenNetwork(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The context argument is not used, and construction does no work.
     */
    public AlbeRenNetwork(Context context){
    }

    /**
     * Null until setup runs; every is...Available and load method dereferences it, so those calls
     * need setup first.
     */
    private AlberenAdSDK alberenAdSDK;

    //======================================================================================================///
    //==========================
    //==========================  AD NETWORK METHODS FUNCTIONS
    //==========================
    //======================================================================================================///

    @Override
    public void setup(FragmentActivity activity) {
        Context context = activity.getApplicationContext();
        // The publisher id and application context are written to SdkConfig before init2 is
        // called.
        setAlbeRenConstants(context, activity.getString(R.string.seventy_nine_app_id));
        alberenAdSDK = new AlberenAdSDK();
        alberenAdSDK.init2(context);

    }
    /**
     * Sets variables on the SDK to relate it to the app and the app id
     */
    private static void setAlbeRenConstants(Context context, String appId) {
        // These are static fields on SdkConfig, so the values are shared process-wide and the last
        // call wins.
        SdkConfig.publisherId = appId;

        //context of the app
        SdkConfig.context = context;
    }

    @Override
    protected boolean showBoostedAd(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_boosted_video, R.string.k4_ad_requested);

        Intent intent = new Intent();
        intent.setClass(activity, DisplayAds.class);
        intent.putExtra("zoneId", "20372");
        intent.putExtra("adLocation", "nativeAd");
        // Launched for result under BOOSTED_VIDEO_WATCHED, unlike the plain startActivity
        // launches, so the activity gets a callback when DisplayAds finishes.
        activity.startActivityForResult(intent, BOOSTED_VIDEO_WATCHED);

        return true; // because its fire and forget, we cant know if we got it or not
    }

    @Override
    protected boolean showSupportZenVideo(FragmentActivity activity) {
            // Returns true without checking readiness; the readiness-checked path is
            // loadSupportZenVideoAd.
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_support_zen_video, R.string.k4_ad_requested);
            Intent intent = new Intent();
            intent.setClass(activity, DisplayAds.class);
            intent.putExtra("zoneId", "20420");
            intent.putExtra("adLocation", "nativeAd");
            activity.startActivity(intent);
            return true;
    }

    @Override
    protected boolean showBannerAd(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_banner_ad, R.string.k4_ad_requested);
        // The banner container must be a LinearLayout in the activity's current layout, or the
        // cast throws.
        new DisplayAds().displayCustomView(activity, (LinearLayout) activity.findViewById(R.id.banner_ad_container), "banner", "20298");
        return true;
    }

    @Override
    protected boolean showLeftDrawerAd(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_left_drawer_banner_ad, R.string.k4_ad_requested);
        // Draws into left_drawer_ad_container, while loadLeftDrawerAd uses
        // left_drawer_programmatic_ad_container.
        new DisplayAds().displayCustomView(activity, (LinearLayout) activity.findViewById(R.id.left_drawer_ad_container), "banner", "20418");
        return true;
    }

    @Override
    protected boolean showPageLoadInterstitial(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_interstitial_ad, R.string.k4_ad_requested);
        Intent intent = new Intent();
        intent.setClass(activity, DisplayAds.class);
        intent.putExtra("zoneId", "20370");
        // "mid" is the placement type for this zone, the same value that
        // isPageLoadInterstitialAdAvailable checks.
        intent.putExtra("adLocation", "mid");
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected boolean showTopupNativeAd(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_topup_native_ad, R.string.k4_ad_requested);
        // Here the container is cast to FrameLayout, unlike the LinearLayout banner containers.
        new DisplayAds().displayCustomView(activity, (FrameLayout) activity.findViewById(R.id.ad_container), "nativeAd", "20300");
        return true;
    }

    @Override
    protected boolean showPageLoadNativeAd(FragmentActivity activity) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_native_ad, R.string.k4_ad_requested);
        AlbeRenNativeAdDialog albeRenNativeAdDialog = AlbeRenNativeAdDialog.newInstance();
        // An empty vertical layout is handed to the dialog, and displayCustomView fills it after
        // showDialog has been called.
        LinearLayout adView = new LinearLayout(activity);
        adView.setOrientation(LinearLayout.VERTICAL);
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        albeRenNativeAdDialog.setAdView(adView);
        // All three callbacks are empty, so the dialog's events trigger nothing here.
        albeRenNativeAdDialog.setDialogListener(new AlbeRenNativeAdDialog.AlbeRenNativeAdDialogListener() {
            @Override
            public void onDialogShown() {
            }

            @Override
            public void onDialogDismissed() {
            }

            @Override
            public void onDialogCancel() {
            }
        });
        DialogManager.showDialog(activity, albeRenNativeAdDialog);
        new DisplayAds().displayCustomView(activity, adView, "nativeAd", "20422");
        return true;
    }

    @Override
    protected boolean isBoostedAdAvailable(Context context) {
        // isAdReady2 takes the zone id, a context, an empty string and the placement type; each
        // check here must use the same pair as its show and load methods.
        return alberenAdSDK.isAdReady2("20372", context, "", "nativeAd");
    }

    @Override
    protected boolean isSupportZenVideoAdAvailable(Context context) {
        return alberenAdSDK.isAdReady2("20420", context, "", "nativeAd");
    }

    @Override
    protected boolean isPageLoadNativeAdAvailable(Context context) {
        return alberenAdSDK.isAdReady2("20422", context, "", "nativeAd");
    }

    @Override
    protected boolean isTopupNativeAdAvailable(Context context) {
        return alberenAdSDK.isAdReady2("20300", context, "", "nativeAd");
    }

    @Override
    protected boolean isPageLoadInterstitialAdAvailable(Context context) {
        return alberenAdSDK.isAdReady2("20370", context, "", "mid");
    }

    @Override
    protected boolean isLeftDrawerAdAvailable(Context context) {
        return alberenAdSDK.isAdReady2( "20418", context , "" , "banner");
    }

    @Override
    protected boolean isBannerAvailable(Context context) {
        return alberenAdSDK.isAdReady2("20298", context , "" , "banner");
    }

    @Override
    protected void loadBoostedVideoAd(FragmentActivity activity, boolean refreshIfNeeded) {
        // A request is counted before the readiness check, then exactly one ready or not-ready
        // event follows.
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_boosted_video, R.string.k4_ad_requested);
        if(alberenAdSDK.isAdReady2("20372", activity, "", "nativeAd")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_boosted_video, R.string.k4_ad_ready);
            Intent intent = new Intent();
            intent.setClass(activity, DisplayAds.class);
            intent.putExtra("zoneId", "20372");
            intent.putExtra("adLocation", "nativeAd");
            activity.startActivityForResult(intent, BOOSTED_VIDEO_WATCHED);
        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_boosted_video, R.string.k4_ad_not_ready);
        }
    }

    @Override
    protected void loadSupportZenVideoAd(FragmentActivity activity, boolean refreshIfNeeded) {
        // Only this loader reads refreshIfNeeded; with false it does nothing, not even counting.
        // The other loaders ignore the flag.
        if (refreshIfNeeded) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_support_zen_video, R.string.k4_ad_requested);
            if(alberenAdSDK.isAdReady2("20420", activity, "", "nativeAd")) {
                ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_support_zen_video, R.string.k4_ad_ready);
                Intent intent = new Intent();
                intent.setClass(activity, DisplayAds.class);
                intent.putExtra("zoneId", "20420");
                intent.putExtra("adLocation", "nativeAd");
                activity.startActivity(intent);
            }else{
                ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_support_zen_video, R.string.k4_ad_not_ready);
            }
        }
    }

    @Override
    protected void loadPageLoadNativeAd(FragmentActivity activity, boolean refreshIfNeeded) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_native_ad, R.string.k4_ad_requested);

        // Same dialog setup as showPageLoadNativeAd, but it runs only once the zone reports ready;
        // otherwise nothing is shown.
        if(alberenAdSDK.isAdReady2("20422", activity, "", "nativeAd")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_native_ad, R.string.k4_ad_ready);
            AlbeRenNativeAdDialog albeRenNativeAdDialog = AlbeRenNativeAdDialog.newInstance();
            LinearLayout adView = new LinearLayout(activity);
            adView.setOrientation(LinearLayout.VERTICAL);
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            albeRenNativeAdDialog.setAdView(adView);
            albeRenNativeAdDialog.setDialogListener(new AlbeRenNativeAdDialog.AlbeRenNativeAdDialogListener() {
                @Override
                public void onDialogShown() {
                }

                @Override
                public void onDialogDismissed() {
                }

                @Override
                public void onDialogCancel() {
                }
            });
            DialogManager.showDialog(activity, albeRenNativeAdDialog);
            new DisplayAds().displayCustomView(activity, adView, "nativeAd", "20422");

        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_native_ad, R.string.k4_ad_not_ready);
        }
    }

    @Override
    protected void loadLeftDrawerAd(FragmentActivity activity, boolean refreshIfNeeded) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_left_drawer_banner_ad, R.string.k4_ad_requested);
        if(alberenAdSDK.isAdReady2( "20418", activity , "" , "banner")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_left_drawer_banner_ad, R.string.k4_ad_ready);
            // This container is made visible only when an ad is ready; on the not-ready path its
            // visibility is left as it was.
            LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.left_drawer_programmatic_ad_container);
            new DisplayAds().displayCustomView(activity, linearLayout, "banner", "20418");
            linearLayout.setVisibility(View.VISIBLE);
        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_left_drawer_banner_ad, R.string.k4_ad_not_ready);
        }
    }

    @Override
    protected void loadBannerAd(FragmentActivity activity, boolean refreshIfNeeded) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_banner_ad, R.string.k4_ad_requested);
        // Same zone and container as showBannerAd, but drawn only when the zone reports ready.
        if(alberenAdSDK.isAdReady2("20298", activity , "" , "banner")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_banner_ad, R.string.k4_ad_ready);
            new DisplayAds().displayCustomView(activity, (LinearLayout) activity.findViewById(R.id.banner_ad_container), "banner", "20298");
        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_banner_ad, R.string.k4_ad_not_ready);
        }
    }

    @Override
    protected void loadPageLoadInterstitialAd(FragmentActivity activity, boolean refreshIfNeeded) {
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_interstitial_ad, R.string.k4_ad_requested);
        // Same zone, placement type and DisplayAds launch as showPageLoadInterstitial, gated on
        // readiness.
        if(alberenAdSDK.isAdReady2("20370", activity, "", "mid")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_interstitial_ad, R.string.k4_ad_ready);
            Intent intent = new Intent();
            intent.setClass(activity, DisplayAds.class);
            intent.putExtra("zoneId", "20370");
            intent.putExtra("adLocation", "mid");
            activity.startActivity(intent);
        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_page_load_interstitial_ad, R.string.k4_ad_not_ready);
        }
    }

    @Override
    protected void loadTopupNativeAd(FragmentActivity activity, boolean refreshIfNeeded) { // 20300
        ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_topup_native_ad, R.string.k4_ad_requested);
        // Same zone and FrameLayout container as showTopupNativeAd, drawn only when ready.
        if(alberenAdSDK.isAdReady2("20300", activity, "", "nativeAd")) {
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_topup_native_ad, R.string.k4_ad_ready);
            new DisplayAds().displayCustomView(activity, (FrameLayout) activity.findViewById(R.id.ad_container), "nativeAd", "20300");
        }else{
            ApiClient.count(activity, R.string.k2_seventy_nine, R.string.k3_topup_native_ad, R.string.k4_ad_not_ready);
        }
    }

}
