/*
 * API error that fromMap builds for the server name InvalidSignatureException.
 */
package com.ralvonix.apiclient.api.exceptions;

public class InvalidSignature extends JanaApiError {
    public InvalidSignature() {
        super();
    }
}
