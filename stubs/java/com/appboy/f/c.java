/*
 * Stand-in for com.appboy.f.c (an obfuscated name), the logger of the Appboy SDK, which no
 * registry serves. Only the members the vendored bo.app classes call: a tag for a class, and a
 * warning with its exception, written to the Android log.
 */
package com.appboy.f;

import android.util.Log;

public final class c {

    private c() {
    }

    public static String a(Class<?> type) {
        return type.getSimpleName();
    }

    public static void c(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
