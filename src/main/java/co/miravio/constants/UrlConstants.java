/*
 * Holds the fixed list of URL scheme prefixes that the browser treats as its own.
 */
package co.miravio.constants;

import java.util.Arrays;
import java.util.List;

/**
 * URL schemes the browser handles itself; pages under them are not network pages and are kept out
 * of history and bookmarks.
 */
public class UrlConstants {

    /**
     * Arrays.asList gives a fixed-size list, and callers get this same instance, so adding to it
     * or removing from it throws.
     */
    private static final List<String> SPECIAL_URL_PREFIXES = Arrays.asList(
            "about:",
            "file:",
            "data:",
            "javascript:",
            "content:",
            "chrome:");

    public static List<String> getSpecialUrlPrefixes() {
        return SPECIAL_URL_PREFIXES;
    }
}
