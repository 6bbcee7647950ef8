/*
 * Error for an already registered device, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class DeviceAlreadyRegistered extends FIBError {
    public DeviceAlreadyRegistered() {
        errorStringId = R.string.device_registered;
    }
}
