package co.miravio.api.notifications;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class GoogleCloudMessagingTokenRequest extends SignedJanaApiRequest {
    /** Vars */
    private static final String GCM_TOKEN = "gcm_token";

    public GoogleCloudMessagingTokenRequest(String gcmToken) {
        postArgs.put(GCM_TOKEN, gcmToken);
    }

    @Override
    protected String endpoint() {
        return "v1/set_google_cloud_messaging_token";
    }

    @Override
    public GoogleCloudMessagingTokenResponse getResponse() {
        // Unlike the sibling requests, this yields null rather than a response object when no HTTP
        // response is held.
        return response == null ? null : new GoogleCloudMessagingTokenResponse(response);
    }

    public static class GoogleCloudMessagingTokenResponse extends JanaApiResponse {
        public GoogleCloudMessagingTokenResponse(final Response response) {
            super(response);
        }

        /**
         * No extra fields are read, so callers have only the base response state.
         */
        @Override
        protected void parseExtra() {
        }
    }
}
