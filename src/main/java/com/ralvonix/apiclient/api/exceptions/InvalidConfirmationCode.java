/*
 * API error for the InvalidConfirmationCode name, shown with the invalid_confirmation_code string
 * resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidConfirmationCode extends JanaApiError {
    public InvalidConfirmationCode() {
        super();
        messageResId = R.string.invalid_confirmation_code;
    }
}
