/*
 * API error for the PhoneNumberAlreadyRegistered name, shown with the phone_registered string
 * resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class PhoneNumberAlreadyRegistered extends JanaApiError {
    public PhoneNumberAlreadyRegistered() {
        super();
        messageResId = R.string.phone_registered;
    }
}
