package co.miravio.helpers;

import android.content.Context;

import com.crash.report.CrashLogger;

import io.fabric.sdk.android.Fabric;

public class FabricHelper {

    private static final String TAG = "FabricHelper";

    /**
     * Crash reporting is optional, so failures never reach the caller; the same holds for every
     * method here.
     */
    public static void start(Context context) {
        // Any error during initialization is ignored.
        try {
            Fabric.with(context, new CrashLogger());
        } catch (Exception ignored) {
        }
    }

    public static void setUserIdentifier(String deviceId) {
        try {
            CrashLogger.setUserIdentifier(deviceId);
        } catch(Exception ignored) {
        }
    }

    public static void logToCrashlytics(String message) {
        try {
            CrashLogger.log(message);
        } catch (Exception ignored) {
        }
    }

    public static void logExceptionToCrashlytics(Throwable e) {
        try {
            CrashLogger.logException(e);
        } catch (Exception ignored) {
        }
    }
}
