/*
 * Sends the network's info to a signed device-state endpoint, converted to a map under the
 * network_info argument. The reply is wrapped in NetworkInfoResponse with no extra parsing.
 */
package com.ralvonix.apiclient.api.device;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.NetworkInfo;

import okhttp3.Response;

public class NetworkInfoRequest extends SignedJanaApiRequest {

    public NetworkInfoRequest(NetworkInfo networkInfo) {
        postArgs.put("network_info", networkInfo.toMap());
    }

    @Override
    protected String endpoint() {
        return "v1/device_state/network_info";
    }

    @Override
    public JanaApiResponse getResponse() {
        return buildResponse();
    }

    /**
     * Wraps the inherited response field in the typed subclass.
     */
    public NetworkInfoResponse buildResponse() {
        return new NetworkInfoResponse(response);
    }

    public static class NetworkInfoResponse extends JanaApiResponse {

        public NetworkInfoResponse(Response response) {
            super(response);
        }
    }
}
