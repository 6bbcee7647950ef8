/*
 * Wraps one app-wide SharedPreferences file, opened in private mode and cached in a static field
 * on first use, with typed get and put helpers. Every write goes through an Editor and apply(), so
 * in-memory values change at once while the disk write happens in the background. setInstance
 * replaces the cached instance, so every later call, from any context, uses that one instead.
 */
package co.miravio.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class SharedPrefs {

    /**
     * Shared by all callers; once it is set, the context passed to getInstance no longer matters.
     */
    private static SharedPreferences sharedPreferences;

    public static SharedPreferences getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sharedPreferences == null) {
            sharedPreferences = appContext.getSharedPreferences("co.miravio", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    /**
     * Passing null makes the next getInstance open the "co.miravio" file again.
     */
    public static void setInstance(SharedPreferences preferences) {
        sharedPreferences = preferences;
    }

    /**
     * All removals go into one Editor and one apply, so they land together; with no keys nothing
     * changes.
     */
    public static void remove(Context context, String... keys) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * With Android's editor, a null value removes the key, so a later getString returns its
     * default.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getInstance(context);
        prefs.edit().
                putString(key, value).
                apply();
    }

    /**
     * Every entry is written in a single apply, so readers never see only part of the map.
     */
    public static void putStrings(Context context, Map<String, String> map) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();

        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * A missing key reads as null.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getInstance(context);
        prefs.edit().
                putInt(key, value).
                apply();
    }

    /**
     * A missing key reads as -1, so a stored -1 can't be told apart from no value.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, -1);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences prefs = getInstance(context);
        prefs.edit().
                putLong(key, value).
                apply();
    }

    /**
     * Same -1 default as getInt.
     */
    public static long getLong(Context context, String key) {
        return getLong(context, key, -1);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getLong(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getInstance(context);
        prefs.edit().
                putBoolean(key, value).
                apply();
    }

    /**
     * A missing key reads as NaN, which is unequal even to itself, so callers need Float.isNaN to
     * test for it.
     */
    public static float getFloat(Context context, String key) {
        return getFloat(context, key, Float.NaN);
    }

    public static float getFloat(Context context, String key, float defaultValue) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getFloat(key, defaultValue);
    }

    public static void putFloat(Context context, String key, float value) {
        SharedPreferences prefs = getInstance(context);
        prefs.edit().
                putFloat(key, value).
                apply();
    }

    /**
     * A missing key reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = getInstance(context);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Removes every key present when the call starts, in one apply; the cached instance itself is
     * kept.
     */
    public static void flushAll(Context context) {
        SharedPreferences prefs = getInstance(context);
        SharedPreferences.Editor editor = prefs.edit();

        Map<String, ?> allPreferences = getInstance(context).getAll();
        Set<String> keys = allPreferences.keySet();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
