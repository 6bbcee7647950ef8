/*
 * Builds a session-bound request that posts a phone number and language to the add-number
 * endpoint. The reply is wrapped in a WalletResponse subtype that counts as successful only if the
 * server echoes back a phone_number.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletResponse;

import okhttp3.Response;

public class AddNumberRequest
    extends SessionRequest
{

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    public AddNumberRequest(
            String sessionToken,
            String phoneNumber,
            String language)
    {
        setSessionToken(sessionToken);
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("language", language);
    }

    @Override
    protected String endpoint()
    {
        return "user/add_number";
    }

    /**
     * Wraps the inherited response field in a new AddNumberResponse on each call, and getResponse
     * delegates here.
     */
    public AddNumberResponse createResponse()
    {
        return new AddNumberResponse(response);
    }

    public static class AddNumberResponse
        extends WalletResponse
    {
        private String phoneNumber;

        public AddNumberResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            phoneNumber = (String)getResponseDataItem(String.class, "phone_number");
            // A missing phone_number marks the whole response unsuccessful, even if the base
            // parsing accepted it, and leaves getPhoneNumber returning null.
            if( phoneNumber == null ) { setSuccessful(false); return; }
        }

        public String getPhoneNumber()
        {
            return phoneNumber;
        }
    }
}
