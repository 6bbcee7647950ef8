package com.ralvonix.lockscreen.sdk.utils;

/**
 * System Clock to provide the current Time
 *
 */
public class SystemClock  extends Clock {

	@Override
	public long getTime() {
		// Wall-clock milliseconds; they jump if the user changes the device time.
		return System.currentTimeMillis();
	}
}
