/*
 * Holds a shared time constant: one day, 24 × 60 × 60 = 86400 seconds.
 */
package com.ralvonix.lockscreen.sdk.constant;

public class TimeLimits {
  public static final long ONE_DAY_IN_SECONDS = 86400L;
}
