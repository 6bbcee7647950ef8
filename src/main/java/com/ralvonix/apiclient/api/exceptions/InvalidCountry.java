/*
 * API error for the InvalidCountry name, shown with the invalid_country string.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidCountry extends JanaApiError {
    public InvalidCountry() {
        super();
        messageResId = R.string.invalid_country;
    }
}
