/*
 * Signed request to the get_prepay_info endpoint. Its response type adds no parsing of its own, so
 * callers read only what the base response exposes.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class GetPrepayInfoRequest extends SignedFIBRequest {
    @Override
    protected String endpoint() {
        return "get_prepay_info";
    }

    @Override
    public FIBResponse getResponse() {
        return new GetPrepayInfoResponse(response);
    }

    public static class GetPrepayInfoResponse extends FIBResponse {
        public GetPrepayInfoResponse(Response response) {
            super(response);
        }
    }
}
