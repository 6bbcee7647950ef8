/*
 * Null-safe emptiness checks: isEmpty counts null and zero length as empty, isNullOrEmpty just
 * delegates to it, and isBlank also counts whitespace-only text.
 */
package com.ralvonix.apiclient.util;

/**
 * Null-safe string checks used by the api client and its host app.
 */
public class Strings {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /**
     * True for null, "" and whitespace-only strings.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
