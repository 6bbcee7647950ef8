/*
 * Captures, once when the enum is first used, the build and system property values that
 * EmulatorDetector tests, each under the name held in counterName.
 */
package com.pelsatro.client.models;

import android.os.Build;

import java.lang.reflect.Method;

public enum EmulatorType {
    /**
     * NONE has no value, so getValue returns null for it.
     */
    NONE("", null),
    FINGERPRINT("fingerprint", Build.FINGERPRINT),
    MODEL("model", Build.MODEL),
    DEVICE("device", Build.DEVICE),
    PRODUCT("product", Build.PRODUCT),
    DISPLAY("display", Build.DISPLAY),
    KERNEL("ro.kernel.qemu",
            EmulatorType.getSystemValue("ro.kernel.qemu")),
    SECURE("ro.secure",
            EmulatorType.getSystemValue("ro.secure"));

    private String counterName;
    private String value;

    EmulatorType(String counterName, String value) {
        this.counterName = counterName;
        this.value = value;
    }

    public String getName() {
        return counterName;
    }

    public String getValue() {
        return value;
    }

    /**
     * Reaches SystemProperties.get by reflection; any failure, such as the class or method being
     * absent, returns an empty string.
     */
    protected static String getSystemValue(String name) {
        String value = "";
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method getMethod = c.getMethod("get", String.class);
            value = (String) getMethod.invoke(c, name);
        } catch (Exception ignore) {
            // ignore failure
        }
        return value;
    }
}
