/*
 * Server error for an invalid country, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class InvalidCountry extends FIBError {

    public InvalidCountry() {
        errorStringId = R.string.invalid_country;
    }
}
