/*
 * Enumerates device properties as key and value pairs. Each value is read once, when the enum
 * class is first initialized: Build fields directly, and two system properties through
 * getSystemProperty. NONE has an empty key and a null value and stands for no property.
 */
package com.ralvonix.apiclient.models;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public enum DeviceProperty {
    NONE("", null),
    FINGERPRINT("fingerprint", Build.FINGERPRINT),
    MODEL("model", Build.MODEL),
    DEVICE("device", Build.DEVICE),
    PRODUCT("product", Build.PRODUCT),
    DISPLAY("display", Build.DISPLAY),
    KERNEL("ro.kernel.qemu", getSystemProperty("ro.kernel.qemu")),
    SECURE("ro.secure", getSystemProperty("ro.secure"));

    private static final String TAG = DeviceProperty.class.getSimpleName();

    private String propertyKey;
    private String propertyValue;

    DeviceProperty(String key, String value) {
        this.propertyKey = key;
        this.propertyValue = value;
    }

    public String getKey() {
        return propertyKey;
    }

    public String getValue() {
        return propertyValue;
    }

    /* Get android system property */
    protected static String getSystemProperty(String propName) {
        String androidSystemPropertiesClass = "android.os.SystemProperties";
        String propValue = "";

        try {
            Class<?> systemPropertiesClass = Class.forName(androidSystemPropertiesClass);
            Method getMethod = systemPropertiesClass.getMethod("get", new Class<?>[]{String.class});
            Object invokeResult = getMethod.invoke(systemPropertiesClass, propName);
            propValue = (String) invokeResult;

        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (NoSuchMethodException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (IllegalAccessException e) {
            Log.e(TAG, e.getMessage(), e);

        } catch (InvocationTargetException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return propValue;
    }
}
