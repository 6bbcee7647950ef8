/*
 * Registers an FCM token for a host app under the current session by posting both to
 * fcm/add_token; the response type adds no parsing of its own, so only the base success and error
 * handling apply.
 */
package com.ralvonix.ewallet.sdk.request.fcm;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

public class AddFcmTokenRequest extends SessionRequest {

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "fcm/add_token";
    }

    public AddFcmTokenRequest(String sessionToken, String hostApp, String fcmToken) {
        setSessionToken(sessionToken);
        postArgs.put("host_app", hostApp);
        postArgs.put("fcm_token", fcmToken);
    }

    public AddFcmTokenResponse createResponse() {
        return new AddFcmTokenResponse(response);
    }

    public static class AddFcmTokenResponse extends JanaApiResponse {

        public AddFcmTokenResponse(Response response) {
            super(response);
        }
    }
}
