/*
 * API error for the OnePhoneNumberPerUserException name, shown with the cannot_change_phone_number
 * string resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class OnePhoneNumberPerUserException extends JanaApiError {
    public OnePhoneNumberPerUserException() {
        super();
        messageResId = R.string.cannot_change_phone_number;
    }
}
