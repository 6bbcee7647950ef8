package com.ralvonix.apiclient.util;

/*
 * Source of the current time in milliseconds.
 */
public abstract class Clock {
    /**
     * Lazily creates a WallClock; the check is not synchronized, so two threads may each create
     * one.
     */
    public static Clock getInstance() {
        if(instance == null) {
            instance = new WallClock();
        }
        return instance;
    }

    public abstract long getMillis();

    private static Clock instance;
}
