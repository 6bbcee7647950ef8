/*
 * Server error for an invalid phone number, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class InvalidPhoneNumber extends FIBError {
    public InvalidPhoneNumber() {
        errorStringId = R.string.invalid_phone_number;
    }
}
