/*
 * Server error for a wrong confirmation code, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class InvalidConfirmationCode extends FIBError {
    public InvalidConfirmationCode() {
        errorStringId = R.string.invalid_confirmation_code;
    }
}
