/*
 * Logs the permission results passed on by the wallet screens; nothing is granted, stored or
 * retried.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.util.Log;

import java.util.Arrays;

/**
 * Receives the wallet screens' permission results. The SDK asks for no runtime permission, so a
 * result only gets logged.
 */
public class PermissionHelper {

    private static final String TAG = PermissionHelper.class.getSimpleName();

    public static void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both arrays print in order. For example, request 3 with one granted permission logs
        // "Permission result 3: [android.permission.CAMERA] [0]", where 0 means granted.
        Log.i(TAG, "Permission result " + requestCode + ": " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
