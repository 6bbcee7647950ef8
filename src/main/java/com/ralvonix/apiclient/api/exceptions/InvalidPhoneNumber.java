/*
 * API error for the InvalidPhoneNumber name, shown with the invalid_phone_number string.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidPhoneNumber extends JanaApiError {
    public InvalidPhoneNumber() {
        super();
        messageResId = R.string.invalid_phone_number;
    }
}
