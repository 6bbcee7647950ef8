package com.pelsatro.fibadutils.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.pelsatro.fibadutils.AdLoadListener;
import com.pelsatro.fibadutils.AdPriority;
import com.pelsatro.fibadutils.AdUnitData;

/**
 * Audience Network ads of an ad unit: the placement id travels in the AdUnitData icon URL.
 */
public class FacebookAds {

    public static final String NETWORK = "facebook";

    public static void setAdPriority(Context context, AdUnitData adUnitData, int priority) {
        AdPriority.set(context, NETWORK, adUnitData.getIconUrl(), priority);
    }

    /**
     * Requests one native ad for the placement; the listener hears the answer on the main thread.
     */
    public static void load(final Context context, String placementId, final AdLoadListener listener) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onFailedToLoadAd(adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(new FibFacebookNativeAd(context, nativeAd));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
