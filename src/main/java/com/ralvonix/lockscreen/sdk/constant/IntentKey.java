/*
 * String keys for intent extras, kept as constants so that senders and receivers of an intent use
 * the same names.
 */
package com.ralvonix.lockscreen.sdk.constant;

public class IntentKey {
  public static final String WARM_CACHE_NOW = "WARM_CACHE_NOW";
  public static final String DEBUG_MODE = "DEBUG_MODE";
  public static final String DEMO_PLACEHOLDER_AD = "DEMO_PLACEHOLDER_AD";
}
