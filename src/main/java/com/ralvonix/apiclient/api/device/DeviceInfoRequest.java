/*
 * Sends the device's info to a signed device-state endpoint, converted to a map under the
 * device_info argument. The reply is wrapped in DeviceInfoResponse with no extra parsing.
 */
package com.ralvonix.apiclient.api.device;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.DeviceInfo;

import okhttp3.Response;

public class DeviceInfoRequest extends SignedJanaApiRequest {

    public DeviceInfoRequest(DeviceInfo deviceInfo) {
        postArgs.put("device_info", deviceInfo.toMap());
    }

    @Override
    protected String endpoint() {
        return "v1/device_state/device_info";
    }

    @Override
    public JanaApiResponse getResponse() {
        return buildResponse();
    }

    /**
     * Wraps the inherited response field in the typed subclass.
     */
    public DeviceInfoResponse buildResponse() {
        return new DeviceInfoResponse(response);
    }

    public static class DeviceInfoResponse extends JanaApiResponse {

        public DeviceInfoResponse(Response response) {
            super(response);
        }
    }
}
