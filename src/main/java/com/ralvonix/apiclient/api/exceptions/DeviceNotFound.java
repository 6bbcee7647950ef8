/*
 * API error for the DeviceNotFound name, using the base message resource.
 */
package com.ralvonix.apiclient.api.exceptions;

public class DeviceNotFound extends JanaApiError {
    public DeviceNotFound() {
        super();
    }
}
