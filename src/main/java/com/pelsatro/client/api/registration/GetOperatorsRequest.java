/*
 * Asks the get_operators endpoint for the operator and circle lists, the available plan types and
 * the operator and circle the device is currently on, optionally in a lowercased preferred
 * language. The nested response turns the raw lists into maps during parseExtra, but only for a
 * successful response; otherwise every getter returns null.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

/**
 * Fetches all supported operators and circles.
 */
public class GetOperatorsRequest extends SignedFIBRequest
{
    private static final String CURRENT_OPERATOR = "current_operator";
    private static final String AIRCOM_PLAN_TYPES = "aircom_plan_types";
    private static final String AVAILABLE_OPERATORS = "available_operators";
    private static final String OPERATORS = "operators";
    private static final String CIRCLES = "circles";

    public GetOperatorsRequest()
    {
    }

    /**
     * Lowercases the language before sending, so "EN" becomes "en"; a null language is still put
     * under the "language" key with a null value.
     */
    public GetOperatorsRequest(String preferredLanguage)
    {
        preferredLanguage = (preferredLanguage == null) ? null : preferredLanguage.toLowerCase();
        this.postArgs.put("language", preferredLanguage);
    }

    @Override
    protected String endpoint()
    {
        return "get_operators";
    }

    @Override
    public GetOperatorsResponse getResponse()
    {
        return new GetOperatorsResponse(response);
    }

    public class GetOperatorsResponse extends FIBResponse
    {
        /**
         * Raw maps: each entry from the operators or circles list maps its "id" to its "name", and
         * dataPlans maps each plan type to itself.
         */
        private HashMap<String, String> operators, circles, dataPlans;
        private String currentOperator, currentCircle;

        public GetOperatorsResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            if(this.isSuccessful())
            {
                //Parse the list of all possible operators and circles
                this.operators = new HashMap<>();
                this.circles = new HashMap<>();
                this.dataPlans = new HashMap<>();
                // Expects available_operators to be a map holding "operators" and "circles" lists;
                // if it is absent, the cast gives null and the following get calls throw
                // NullPointerException.
                HashMap availableOperators = (HashMap) this.getResponseDataItem(AVAILABLE_OPERATORS);
                ArrayList operatorsList = (ArrayList) availableOperators.get(OPERATORS);
                ArrayList circlesList = (ArrayList) availableOperators.get(CIRCLES);
                for (int i = 0; i < operatorsList.size(); i++)
                {
                    ((HashMap) this.operators).put(((HashMap) operatorsList.get(i)).get("id"), ((HashMap) operatorsList.get(i)).get("name"));
                }
                for (int i = 0; i < circlesList.size(); i++)
                {
                    ((HashMap) this.circles).put(((HashMap) circlesList.get(i)).get("id"), ((HashMap) circlesList.get(i)).get("name"));
                }
                ArrayList availablePlanTypes = (ArrayList) this.getResponseDataItem(AIRCOM_PLAN_TYPES);

                for (int j = 0; j < availablePlanTypes.size(); j++)
                {
                    ((HashMap) this.dataPlans).put(availablePlanTypes.get(j), availablePlanTypes.get(j));
                }

                //Parse the operator and circle we are running on
                HashMap currentOperator = (HashMap) getResponseDataItem(CURRENT_OPERATOR);
                String currentOperatorId = (String) currentOperator.get("operator_id");
                String currentCircleId = (String) currentOperator.get("circle_id");
                this.currentOperator = currentOperatorId;
                this.currentCircle = currentCircleId;
            }
        }

        public HashMap getOperators()
        {
            return this.operators;
        }

        public HashMap getCircles()
        {
            return this.circles;
        }

        public HashMap getDataPlans() { return this.dataPlans; }

        public String getCurrentOperator()
        {
            return this.currentOperator;
        }

        public String getCurrentCircle()
        {
            return this.currentCircle;
        }
    }
}
