/*
 * Sends a country to the signed v1/check_queue_status endpoint and reads three flags from the
 * reply: whether registration is closed, whether the caller is registered, and whether the caller
 * is in the queue. getResponse wraps the stored response, and the nested class's parseExtra fills
 * the flags.
 */
package co.miravio.api.waitlist;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class CheckQueueStatusRequest extends SignedJanaApiRequest {

    private static final String COUNTRY = "country";
    private static final String IS_REGISTRATION_CLOSED = "is_registration_closed";
    private static final String IS_REGISTERED = "is_registered";
    private static final String IS_IN_QUEUE = "is_in_queue";

    public CheckQueueStatusRequest(String country) {
        postArgs.put(COUNTRY, country);
    }

    @Override
    protected String endpoint() {
        return "v1/check_queue_status";
    }

    @Override
    public StatusResponse getResponse() {
        return new StatusResponse(response);
    }

    public static class StatusResponse extends JanaApiResponse {

        /**
         * Boxed Boolean fields, returned as-is by the getters, so a caller unboxing one into
         * boolean would throw if it held null.
         */
        private Boolean isRegistered;
        private Boolean isInQueue;
        private Boolean registrationClosed;

        public StatusResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The default for registration-closed is true while the other two default to false, so
            // a reply without these keys reads as closed and not joined.
            registrationClosed = getResponseDataItem(Boolean.class, IS_REGISTRATION_CLOSED, true);
            isRegistered = getResponseDataItem(Boolean.class, IS_REGISTERED, false);
            isInQueue = getResponseDataItem(Boolean.class, IS_IN_QUEUE, false);
        }

        public Boolean isRegistered() {
            return isRegistered;
        }

        public Boolean isInQueue() {
            return isInQueue;
        }

        public Boolean isRegistrationClosed() {
            return registrationClosed;
        }
    }
}
