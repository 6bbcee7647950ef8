/*
 * Asks the get_operator_data endpoint for the carrier details behind a phone number and turns the
 * reply into typed fields. A caller builds the request, optionally putting the number into
 * postArgs, and getResponse wraps the held okhttp response in a GetOperatorDataResponse whose
 * parseExtra fills the fields. The current plan and each entry of available_plan_types become
 * PlanType objects, whose plan strings are resolved through AircomPlanTypeEnum.fromString.
 */
package com.pelsatro.client.api.user;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.PlanType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class GetOperatorDataRequest extends SignedFIBRequest {
    private static final String OPERATOR_ID = "operator_id";
    private static final String OPERATOR_NAME = "operator_name";
    private static final String CIRCLE_NAME = "circle_name";
    private static final String CIRCLE_ID = "circle_id";
    private static final String AVAILABLE_PLAN_TYPES = "available_plan_types";
    private static final String PLAN_TYPE = "plan_type";

    private static final String PHONE_NUMBER = "phone_number";

    /**
     * Declared as an inner, non-static class, so each instance belongs to a
     * GetOperatorDataRequest; getResponse is where one is created.
     */
    public class GetOperatorDataResponse extends FIBResponse {

        private String operatorId;
        private String circleId;
        private PlanType currentPlanType;
        private List<PlanType> availablePlanTypes;
        private String operatorName;
        private String circleName;
        private String phoneNumber;

        public GetOperatorDataResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // On an unsuccessful response every field keeps its default, so all getters return
            // null.
            if (!isSuccessful()) {
                return;
            }

            operatorId = (String) getResponseDataItem(String.class, OPERATOR_ID);
            circleId = (String) getResponseDataItem(String.class, CIRCLE_ID);
            String currentPlanName = (String) getResponseDataItem(String.class, PLAN_TYPE);
            // The current plan always gets a minimum top-up of 0; a null or empty plan_type
            // resolves to TALKTIME, and an unrecognised one gives a PlanType whose getPlanType is
            // null.
            currentPlanType = new PlanType(currentPlanName, 0);
            availablePlanTypes = new ArrayList<>();
            List incomingPlans = (List) getResponseDataItem(List.class, AVAILABLE_PLAN_TYPES);

            if (incomingPlans != null) {
                for (int i = 0; i < incomingPlans.size(); i++) {
                    // Each list element must be a Map, or the cast throws ClassCastException.
                    // Example: {aircom_plan_type: "3GPlan", min_topup: "50"} yields
                    // PlanType(THREE_G, 50), while an entry with neither key yields
                    // PlanType(TALKTIME, 0).
                    Map plan = (Map)incomingPlans.get(i);
                    String planType = "";
                    if (plan.get("aircom_plan_type") != null) {
                        planType = (String)plan.get("aircom_plan_type");
                    }
                    String minTopupStr = "0";
                    if (plan.get("min_topup") != null) {
                        minTopupStr = (String)plan.get("min_topup");
                    }
                    // min_topup is expected as a string of digits; a non-numeric value makes
                    // parseInt throw NumberFormatException, which ends parsing part way and leaves
                    // operatorName, circleName and phoneNumber unset.
                    int minTopup = Integer.parseInt(minTopupStr);

                    availablePlanTypes.add(new PlanType(planType, minTopup));
                }
            }
            operatorName = (String) getResponseDataItem(String.class, OPERATOR_NAME);
            circleName = (String) getResponseDataItem(String.class, CIRCLE_NAME);
            phoneNumber = (String) getResponseDataItem(String.class, PHONE_NUMBER);
        }

        /**
         *
         * @return operator Id
         */
        public String getOperatorId() {
            return this.operatorId;
        }

        /**
         *
         * @return circle Id
         */
        public String getCircleId() {
            return this.circleId;
        }

        /**
         *
         * @return current plan type
         */
        public PlanType getCurrentPlanType() {
            return this.currentPlanType;
        }

        /**
         *
         * @return available plan types
         */
        public List<PlanType> getAvailablePlanTypes() {
            // Returns the list built in parseExtra itself, not a copy, so changes made by the
            // caller show up in this response.
            return this.availablePlanTypes;
        }

        /**
         *
         * @return operator name
         */
        public String getOperatorName() {
            return this.operatorName;
        }

        /**
         *
         * @return circle name
         */
        public String getCircleName() {
            return this.circleName;
        }

        /**
         *
         * @return phone number
         */
        public String getPhoneNumber() {
            return this.phoneNumber;
        }
    }

    @Override
    protected String endpoint() {
        return "get_operator_data";
    }

    @Override
    public GetOperatorDataResponse getResponse() {
        // Builds a new response object on each call from the inherited response field.
        return new GetOperatorDataResponse(response);
    }

    public GetOperatorDataRequest() {
        super();
    }

    public GetOperatorDataRequest(String phoneNumber) {
        super();
        // The number goes out as the phone_number argument; the no-argument constructor sends
        // none.
        postArgs.put(PHONE_NUMBER, phoneNumber);
    }
}
