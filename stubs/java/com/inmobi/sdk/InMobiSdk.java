/*
 * Stand-in for com.inmobi.sdk.InMobiSdk of the InMobi SDK, which no registry serves. Only the
 * members this project calls; there is no ad server to set up, so they do nothing.
 */
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
    }

    public static void setLanguage(String language) {
    }

    public static void setLocation(Location location) {
    }
}
