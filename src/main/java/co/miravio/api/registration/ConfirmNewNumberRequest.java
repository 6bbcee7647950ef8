/*
 * Confirms a changed phone number at confirm_new_number, posting the inherited confirmation
 * arguments plus new_phone_number.
 */
package co.miravio.api.registration;

public class ConfirmNewNumberRequest extends VerifyConfirmationCodeRequest {

    @Override
    protected String endpoint() {
        return "confirm_new_number";
    }

    public ConfirmNewNumberRequest(String newPhoneNumber, String confirmationCode) {
        super(newPhoneNumber, confirmationCode);
        postArgs.put("new_phone_number", newPhoneNumber);
    }
}
