package com.pelsatro.fibadutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.pelsatro.fibadutils.facebook.FacebookAds;

/**
 * Requests one ad for an ad unit from the network the unit names. Audience Network is the one
 * network this library loads native ads from; its placement id travels in the icon URL.
 */
public class AdFetcher {

    /**
     * Reported when the ad unit names no network the library can load from.
     */
    public static final int ERROR_NO_AD_NETWORK = -1;

    public static void fetch(Context context, AdUnitData adUnitData, final AdLoadListener listener) {
        if (adUnitData.hasIconUrl()) {
            FacebookAds.load(context, adUnitData.getIconUrl(), listener);
        } else {
            // Answered later on the main thread, like a network's answer.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailedToLoadAd(ERROR_NO_AD_NETWORK);
                }
            });
        }
    }
}
