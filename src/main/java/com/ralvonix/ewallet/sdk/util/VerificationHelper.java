/*
 * Gathers device and SIM details from the system and runs the confirmation flow. startVerification
 * starts a plain thread that asks Play services for the advertising id, which blocks, then posts
 * the id (or null) with the code back to the activity's UI thread. The SIM getters share
 * getTelephonyManager, which returns null unless READ_PHONE_STATE is granted, so they answer null
 * instead of throwing. getNetworkName skips that check and asks the system service directly.
 * ApiClientProvider also uses getDeviceId when it builds the client.
 */
package com.ralvonix.ewallet.sdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Device details sent with the confirmation code. startVerification looks up the device's
 * advertising id off the main thread and hands it back, with the code, on the UI thread.
 */
public class VerificationHelper {

    private static final String TAG = VerificationHelper.class.getSimpleName();

    public interface VerificationListener {
        /**
         * token is the advertising id, and is null when it could not be read.
         */
        void onVerified(String token, String code);
    }

    public static void startVerification(Activity activity, String code, VerificationListener listener) {
        // Starts a new thread on every call, and the activity stays referenced until the id lookup
        // ends.
        new Thread(new VerificationRunnable(activity, code, listener)).start();
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        // Reads the ANDROID_ID setting on each call, with no caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Null without READ_PHONE_STATE, or where the system no longer gives it to apps.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getSimSerial(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        try {
            // If the system still throws after the permission check, the catch turns that into
            // null.
            return telephonyManager == null ? null : telephonyManager.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Null without READ_PHONE_STATE, or where the system no longer gives it to apps.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public static String getImsi(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        try {
            return telephonyManager == null ? null : telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getNetworkName(Context context) {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null only when the telephony service is missing; the name itself can be empty.
        return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        // Checking the permission up front lets the callers skip system calls that would otherwise
        // throw.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static class VerificationRunnable implements Runnable {
        private final Activity activity;
        private final String code;
        private final VerificationListener listener;

        VerificationRunnable(Activity activity, String code, VerificationListener listener) {
            this.activity = activity;
            this.code = code;
            this.listener = listener;
        }

        @Override
        public void run() {
            String token = null;
            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which is
                // why it runs on this thread.
                token = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
            } catch (Exception e) {
                // Without Play services the code is confirmed without the id.
                Log.w(TAG, "No advertising id: " + e);
            }
            // The listener runs on the activity's UI thread whether or not an id was found.
            activity.runOnUiThread(new VerifiedRunnable(listener, token, code));
        }
    }

    private static class VerifiedRunnable implements Runnable {
        private final VerificationListener listener;
        private final String token;
        private final String code;

        VerifiedRunnable(VerificationListener listener, String token, String code) {
            this.listener = listener;
            this.token = token;
            this.code = code;
        }

        @Override
        public void run() {
            // The code comes back unchanged, alongside whatever id was found.
            listener.onVerified(token, code);
        }
    }
}
