/*
 * Returns the first property other than NONE reported by the EmulatorCheck constants in
 * declaration order, or NONE when none reports one.
 */
package com.ralvonix.apiclient.util;

import com.ralvonix.apiclient.models.DeviceProperty;
import com.ralvonix.apiclient.models.EmulatorCheck;

public class ModelResolver {

    public static DeviceProperty resolve() {
        EmulatorCheck[] vals = EmulatorCheck.values();
        DeviceProperty property;
        for(EmulatorCheck checker: vals) {
            property = checker.getDetectedProperty();
            // Stops at the first hit, so later checks never run.
            if(property != DeviceProperty.NONE) return property;
        }
        property = DeviceProperty.NONE;
        return property;
    }
}
