package com.ralvonix.lockscreen.sdk.utils;

public class Strings {

    /***
     *
     * @param candidateString
     * @return true if argument is blank
     */
    public static boolean isBlank(String candidateString) {
        // Whitespace-only strings count as blank, as do null and empty.
        return ((null == candidateString) || "".equals(candidateString.trim()));
    }

    /***
     *
     * @param candidateString
     * @param defaultString
     * @return candidateString if it's not blank, else defaultString
     */
    public static String toDefault(String candidateString, String defaultString) {
        // Example: toDefault("  ", "x") returns "x".
        return !isBlank(candidateString) ? candidateString : defaultString;
    }
}
