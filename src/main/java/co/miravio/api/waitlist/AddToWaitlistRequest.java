/*
 * Posts a country, phone number and email to the signed v1/add_to_queue endpoint. The nested
 * response reads the caller's place in the queue and how many entries follow, each defaulting to
 * 0.
 */
package co.miravio.api.waitlist;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class AddToWaitlistRequest extends SignedJanaApiRequest {

    private static final String POSITION_IN_LINE = "position_in_line";
    private static final String NUM_BEHIND = "num_behind";

    /**
     * Each argument is stored under its own key in postArgs, which the base request sends with the
     * call.
     */
    public AddToWaitlistRequest(String country, String phoneNumber, String email) {
        postArgs.put("country", country);
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("email", email);
    }

    @Override
    protected String endpoint() {
        return "v1/add_to_queue";
    }

    @Override
    public AddToWaitlistResponse getResponse() {
        return new AddToWaitlistResponse(response);
    }

    public static class AddToWaitlistResponse extends JanaApiResponse {

        private int positionInLine;
        private int numBehind;

        public AddToWaitlistResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // The results are unboxed into int fields, so a null Integer here would throw
            // NullPointerException rather than store 0.
            positionInLine = getResponseDataItem(Integer.class, POSITION_IN_LINE, 0);
            numBehind = getResponseDataItem(Integer.class, NUM_BEHIND, 0);
        }

        public int getPositionInLine() {
            return positionInLine;
        }

        public int getNumBehind() {
            return numBehind;
        }
    }
}
