/*
 * Thin accessors over PreferenceHelper for the login flag, session token, user id and host app id.
 * Nothing is cached, so each call reads the preferences afresh.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;

import com.ralvonix.ewallet.sdk.util.PreferenceHelper;

/**
 * The signed-in wallet user: login flag, session token and user id, and the host app the SDK runs
 * in. Every value lives under one key in the SDK's preferences, whoever writes or reads it.
 */
public class AppInfo {

    /**
     * Package-visible because AccountHelper.markLoggedIn writes it; this class only reads it.
     */
    static final String LOGGED_IN = "com.ralvonix.ewallet.sdk.LOGGED_IN";
    private static final String SESSION_TOKEN = "com.ralvonix.ewallet.sdk.SESSION_TOKEN";
    private static final String USER_ID = "com.ralvonix.ewallet.sdk.USER_ID";
    /**
     * Written by WalletSDK.initialize.
     */
    private static final String HOST_APP_ID = "com.ralvonix.ewallet.sdk.HOST_APP_ID";

    public static boolean isLoggedIn(Context context) {
        // False when the flag was never written.
        return PreferenceHelper.getPreferences(context).getBoolean(LOGGED_IN, false);
    }

    public static String getSessionToken(Context context) {
        return PreferenceHelper.getString(context, SESSION_TOKEN);
    }

    public static void setSessionToken(Context context, String sessionToken) {
        PreferenceHelper.putString(context, SESSION_TOKEN, sessionToken);
    }

    public static String getUserId(Context context) {
        return PreferenceHelper.getString(context, USER_ID);
    }

    public static void setUserId(Context context, String userId) {
        PreferenceHelper.putString(context, USER_ID, userId);
    }

    /**
     * The host app id saved by WalletSDK.initialize, or the app's package name before that.
     */
    public static String getSourceApp(Context context) {
        String hostAppId = PreferenceHelper.getString(context, HOST_APP_ID);
        // Falls back only on null; a stored empty string is returned as it is.
        return hostAppId != null ? hostAppId : context.getPackageName();
    }
}
