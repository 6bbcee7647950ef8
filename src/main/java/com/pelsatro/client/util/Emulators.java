/*
 * Calls detect on each EmulatorDetector constant in declaration order and returns the first result
 * other than EmulatorType.NONE, or NONE when no detector reports anything else.
 */
package com.pelsatro.client.util;

import com.pelsatro.client.models.EmulatorDetector;
import com.pelsatro.client.models.EmulatorType;

public class Emulators {

    public static EmulatorType getEmulatorType() {
        for (final EmulatorDetector detector : EmulatorDetector.values()) {
            final EmulatorType type = detector.detect();
            if (type != EmulatorType.NONE) {
                return type;
            }
        }
        return EmulatorType.NONE;
    }
}
