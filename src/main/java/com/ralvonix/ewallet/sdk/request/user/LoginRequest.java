/*
 * Posts a phone number, country and language to the login endpoint through the signed request
 * base, with no session token. The reply counts as successful only if it returns a phone_number.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class LoginRequest
    extends SignedJanaApiRequest
{

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    public LoginRequest(String phoneNumber, String country, String language)
    {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("country", country);
        postArgs.put("language", language);
    }

    @Override
    protected String endpoint()
    {
        return "user/login";
    }

    public LoginResponse createResponse()
    {
        return new LoginResponse(response);
    }

    public static class LoginResponse
        extends JanaApiResponse
    {
        private String phoneNumber;

        public LoginResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            phoneNumber = (String)getResponseDataItem(String.class, "phone_number");
            // Only a null value fails here, so an empty string still counts as present, unlike the
            // isEmpty checks in ConfirmUserResponse.
            if(phoneNumber == null) { setSuccessful(false); }

        }

        public String getPhoneNumber()
        {
            return phoneNumber;
        }
    }
}
