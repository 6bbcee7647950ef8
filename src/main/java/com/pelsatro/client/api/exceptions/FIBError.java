/*
 * Base error that turns a server error response map into a typed exception. getError picks the
 * subclass from the "name" entry, records that name, then lets parseExtraData copy the message and
 * any subclass entries; names it does not list give a plain FIBError. Subclasses replace
 * errorStringId in their constructors, and callers read it through getMessageId.
 */
package com.pelsatro.client.api.exceptions;

import com.pelsatro.client.R;

import java.util.Map;

public class FIBError extends Exception {
    private String name;
    private String message;
    /**
     * Kept by every subclass whose constructor does not replace it.
     */
    protected int errorStringId = R.string.api_client_error;

    /**
     * Returns null for a null map. It also returns null when a "name" entry that is null or not a
     * String throws before any instance exists, since the catch then leaves error null.
     */
    public static FIBError getError(Map<String, Object> responseMap) {
        if (responseMap == null) {
            return null;
        }

        FIBError error = null;

        // With no "name" key the switch reaches the default branch, giving a plain FIBError named
        // unknown_error.
        String errorName = "unknown_error";

        try {
            if (responseMap.containsKey("name")) {
                errorName = (String) responseMap.get("name");
            }

            switch(errorName) {
                case "DeviceAlreadyRegistered":
                    error = new DeviceAlreadyRegistered();
                    break;
                case "InvalidCountry":
                    error = new InvalidCountry();
                    break;
                case "InvalidPhoneNumber":
                    error = new InvalidPhoneNumber();
                    break;
                case "InvalidConfirmationCode":
                    error = new InvalidConfirmationCode();
                    break;
                case "MissingPhoneData":
                    error = new MissingPhoneData(responseMap);
                    break;
                case "RegistrationComplete":
                    error = new RegistrationComplete(responseMap);
                    break;
                case "PhoneNumberAlreadyRegistered":
                    error = new PhoneNumberAlreadyRegistered();
                    break;
                case "DailyRegistrationClosed":
                    error = new DailyRegistrationClosed();
                    break;
                case "InvalidSignatureException":
                    error = new InvalidSignature();
                    break;
                case "DeviceNotFound":
                    error = new DeviceNotFound();
                    break;
                case "InvalidAppVersionException":
                    error = new InvalidAppVersionException();
                    break;
                case "AppVersionTooLowException":
                    error = new AppVersionTooLowException();
                    break;
                case "DuplicatePrepayAttempt":
                    error = new DuplicatePrepayAttempt();
                    break;
                case "AccountAlreadyExists":
                    error = new AccountAlreadyExists();
                    break;
                case "InactivePhoneNumber":
                    error = new InactivePhoneNumber();
                    break;
                case "OperatorCircleNotFound":
                    error = new OperatorCircleNotFound();
                    break;
                default:
                    error = new FIBError();
            }

            // The name is set before parsing, so if parseExtraData throws, for example on a
            // "message" that is not a String, the returned error still has its name.
            error.setName(errorName);
            error.parseExtraData(responseMap);

        } catch (Exception e) {
            // Malformed error data: return whatever was built so far.
        }

        return error;
    }

    /**
     * Overriding subclasses call super first so the message is still read.
     */
    public void parseExtraData(Map<String, Object> responseMap) {
        if (responseMap.containsKey("message")) {
            this.setMessage((String) responseMap.get("message"));
        }
    }

    /**
     * Overrides Exception.getMessage with the server's message, which is null when the map had
     * none.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMessageId() {
        return errorStringId;
    }
}
