/*
 * Runs a set of string tests against device values captured in EmulatorType to flag an
 * emulator-like build. Each constant binds one EmulatorType and overrides emulatorDetected with
 * its own pattern; detect returns that type on a match and NONE otherwise, so a caller can run
 * every constant through values() and collect the hits.
 */
package com.pelsatro.client.models;

import com.ralvonix.lockscreen.sdk.utils.Strings;

public enum EmulatorDetector {
    FINGERPRINT_GENERIC(EmulatorType.FINGERPRINT) {
        @Override
        public boolean emulatorDetected() {
            return fieldStartsWith("generic");
        }
    },
    /**
     * Tests the same fingerprint value as FINGERPRINT_GENERIC, so both can fire for one build.
     */
    FINGERPRINT_X86(EmulatorType.FINGERPRINT) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("_x86");
        }
    },
    MODEL(EmulatorType.MODEL) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("vbox") || fieldContains("virtual_machine");
        }
    },
    DEVICE(EmulatorType.DEVICE) {
        @Override
        public boolean emulatorDetected() {
            return fieldStartsWith("vbox86p");
        }
    },
    PRODUCT(EmulatorType.PRODUCT) {
        @Override
        public boolean emulatorDetected() {
            // Whole-value, case-insensitive matches, so "SDK" counts but "sdk_arm" does not.
            return fieldEqualsIgnoreCase("google_sdk") ||
                    fieldEqualsIgnoreCase("sdk") ||
                    fieldEqualsIgnoreCase("sdk_x86") ||
                    fieldEqualsIgnoreCase("vbox86p");
        }
    },
    DISPLAY(EmulatorType.DISPLAY) {
        @Override
        public boolean emulatorDetected() {
            return fieldContains("romswell");
        }
    },
    SYSTEM_KERNEL(EmulatorType.KERNEL) {
        @Override
        public boolean emulatorDetected() {
            return fieldEqualsIgnoreCase("1");
        }
    },
    SYSTEM_SECURE(EmulatorType.SECURE) {
        @Override
        public boolean emulatorDetected() {
            return fieldEqualsIgnoreCase("0");
        }
    };

    private EmulatorType emulatorType;

    EmulatorDetector(EmulatorType emulatorType) {
        this.emulatorType = emulatorType;
    }

    public EmulatorType detect() {
        return emulatorDetected() ? emulatorType : EmulatorType.NONE;
    }

    protected abstract boolean emulatorDetected();

    /**
     * Case-sensitive; a value that Strings.isBlank rejects never matches.
     */
    protected boolean fieldStartsWith(String matchString) {
        String field = this.emulatorType.getValue();
        return Strings.isBlank(field) ? false : field.startsWith(matchString);
    }

    protected boolean fieldContains(String matchString) {
        String field = this.emulatorType.getValue();
        return Strings.isBlank(field) ? false : field.contains(matchString);
    }

    /**
     * Unlike the two helpers above, a blank value is compared as is, and a null value matches only
     * a null pattern, which no constant passes.
     */
    protected boolean fieldEqualsIgnoreCase(String matchString) {
        String field = this.emulatorType.getValue();
        return field == null ? matchString == null : field.equalsIgnoreCase(matchString);
    }
}
