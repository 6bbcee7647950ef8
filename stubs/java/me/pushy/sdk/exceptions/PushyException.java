/*
 * Stand-in for me.pushy.sdk.exceptions.PushyException of the Pushy SDK, which no registry serves.
 */
package me.pushy.sdk.exceptions;

public class PushyException extends Exception {

    public PushyException(String message) {
        super(message);
    }
}
