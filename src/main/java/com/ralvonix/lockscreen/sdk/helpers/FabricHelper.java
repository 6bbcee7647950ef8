package com.ralvonix.lockscreen.sdk.helpers;

import com.crashlytics.android.a_2;

import io.fabric.sdk.android.d;

/**
 * Forwards exceptions to the crash reporter only when Fabric is ready.
 */
public class FabricHelper {
    public static void safeLogException(Throwable t) {
        // When the check fails, the throwable is dropped without any report.
        if (d.j()) {
            a_2.a(t);
        }
    }
}
