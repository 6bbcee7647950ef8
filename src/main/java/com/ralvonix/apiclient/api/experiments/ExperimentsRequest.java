/*
 * Requests the signed v1/experiments endpoint with no post arguments of its own. The reply is
 * wrapped in ExperimentsResponse, which adds no parsing beyond its base class.
 */
package com.ralvonix.apiclient.api.experiments;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class ExperimentsRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/experiments";
    }

    @Override
    public JanaApiResponse getResponse() {
        return buildResponse();
    }

    /**
     * Typed wrapper around the inherited response field.
     */
    public ExperimentsResponse buildResponse() {
        return new ExperimentsResponse(response);
    }

    public static class ExperimentsResponse extends JanaApiResponse {

        public ExperimentsResponse(Response response) {
            super(response);
        }
    }
}
