/*
 * Static helpers that read and write typed values in one private preferences file. The
 * SharedPreferences object is cached in a static field on first use. Every write uses apply, so
 * the value is visible in memory at once and is saved to disk asynchronously.
 */
package com.ralvonix.lockscreen.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

	public static final String LOCK_SCREEN_PREFERENCES = "com.ralvonix.lockscreen.sdk";

	private static SharedPreferences sharedPreferences;

	/**
	 * The first caller's context opens the file. Later calls ignore their context and return the
	 * cached instance.
	 */
	public static SharedPreferences getInstance(Context context) {
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(LOCK_SCREEN_PREFERENCES, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public static String getString(Context context, String key) {
		SharedPreferences preferences = getInstance(context);
		// Returns null when the key is absent.
		return preferences.getString(key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences preferences = getInstance(context);
		return preferences.getString(key, defaultValue);
	}

	public static long getLong(Context context, String key) {
		SharedPreferences preferences = getInstance(context);
		// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
		// key.
		return preferences.getLong(key, -1);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences preferences = getInstance(context);
		preferences.edit().putLong(key, value).apply();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences preferences = getInstance(context);
		return preferences.getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences preferences = getInstance(context);
		preferences.edit().putInt(key, value).apply();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = getInstance(context);
		return preferences.getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences preferences = getInstance(context);
		preferences.edit().putBoolean(key, value).apply();
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences preferences = getInstance(context);
		preferences.edit().putString(key, value).apply();
	}
}
