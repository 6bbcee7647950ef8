/*
 * Keeps only the native ad from the latest top-up load, in one field of the shared instance.
 * loadTopupNativeAd replaces that field and registers callbacks that count each outcome and can
 * show the ad once it arrives. showTopupNativeAd renders the ad only after the SDK reports it
 * loaded. Because the state is shared, a load from one screen discards the ad of an earlier load
 * from another.
 */
package co.miravio.ads.networks;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import co.miravio.R;
import co.miravio.events.OnAdError;
import co.miravio.events.OnAdLoadedEvent;
import co.miravio.utilities.ApiClient;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

import java.lang.ref.WeakReference;
import java.util.Optional;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton Facebook Audience Network network. It serves the native ad shown after a top-up: a
 * loaded ad is handed to the waiting screen as OnAdLoadedEvent, a failed load as OnAdError. Every
 * other location reports unavailable.
 */
public class FanNetwork extends AdNetwork {

    /**
     * One instance for the process, created lazily under double-checked locking.
     */
    private static volatile FanNetwork instance;

    /**
     * The latest requested ad, set before its load finishes. It is null until the first load.
     */
    private NativeAd topupNativeAd;

    /**
     * Passing true means the instance is always created, so get() cannot find the Optional empty.
     */
    public static FanNetwork getInstance(final Context context) {
        return getInstance(context, true).get();
    }

    public static Optional<FanNetwork> getInstance(final Context context, boolean create) {
        if (instance == null && create) {
            synchronized (FanNetwork.class) {
                if (instance == null) {
                    instance = new FanNetwork(context.getApplicationContext());
                }
            }
        }
        return Optional.ofNullable(instance);
    }

    private FanNetwork(final Context context){

    }

    @Override
    protected void loadTopupNativeAd(final FragmentActivity activity, final boolean showAfterLoading) {
        // The ad and its counters use the application context, so they do not keep the activity
        // alive.
        final Context context = activity.getApplicationContext();
        // The weak reference lets the activity be collected while the ad is loading. In that case
        // the ad is loaded but not shown.
        final WeakReference<FragmentActivity> activityRef = new WeakReference<>(activity);
        final NativeAd nativeAd = new NativeAd(context, context.getString(R.string.topup_fan_native_id));
        // Set before loading, so a newer load supersedes this one even if this one finishes later.
        topupNativeAd = nativeAd;
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                ApiClient.count(context, context.getString(R.string.k2_post_top_up_ad),
                        context.getString(R.string.k3_error),
                        context.getString(R.string.k4_fan_native),
                        Integer.toString(adError.getErrorCode()));
                // Posted even when this load has been superseded by a newer one.
                EventBus.getDefault().post(new OnAdError());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ApiClient.count(context, R.string.k2_post_top_up_ad, R.string.k3_loaded, R.string.k4_fan_native);
                final FragmentActivity target = activityRef.get();
                // The identity check keeps a late callback from an older load from showing. If
                // showAfterLoading is false, the ad stays stored for a later showAd.
                if (showAfterLoading && nativeAd == topupNativeAd && target != null) {
                    showTopupNativeAd(target);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                ApiClient.count(context, R.string.k2_post_top_up_ad, R.string.k3_click, R.string.k4_fan_native);
            }
        });
        // The request counter below is sent after loadAd is called.
        nativeAd.loadAd();
        ApiClient.count(context, R.string.k2_post_top_up_ad, R.string.k3_ad_requested, R.string.k4_fan_native);
    }

    @Override
    protected boolean showTopupNativeAd(FragmentActivity activity) {
        // Returns false without posting when there is no ad yet or its load has not finished.
        if (!isTopupNativeAdAvailable(activity)) {
            return false;
        }
        EventBus.getDefault().post(new OnAdLoadedEvent(
                NativeAdView.render(activity, topupNativeAd, NativeAdView.Type.HEIGHT_300)));
        ApiClient.count(activity, R.string.k2_post_top_up_ad, R.string.k3_view, R.string.k4_fan_native);
        return true;
    }

    @Override
    protected boolean isTopupNativeAdAvailable(Context context) {
        return topupNativeAd != null && topupNativeAd.isAdLoaded();
    }
}
