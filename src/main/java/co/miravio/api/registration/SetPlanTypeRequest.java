/*
 * Sets the data plan type for a phone number. The response adds no fields beyond the base
 * response.
 */
package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

/**
 * Makes a request to set the data plan type
 */
public class SetPlanTypeRequest extends SignedJanaApiRequest {

    @Override
    protected String endpoint() {
        return "v1/set_plan_type";
    }

    @Override
    public SetPlanTypeResponse getResponse() {
        // Yields null when no response is stored, so callers must null-check.
        return response == null ? null : new SetPlanTypeResponse(response);
    }

    public SetPlanTypeRequest(String phoneNumber, String aircomPlanType) {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("aircom_plan_type", aircomPlanType);
    }

    public static class SetPlanTypeResponse extends JanaApiResponse {

        public SetPlanTypeResponse(Response response) {
            super(response);
        }
    }
}
