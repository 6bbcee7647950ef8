package com.pelsatro.client.api.notifications;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

/**
 * Informs the backend that this user wants to subscribe to notifications and gives the device's token
 */
public class PushyTokenRequest extends SignedFIBRequest
{
    /**
     * Form field name the backend reads the device token from.
     */
    private static final String PUSHY_TOKEN = "pushy_token";

    public PushyTokenRequest(String token)
    {
        this.postArgs.put(PUSHY_TOKEN, token);
    }

    @Override
    protected String endpoint() { return "set_pushy_token"; }

    @Override
    public PushyTokenResponse getResponse()
    {
        // Returns null until a response exists; callers must handle that before reading results.
        return this.response == null ? null : new PushyTokenResponse(this.response);
    }

    public class PushyTokenResponse extends FIBResponse
    {
        public PushyTokenResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            //Don't need to do anything special
        }
    }
}
