/*
 * Reads and writes strings in one private SharedPreferences file named after the SDK package, and
 * looks the file up through the context on every call.
 */
package com.ralvonix.ewallet.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file, shared by all its helpers so that a value written under a key is
 * read back under the same key.
 */
public class PreferenceHelper {

    private static final String PREFERENCES_NAME = "com.ralvonix.ewallet.sdk";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a getString straight afterwards already sees
        // the new value. Putting null removes the key.
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }
}
