/*
 * API error for the DeviceAlreadyRegistered name, shown with the device_registered string
 * resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class DeviceAlreadyRegistered extends JanaApiError {
    public DeviceAlreadyRegistered() {
        super();
        messageResId = R.string.device_registered;
    }
}
