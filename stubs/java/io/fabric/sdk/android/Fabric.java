/*
 * Stand-in for io.fabric.sdk.android.Fabric of the Fabric SDK, which no registry serves. Only the
 * members this project calls: with() marks Fabric as started so that isInitialized() tells the
 * crash reporting helpers that they may report.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static volatile Fabric singleton;

    private Fabric() {
    }

    /**
     * Kits are ignored here, whereas Fabric starts each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            synchronized (Fabric.class) {
                if (singleton == null) {
                    singleton = new Fabric();
                }
            }
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }
}
