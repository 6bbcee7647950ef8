/*
 * Asks the resend_confirmation_code endpoint to send the confirmation code for a phone number
 * again, optionally with a lowercased language. Its response adds no parsing to FIBResponse, and
 * getResponse returns null until the request holds a response.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class ResendConfirmationCodeRequest extends SignedFIBRequest
{
    public ResendConfirmationCodeRequest(String phoneNumber)
    {
        this.postArgs.put("phone_number", phoneNumber);
    }

    public ResendConfirmationCodeRequest(String phoneNumber, String preferredLanguage)
    {
        this.postArgs.put("phone_number", phoneNumber);
        // Lowercased, so "DE" is sent as "de"; a null language passes through and is stored as a
        // null "language" value.
        preferredLanguage = (preferredLanguage == null) ? null : preferredLanguage.toLowerCase();
        this.postArgs.put("language", preferredLanguage);
    }

    @Override
    protected String endpoint() { return "resend_confirmation_code"; }

    @Override
    public ResendConfirmationCodeResponse getResponse()
    {
        return this.response == null ? null : new ResendConfirmationCodeResponse(this.response);
    }

    public class ResendConfirmationCodeResponse extends FIBResponse
    {
        public ResendConfirmationCodeResponse(Response response)
        {
            super(response);
        }
    }
}
