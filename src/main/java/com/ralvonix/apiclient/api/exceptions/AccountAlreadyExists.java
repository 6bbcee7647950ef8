/*
 * API error that fromMap builds for the name AccountAlreadyExists; its exists flag starts false.
 */
package com.ralvonix.apiclient.api.exceptions;

public class AccountAlreadyExists extends JanaApiError {
    Boolean exists;

    public AccountAlreadyExists() {
        exists = false;
    }
}
