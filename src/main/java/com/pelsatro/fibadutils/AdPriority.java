package com.pelsatro.fibadutils;

import android.content.Context;

/**
 * Stores the priority an app gives an ad network for one of its ad units.
 */
public class AdPriority {

    private static final String PREFERENCES = "com.pelsatro.fibadutils";

    public static void set(Context context, String network, String adUnitId, int priority) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(network + "_priority_" + adUnitId, priority)
                .apply();
    }
}
