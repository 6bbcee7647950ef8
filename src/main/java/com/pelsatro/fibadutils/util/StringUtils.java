package com.pelsatro.fibadutils.util;

public class StringUtils {

    /**
     * True for null and for the empty string; whitespace counts as content.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
