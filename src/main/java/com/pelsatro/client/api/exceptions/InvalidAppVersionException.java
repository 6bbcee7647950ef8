/*
 * Server error for an invalid app version, with its own message resource.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

public class InvalidAppVersionException extends FIBError {
    public InvalidAppVersionException() {
        errorStringId = R.string.invalid_app_version;
    }
}
