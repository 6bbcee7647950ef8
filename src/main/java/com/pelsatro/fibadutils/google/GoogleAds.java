package com.pelsatro.fibadutils.google;

import android.content.Context;

import com.pelsatro.fibadutils.AdPriority;
import com.pelsatro.fibadutils.AdUnitData;

/**
 * Google ads of an ad unit: the unit id travels in the AdUnitData title.
 */
public class GoogleAds {

    private static final String NETWORK = "google";

    public static void setAdPriority(Context context, AdUnitData adUnitData, int priority) {
        AdPriority.set(context, NETWORK, adUnitData.getTitle(), priority);
    }
}
