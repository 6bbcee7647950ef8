/*
 * Stores the operator, optional circle and optional plan type chosen for a phone number through
 * the set_operator endpoint. On success, the nested response turns the returned aircom_plan_types
 * list into a map of each type to itself and parses the returned top-up details. On failure those
 * values stay null, and getResponse returns null while no response is held.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.api.topup.TopupDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * Stores network operator information for the supplied phone number and circle.
 */
public class SetOperatorRequest extends SignedFIBRequest
{
    private static final String AIRCOM_PLAN_TYPES = "aircom_plan_types";
    private static final String TOPUP_INFO = "topup_info";

    public SetOperatorRequest(String phoneNumber, String operator, String circle)
    {
        this.postArgs.put("phone_number", phoneNumber);
        this.postArgs.put("operator", operator);
        //Circle is optional
        if(circle != null)
        {
            this.postArgs.put("circle", circle);
        }
    }

    public SetOperatorRequest(String phoneNumber, String operator, String circle, String additionalDataPlan)
    {
        this.postArgs.put("phone_number", phoneNumber);
        this.postArgs.put("operator", operator);
        //Circle is optional
        if(circle != null)
        {
            this.postArgs.put("circle", circle);
        }
        // Unlike circle, the plan type is put even when it is null.
        this.postArgs.put("aircom_plan_type", additionalDataPlan);
    }

    @Override
    protected String endpoint()
    {
        return "set_operator";
    }

    @Override
    public SetOperatorResponse getResponse()
    {
        return this.response == null ? null : new SetOperatorResponse(this.response);
    }

    public class SetOperatorResponse extends FIBResponse implements TopupDetails.HasTopupDetails
    {
        private HashMap<String,String> dataPlans;
        private TopupDetails topupDetails;

        public SetOperatorResponse(Response response)
        {
            super(response);
        }

        @Override
        public void parseExtra()
        {
            if(this.isSuccessful())
            {
                this.dataPlans = new HashMap<>();
                ArrayList availablePlanTypes = (ArrayList) this.getResponseDataItem(AIRCOM_PLAN_TYPES);

                // Each plan type maps to itself, so ["a","b"] gives {"a":"a","b":"b"}; a missing
                // list makes size() throw NullPointerException.
                for(int j = 0; j < availablePlanTypes.size(); j++)
                {
                    ((HashMap) this.dataPlans).put(availablePlanTypes.get(j), availablePlanTypes.get(j));
                }

                Map rawTopupDetails = (Map) getResponseDataItem(Map.class, TOPUP_INFO);
                // Top-up details are parsed only for a successful response, unlike
                // RegisterNumberResponse, which parses them unconditionally.
                this.topupDetails = TopupDetails.parseTopupDetails(rawTopupDetails);
            }
        }

        public HashMap getDataPlans() { return this.dataPlans; }

        @Override
        public TopupDetails getTopupDetails() { return this.topupDetails; }
    }
}
