/*
 * API error that keeps only the base name, message and api_client_error resource.
 */
package com.ralvonix.apiclient.api.exceptions;

public class BadJSONError extends JanaApiError {

    public BadJSONError() {
        super();
    }
}
