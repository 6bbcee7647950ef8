/*
 * Adds nothing to StringUtils, and its private constructor stops it from being created or
 * extended.
 */
package com.ralvonix.ewallet.sdk.util;

/**
 * Second name under which some wallet classes call StringUtils.
 */
public final class StringHelper extends StringUtils {

    private StringHelper() {
    }
}
