package com.pelsatro.client.util;

/**
 * Abstraction over System.currentTimeMillis() so the time source can be replaced.
 */
public abstract class Clock {
    /**
     * Shared across the process; not synchronized, so concurrent first calls may create separate
     * SystemClock instances.
     */
    private static Clock clock;

    public abstract long getTime();

    public static Clock getInstance() {
        if (clock == null) {
            clock = new SystemClock();
        }
        return clock;
    }

    /**
     * Set custom clock object to re-define clock behaviour.
     */
    public static void setClock(Clock clockImpl) {
        clock = clockImpl;
    }
}
