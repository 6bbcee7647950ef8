/*
 * Sends the same phone number and plan-type arguments as SetPlanTypeRequest, but to the
 * user_set_plan_type endpoint.
 */
package com.pelsatro.client.api.registration;

public class UserSetPlanTypeRequest extends SetPlanTypeRequest
{
    public UserSetPlanTypeRequest(String phoneNumber, String aircomPlanType)
    {
        super(phoneNumber, aircomPlanType);
    }

    @Override
    protected String endpoint()
    {
        return "user_set_plan_type";
    }
}
