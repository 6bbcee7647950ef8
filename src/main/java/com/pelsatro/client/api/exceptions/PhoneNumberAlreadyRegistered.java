/*
 * Server error for a phone number that is already registered, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class PhoneNumberAlreadyRegistered extends FIBError {
    public PhoneNumberAlreadyRegistered() {
        errorStringId = R.string.phone_registered;
    }
}
