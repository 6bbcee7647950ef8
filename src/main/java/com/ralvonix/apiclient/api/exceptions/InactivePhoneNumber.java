/*
 * API error for the InactivePhoneNumber name, shown with the inactive_phone_number string.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InactivePhoneNumber extends JanaApiError {
    public InactivePhoneNumber() {
        super();
        messageResId = R.string.inactive_phone_number;
    }
}
