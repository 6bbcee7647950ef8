/*
 * Stand-in for com.facebook.ads.AdError of the Facebook Audience Network SDK, which no registry
 * serves. Only the members this project calls.
 */
package com.facebook.ads;

public class AdError {

    /** The answer every stand-in load gives: the network has no ad to serve. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
