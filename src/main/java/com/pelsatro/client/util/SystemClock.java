/*
 * Clock implementation that returns System.currentTimeMillis, milliseconds since the epoch.
 */
package com.pelsatro.client.util;

public class SystemClock extends Clock{

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
