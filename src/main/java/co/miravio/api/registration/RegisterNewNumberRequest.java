package co.miravio.api.registration;

/**
 * Makes a request to register a new phone number for the device
 *
 */
public class RegisterNewNumberRequest extends RegisterNumberRequest {

    @Override
    protected String endpoint() {
        return "v1/request_new_number";
    }

    /**
     * Registers without a preferred language, so a null language is passed on.
     */
    public RegisterNewNumberRequest(String newPhoneNumber, String country) {
        this(newPhoneNumber, country, null);
    }

    public RegisterNewNumberRequest(String newPhoneNumber, String country, String preferredLanguage) {
        super(newPhoneNumber, country, preferredLanguage);
        // Sent under both the parent's key and new_phone_number, so the server sees it as a number
        // change.
        postArgs.put("new_phone_number", newPhoneNumber);
    }

}
