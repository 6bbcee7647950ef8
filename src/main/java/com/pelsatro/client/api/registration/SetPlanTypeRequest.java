/*
 * Sends a phone number and chosen plan type to the set_plan_type endpoint. The response adds
 * nothing to FIBResponse, and getResponse returns null while no response is held.
 * UserSetPlanTypeRequest sends the same arguments to another endpoint.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import okhttp3.Response;

public class SetPlanTypeRequest extends SignedFIBRequest
{
    public SetPlanTypeRequest(String phoneNumber, String aircomPlanType)
    {
        this.postArgs.put("phone_number", phoneNumber);
        this.postArgs.put("aircom_plan_type", aircomPlanType);
    }

    @Override
    protected String endpoint()
    {
        return "set_plan_type";
    }

    @Override
    public SetPlanTypeResponse getResponse()
    {
        return this.response == null ? null : new SetPlanTypeResponse(this.response);
    }

    public class SetPlanTypeResponse extends FIBResponse
    {
        public SetPlanTypeResponse(Response response)
        {
            super(response);
        }
    }
}
