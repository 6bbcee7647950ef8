/*
 * Unchecked IllegalStateException that carries only the message it is given.
 */
package com.jalmeza.sdk.exceptions;

public class UnintializedException extends IllegalStateException {
    public UnintializedException(String s) {
        super(s);
    }
}
