/*
 * Runs string tests over DeviceProperty values, with each constant overriding isEmulator for one
 * property. getDetectedProperty returns that constant's property when its test matches and NONE
 * otherwise, so looping over values() yields every property that matched.
 */
package com.ralvonix.apiclient.models;

import com.ralvonix.apiclient.util.Strings;

public enum EmulatorCheck {
    FINGERPRINT_GENERIC(DeviceProperty.FINGERPRINT) {
        @Override
        public boolean isEmulator() {
            return propertyStartsWith("generic");
        }
    },
    FINGERPRINT_X86(DeviceProperty.FINGERPRINT) {
        @Override
        public boolean isEmulator() {
            return propertyContains("_x86");
        }
    },
    MODEL(DeviceProperty.MODEL) {
        @Override
        public boolean isEmulator() {
            return propertyContains("vbox") || propertyContains("virtual_machine");
        }
    },
    DEVICE(DeviceProperty.DEVICE) {
        @Override
        public boolean isEmulator() {
            return propertyStartsWith("vbox86p");
        }
    },
    PRODUCT(DeviceProperty.PRODUCT) {
        @Override
        public boolean isEmulator() {
            // Exact, case-insensitive match against four product names, so SDK_X86 matches but
            // sdk_x86_64 does not.
            return
                    propertyEqualsIgnoreCase("google_sdk") ||
                    propertyEqualsIgnoreCase("sdk") ||
                    propertyEqualsIgnoreCase("sdk_x86") ||
                    propertyEqualsIgnoreCase("vbox86p");
        }
    },
    DISPLAY(DeviceProperty.DISPLAY) {
        @Override
        public boolean isEmulator() {
            return propertyContains("romswell");
        }
    },
    SYSTEM_KERNEL(DeviceProperty.KERNEL) {
        @Override
        public boolean isEmulator() {
            return propertyEqualsIgnoreCase("1");
        }
    },
    SYSTEM_SECURE(DeviceProperty.SECURE) {
        @Override
        public boolean isEmulator() {
            return propertyEqualsIgnoreCase("0");
        }
    };

    /**
     * Set once per constant; the helpers below read its value, which was fixed when DeviceProperty
     * was initialized.
     */
    private DeviceProperty property;

    EmulatorCheck(DeviceProperty deviceProperty) {
        this.property = deviceProperty;
    }

    public DeviceProperty getDetectedProperty() {
        return isEmulator() ? property : DeviceProperty.NONE;
    }

    protected abstract boolean isEmulator();

    /**
     * Case-sensitive; returns false for any value Strings.isNullOrEmpty rejects.
     */
    protected boolean propertyStartsWith(String prefix) {
        String propertyValue = property.getValue();

        if (Strings.isNullOrEmpty(propertyValue)) {
            return false;
        }

        return propertyValue.startsWith(prefix);
    }

    /**
     * Case-sensitive substring test; returns false for any value Strings.isNullOrEmpty rejects.
     */
    protected boolean propertyContains(String str) {
        String propertyValue = property.getValue();

        if (Strings.isNullOrEmpty(propertyValue)) {
            return false;
        }

        return propertyValue.contains(str);
    }

    /**
     * Case-insensitive; a null value matches only a null argument, so it never matches the string
     * literals used above.
     */
    protected boolean propertyEqualsIgnoreCase(String str) {
        String propertyValue = property.getValue();

        if (propertyValue == null) {
            return str == null;
        }

        return propertyValue.equalsIgnoreCase(str);
    }
}
