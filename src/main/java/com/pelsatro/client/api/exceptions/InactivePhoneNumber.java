/*
 * Server error for an inactive phone number, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class InactivePhoneNumber extends FIBError {
    public InactivePhoneNumber() {
        errorStringId = R.string.inactive_phone_number;
    }
}
