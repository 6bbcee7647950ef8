/*
 * Requests topup_details and parses the response data into a TopupDetails. The result is exposed
 * through the HasTopupDetails interface, so callers can read details from any response that
 * carries them.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class GetTopupDetailsRequest extends SignedFIBRequest {
    @Override
    protected String endpoint() {
        return "topup_details";
    }

    @Override
    public FIBResponse getResponse() {
        return new GetTopupDetailsResponse(response);
    }

    public static class GetTopupDetailsResponse extends FIBResponse implements TopupDetails.HasTopupDetails {
        private TopupDetails topupDetails;

        public GetTopupDetailsResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // parseTopupDetails handles a null responseData by returning an instance whose
            // dataValid() is false.
            topupDetails = TopupDetails.parseTopupDetails(responseData);
        }

        @Override
        public TopupDetails getTopupDetails() {
            return topupDetails;
        }
    }
}
