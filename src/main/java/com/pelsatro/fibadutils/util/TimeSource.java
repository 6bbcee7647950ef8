package com.pelsatro.fibadutils.util;

/**
 * The library's one source of the current time, in epoch milliseconds.
 */
public class TimeSource {

    private static final TimeSource INSTANCE = new TimeSource();

    public static TimeSource getInstance() {
        return INSTANCE;
    }

    public long currentTime() {
        return System.currentTimeMillis();
    }
}
