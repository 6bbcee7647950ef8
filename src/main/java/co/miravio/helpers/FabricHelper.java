/*
 * Thin wrappers around Fabric and Crashlytics, each of which discards any Exception so that
 * crash-reporting failures never reach the caller; start registers the Crashlytics kit with
 * Fabric.
 */
package co.miravio.helpers;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class FabricHelper {

    private static final String TAG = "FabricHelper";

    public static void start(Context context) {
        // Any error during initialization is ignored.
        try {
            Fabric.with(context, new Crashlytics());
        } catch (Exception ignored) {
        }
    }

    /**
     * Tags later Crashlytics reports with the given identifier.
     */
    public static void setUserIdentifier(String deviceId) {
        try {
            Crashlytics.setUserIdentifier(deviceId);
        } catch(Exception ignored) {
        }
    }

    public static void setUserPhoneNumber(String phoneNumber) {
        try {
            // Stored as a Crashlytics custom key named phone_number and attached to later reports.
            Crashlytics.setString("phone_number", phoneNumber);
        } catch (Exception ignored) {
        }
    }

    public static void logToCrashlytics(String message) {
        try {
            Crashlytics.log(message);
        } catch (Exception ignored) {
        }
    }

    public static void logExceptionToCrashlytics(Throwable e) {
        try {
            Crashlytics.logException(e);
        } catch (Exception ignored) {
        }
    }
}
