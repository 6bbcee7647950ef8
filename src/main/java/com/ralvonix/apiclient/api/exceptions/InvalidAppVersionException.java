/*
 * API error for the InvalidAppVersionException name, shown with the invalid_app_version string
 * resource.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

public class InvalidAppVersionException extends JanaApiError {
    public InvalidAppVersionException() {
        super();
        messageResId = R.string.invalid_app_version;
    }
}
