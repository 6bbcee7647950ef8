/*
 * API error for OneDeviceIDPerUserException, shown with the same phone_registered string as
 * PhoneNumberAlreadyRegistered.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class OneDeviceIDPerUserException extends JanaApiError {
    public OneDeviceIDPerUserException() {
        super();
        messageResId = R.string.phone_registered;
    }
}
