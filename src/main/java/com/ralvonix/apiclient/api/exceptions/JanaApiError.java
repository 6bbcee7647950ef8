/*
 * Checked exception for errors the API returns as attribute maps, plus the factory that turns such
 * a map into the matching subclass. fromMap picks a subclass by the map's name entry, then sets
 * the name and calls parse. Subclasses override parse to read extra keys after the base version
 * copies the message. Each instance also carries a string resource id for a user-facing message.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class JanaApiError extends Exception {
    private String name;
    private String message;
    /**
     * Subclass constructors overwrite this after super(), so the initializer only applies where no
     * subclass sets one.
     */
    protected int messageResId = R.string.api_client_error;

    public JanaApiError() {
        super();
    }

    /**
     * Returns null for a null map. Without a name key the name is unknown_error, which falls to
     * the default case and yields a plain JanaApiError.
     */
    public static JanaApiError fromMap(Map<String, Object> attributes) {
        JanaApiError result;
        if (attributes == null) {
            result = null;
        } else {
            String name = "unknown_error";
            // The name value must be a String; any other type throws ClassCastException here.
            if (attributes.containsKey("name")) name = (String) attributes.get("name");

            switch (name) {
                case "ChinaUserNotUsingCorrectVersion":
                    result = new ChinaUserNotUsingCorrectVersion();
                    break;
                case "AppVersionTooLowException":
                    result = new AppVersionTooLowException();
                    break;
                case "DeviceAlreadyRegistered":
                    result = new DeviceAlreadyRegistered();
                    break;
                case "DeviceNotFound":
                    result = new DeviceNotFound();
                    break;
                case "DailyRegistrationClosed":
                    result = new DailyRegistrationClosed();
                    break;
                case "InvalidAppVersionException":
                    result = new InvalidAppVersionException();
                    break;
                case "InvalidConfirmationCode":
                    result = new InvalidConfirmationCode();
                    break;
                case "InvalidCountry":
                    result = new InvalidCountry();
                    break;
                case "InvalidPhoneNumber":
                    result = new InvalidPhoneNumber();
                    break;
                // The stored name keeps the server's spelling, InvalidSignatureException, even
                // though the class is InvalidSignature.
                case "InvalidSignatureException":
                    result = new InvalidSignature();
                    break;
                case "MissingPhoneData":
                    // MissingPhoneData and RegistrationComplete read their own keys in their
                    // constructors, so they get the map here as well as through parse.
                    result = new MissingPhoneData(attributes);
                    break;
                case "DuplicatePrepayAttempt":
                    result = new DuplicatePrepayAttempt();
                    break;
                case "PhoneNumberAlreadyRegistered":
                    result = new PhoneNumberAlreadyRegistered();
                    break;
                case "RegistrationComplete":
                    result = new RegistrationComplete(attributes);
                    break;
                case "AccountAlreadyExists":
                    result = new AccountAlreadyExists();
                    break;
                case "InactivePhoneNumber":
                    result = new InactivePhoneNumber();
                    break;
                case "OperatorCircleNotFound":
                    result = new OperatorCircleNotFound();
                    break;
                case "OnePhoneNumberPerUserException":
                    result = new OnePhoneNumberPerUserException();
                    break;
                case "OneDeviceIDPerUserException":
                    result = new OneDeviceIDPerUserException();
                    break;
                default:
                    result = new JanaApiError();
                    break;
            }

            // setName runs before parse, so an overriding parse can already rely on getName.
            result.setName(name);
            result.parse(attributes);
        }
        return result;
    }

    /**
     * Copies the message whenever the key exists, even with a null value; a non-String value
     * throws ClassCastException. Overrides call this first.
     */
    public void parse(Map<String, Object> attributes) {
        if (attributes.containsKey("message")) {
            setMessage((String) attributes.get("message"));
        }
    }

    /**
     * Returns the API's message rather than Throwable's, which super() leaves null; it stays null
     * until parse or setMessage sets it.
     */
    @Override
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

    public int getMessageResId() {
        return messageResId;
    }
}
