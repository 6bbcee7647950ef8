/*
 * Stand-in for com.supersonic.mediationsdk.logger.SupersonicError of the Supersonic (IronSource)
 * mediation SDK, which no registry serves. Only the members this project calls.
 */
package com.supersonic.mediationsdk.logger;

public class SupersonicError {

    private final int errorCode;
    private final String errorMessage;

    public SupersonicError(int errorCode, String errorMessage) {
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
