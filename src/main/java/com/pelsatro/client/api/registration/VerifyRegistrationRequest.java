/*
 * Checks with the verify_registration endpoint whether a phone number's registration is still
 * valid, reading the registration_valid flag from the reply.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class VerifyRegistrationRequest extends SignedFIBRequest
{
    private static final String PHONE_NUMBER = "phone_number";
    private static final String REGISTRATION_VALID = "registration_valid";

    @Override
    protected String endpoint()
    {
        return "verify_registration";
    }

    public VerifyRegistrationRequest(String phoneNumber)
    {
        this.postArgs.put(PHONE_NUMBER, phoneNumber);
    }

    @Override
    public FIBResponse getResponse()
    {
        return new VerifyRegistrationResponse(this.response);
    }

    public class VerifyRegistrationResponse extends FIBResponse
    {
        private boolean registrationValid;

        public VerifyRegistrationResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            // True is given as the default here, the opposite of the false defaults used for the
            // flags in RegisterNumberResponse, and isSuccessful is not checked first.
            this.registrationValid = getResponseDataItem(Boolean.class, REGISTRATION_VALID, true);
        }

        public boolean isRegistrationValid()
        {
            return registrationValid;
        }
    }
}
