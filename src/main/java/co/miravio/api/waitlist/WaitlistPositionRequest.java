/*
 * Sends a country to the signed v1/waitlist_position endpoint and reads the caller's queue
 * position, the count of entries behind it and whether it may register now. getResponse wraps the
 * stored response; parseExtra fills three primitive fields, defaulting to 0, 0 and false.
 */
package co.miravio.api.waitlist;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class WaitlistPositionRequest extends SignedJanaApiRequest {

    private static final String POSITION_IN_LINE = "position_in_line";
    private static final String NUM_BEHIND = "num_behind";
    private static final String ELIGIBLE_TO_REGISTER = "eligible_to_register";

    /**
     * The country is the only argument sent with the request.
     */
    public WaitlistPositionRequest(String country) {
        postArgs.put("country", country);
    }

    @Override
    protected String endpoint() {
        return "v1/waitlist_position";
    }

    @Override
    public WaitlistPositionResponse getResponse() {
        return new WaitlistPositionResponse(response);
    }

    public static class WaitlistPositionResponse extends JanaApiResponse {

        private int positionInLine;
        private int numBehind;
        /**
         * Primitive, unlike the Boolean flags in CheckQueueStatusRequest, so the getter always
         * yields true or false.
         */
        private boolean eligibleToRegister;

        public WaitlistPositionResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Unboxing into int means a null Integer here would throw NullPointerException instead
            // of storing 0.
            positionInLine = getResponseDataItem(Integer.class, POSITION_IN_LINE, 0);
            numBehind = getResponseDataItem(Integer.class, NUM_BEHIND, 0);
            eligibleToRegister = getResponseDataItem(Boolean.class, ELIGIBLE_TO_REGISTER, false);
        }

        public int getPositionInLine() {
            return positionInLine;
        }

        public int getNumBehind() {
            return numBehind;
        }

        public boolean isEligibleToRegister() {
            return eligibleToRegister;
        }
    }
}
