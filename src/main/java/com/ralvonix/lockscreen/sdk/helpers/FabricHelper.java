package com.ralvonix.lockscreen.sdk.helpers;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Forwards exceptions to the crash reporter only when Fabric is ready.
 */
public class FabricHelper {
    public static void safeLogException(Throwable t) {
        // When the check fails, the throwable is dropped without any report.
        if (Fabric.isInitialized()) {
            Crashlytics.logException(t);
        }
    }
}
