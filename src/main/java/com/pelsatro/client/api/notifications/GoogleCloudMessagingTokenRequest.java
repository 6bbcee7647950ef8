/*
 * Sends a device's push-notification token to the backend's set_google_cloud_messaging_token
 * endpoint as the gcm_token post argument. getResponse wraps the held response, or returns null
 * when there is none, in a type that reads nothing beyond what FIBResponse itself reads.
 */
package com.pelsatro.client.api.notifications;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

/**
 * Informs the backend that this user wants to subscribe to notifications and gives the device's token
 */
public class GoogleCloudMessagingTokenRequest extends SignedFIBRequest
{
    private static final String GCM_TOKEN = "gcm_token";

    public GoogleCloudMessagingTokenRequest(String token)
    {
        this.postArgs.put(GCM_TOKEN, token);
    }

    @Override
    protected String endpoint() { return "set_google_cloud_messaging_token"; }

    @Override
    public GoogleCloudMessagingTokenResponse getResponse()
    {
        return this.response == null ? null : new GoogleCloudMessagingTokenResponse(this.response);
    }

    public class GoogleCloudMessagingTokenResponse extends FIBResponse
    {
        public GoogleCloudMessagingTokenResponse(Response response)
        {
            super(response);
        }

        /**
         * Nothing beyond the base FIBResponse data is read for this endpoint.
         */
        @Override
        protected void parseExtra()
        {

        }
    }
}
