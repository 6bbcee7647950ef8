package com.pelsatro.fibadutils;

import android.content.Context;

/**
 * Loads one ad for an ad unit outside any pool.
 */
public class NativeAdLoader {

    public static void loadAd(Context context, AdUnitData adUnitData, NativeAdListener listener) {
        AdFetcher.fetch(context, adUnitData, listener);
    }
}
