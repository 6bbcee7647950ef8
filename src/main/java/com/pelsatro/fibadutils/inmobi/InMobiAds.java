package com.pelsatro.fibadutils.inmobi;

import android.content.Context;

import com.pelsatro.fibadutils.AdPriority;
import com.pelsatro.fibadutils.AdUnitData;

/**
 * InMobi ads of an ad unit: the placement id travels in the AdUnitData timestamp.
 */
public class InMobiAds {

    private static final String NETWORK = "inmobi";

    public static void setAdPriority(Context context, AdUnitData adUnitData, int priority) {
        AdPriority.set(context, NETWORK, String.valueOf(adUnitData.getTimestamp()), priority);
    }
}
