package com.pelsatro.client.api.registration;

/**
 * Allows user to confirm new number with an SMS confirmation code.
 */
public class ConfirmNewNumberRequest extends VerifyConfirmationCodeRequest
{
    public ConfirmNewNumberRequest(String phoneNumber, String confirmationCode)
    {
        // Sends the same number as both phone_number and new_phone_number, so both fields reach
        // the endpoint.
        super(phoneNumber, confirmationCode);
        this.postArgs.put("new_phone_number", phoneNumber);
    }

    @Override
    protected String endpoint()
    {
        return "confirm_new_number";
    }
}
