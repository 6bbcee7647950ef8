/*
 * Signed request to the get_ad_priorities endpoint whose response exposes the provider_priorities
 * map, with a number for each string key.
 */
package com.pelsatro.client.api.experiments;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import java.util.Map;

import okhttp3.Response;

public class GetAdOrderingRequest extends SignedFIBRequest {
    private static final String PROVIDER_PRIORITIES = "provider_priorities";

    @Override
    protected String endpoint() {
        return "get_ad_priorities";
    }

    @Override
    public GetAdOrderingResponse getResponse() {
        return new GetAdOrderingResponse(response);
    }

    public class GetAdOrderingResponse extends FIBResponse {
        private Map<String, Number> adProviderPriorities;

        public GetAdOrderingResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
             // The raw Map is assigned without checking entry types, so a value that is not a
             // Number only fails when a caller reads it as one.
             adProviderPriorities = getResponseDataItem(Map.class, PROVIDER_PRIORITIES);
        }

        public Map<String, Number> getAdProviderPriorities() {
            return adProviderPriorities;
        }
    }
}
