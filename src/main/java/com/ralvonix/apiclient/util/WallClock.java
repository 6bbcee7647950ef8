/*
 * Clock backed by System.currentTimeMillis; Clock.getInstance creates one when no instance is set.
 */
package com.ralvonix.apiclient.util;

public class WallClock extends Clock {
    @Override
    public long getMillis() {
        return java.lang.System.currentTimeMillis();
    }
}
