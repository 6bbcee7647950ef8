/*
 * API error for the DuplicatePrepayAttempt name, using the base message resource.
 */
package com.ralvonix.apiclient.api.exceptions;

public class DuplicatePrepayAttempt extends JanaApiError {
    public DuplicatePrepayAttempt() {
        super();
    }
}
