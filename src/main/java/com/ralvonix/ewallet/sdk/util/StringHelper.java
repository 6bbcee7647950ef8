package com.ralvonix.ewallet.sdk.util;

/**
 * Second name under which some wallet classes call StringUtils2.
 */
public final class StringHelper extends StringUtils2 {

    private StringHelper() {
    }
}
