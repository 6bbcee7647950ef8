/*
 * Sets the network operator and optional circle, and in one constructor also the data plan type,
 * for a phone number. The response, parsed only on success, exposes the returned plan types as a
 * self-keyed map and the topup info through TopupDetails.parseTopupDetails. It implements
 * HasTopupDetails so callers can read topup data from it generically.
 */
package co.miravio.api.registration;

import co.miravio.api.topup.TopupDetails;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Makes a request to set the current network operator
 */
public class SetOperatorRequest extends SignedJanaApiRequest {

    private static final String AIRCOM_PLAN_TYPES = "aircom_plan_types";
    private static final String TOPUP_INFO = "topup_info";

    @Override
    protected String endpoint() {
        return "v1/set_operator";
    }

    @Override
    public SetOperatorResponse getResponse() {
        // Returns null when no response has been stored, so callers must check before use.
        return response == null ? null : new SetOperatorResponse(response);
    }

    public SetOperatorRequest(String phoneNumber, String operator, String circle) {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("operator", operator);
        // A null circle omits the key rather than sending null.
        if (circle != null) {
            postArgs.put("circle", circle);
        }
    }

    public SetOperatorRequest(String phoneNumber, String operator, String circle, String aircomPlanType) {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("operator", operator);
        if (circle != null) {
            postArgs.put("circle", circle);
        }
        // Unlike the circle, the plan type is put even when null.
        postArgs.put("aircom_plan_type", aircomPlanType);
    }

    public static class SetOperatorResponse extends JanaApiResponse implements TopupDetails.HasTopupDetails {

        private HashMap<String, String> dataPlans;
        private TopupDetails topupDetails;


        public SetOperatorResponse(Response response) {
            super(response);
        }

        @Override
        public void parseExtra() {
            // When unsuccessful, dataPlans and topupDetails stay null.
            if (isSuccessful()) {
                dataPlans = new HashMap<>();
                ArrayList aircomPlans = getResponseDataItem(ArrayList.class, AIRCOM_PLAN_TYPES);
                // Each plan type string becomes both key and value.
                for (int i = 0; i < aircomPlans.size(); i++) {
                    ((HashMap) dataPlans).put(aircomPlans.get(i), aircomPlans.get(i));
                }
                Map<String, Object> topupInfo = getResponseDataItem(Map.class, TOPUP_INFO);
                topupDetails = TopupDetails.parseTopupDetails(topupInfo);
            }
        }

        public HashMap getDataPlans() {
            return dataPlans;
        }

        @Override
        public TopupDetails getTopupDetails() {
            return topupDetails;
        }
    }
}
