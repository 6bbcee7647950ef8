/*
 * Posts a phone number and its confirmation code to the confirm-add-number endpoint under the
 * given session token. The response type adds no parsing of its own, so success comes only from
 * the base response class.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

public class ConfirmAddNumberRequest
        extends SessionRequest
{

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }
    public ConfirmAddNumberRequest(String sessionToken, String phoneNumber, String confirmationCode)
    {
        setSessionToken(sessionToken);
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("confirmation_code", confirmationCode);
    }

    @Override
    protected String endpoint()
    {
        return "user/confirm_add_number";
    }

    public ConfirmAddNumberResponse createResponse()
    {
        return new ConfirmAddNumberResponse(response);
    }

    /**
     * Declares no parseExtra override, so success requires no extra fields and the response
     * exposes no data beyond the base class.
     */
    public static class ConfirmAddNumberResponse
        extends JanaApiResponse
    {
        public ConfirmAddNumberResponse(Response response)
        {
            super(response);
        }
    }
}
