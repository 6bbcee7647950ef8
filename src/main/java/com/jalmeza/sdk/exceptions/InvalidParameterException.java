/*
 * Unchecked IllegalStateException that carries only the message it is given.
 */
package com.jalmeza.sdk.exceptions;

public class InvalidParameterException extends IllegalStateException {
    public InvalidParameterException(String s) {
        super(s);
    }
}
