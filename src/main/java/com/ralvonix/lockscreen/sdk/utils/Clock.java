/*
 * Replaceable singleton time source. getInstance creates a SystemClock on first use unless
 * setClock has already installed another Clock.
 */
package com.ralvonix.lockscreen.sdk.utils;

/**
 * Class to provide the current Time.
 *
 */
public abstract class Clock {

	private static Clock clock;

	public static Clock getInstance() {
		if (null == clock) {
			clock = new SystemClock();
		}
		return clock;
	}

	public static void setClock(Clock clock) {
		Clock.clock = clock;
	}

	public abstract long getTime();
}
