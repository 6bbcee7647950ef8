/*
 * Posts a PhoneNumber, serialised as a nested map, to the update endpoint together with a session
 * token. The reply type parses nothing beyond the base response.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

/**
 * This requests updates parameters of an existing number
 */
public class UpdateNumberRequest
    extends SessionRequest
{

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    public UpdateNumberRequest(String sessionToken, PhoneNumber phoneNumber)
    {
        setSessionToken(sessionToken);
        // phoneNumber must be non-null because asMap is called on it, and the posted value is a
        // map rather than the plain string the other requests send.
        postArgs.put("phone_number", phoneNumber.asMap());
    }

    @Override
    protected String endpoint()
    {
        return "user/update_number";
    }

    public UpdateNumberResponse createResponse()
    {
        return new UpdateNumberResponse(response);
    }

    public static class UpdateNumberResponse
        extends JanaApiResponse
    {
        public UpdateNumberResponse(Response response)
        {
            super(response);
        }
    }
}
