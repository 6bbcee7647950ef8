/*
 * Submits a phone number and SMS confirmation code to the confirm endpoint. The nested response
 * reads back the operator and circle and builds experiment data from two response maps, without
 * first checking whether the call succeeded. ConfirmNewNumberRequest reuses this constructor and
 * response, changes the endpoint and adds a new_phone_number argument.
 */
package com.pelsatro.client.api.registration;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.api.experiments.ResponseWithExperimentData;
import com.pelsatro.client.models.experiments.ExperimentData;

import java.util.Map;

import okhttp3.Response;

/**
 * Verifies that phone number is owned by user via confirmation code
 */
public class VerifyConfirmationCodeRequest extends SignedFIBRequest
{
    private static final String OPERATOR = "operator";
    private static final String CIRCLE = "circle";

    public VerifyConfirmationCodeRequest(String phoneNumber, String confirmationCode)
    {
        this.postArgs.put("phone_number", phoneNumber);
        this.postArgs.put("confirmation_code", confirmationCode);
    }

    @Override
    protected String endpoint()
    {
        return "confirm";
    }

    @Override
    public VerifyConfirmationCodeResponse getResponse()
    {
        return this.response == null ? null : new VerifyConfirmationCodeResponse(this.response);
    }

    public class VerifyConfirmationCodeResponse extends FIBResponse implements ResponseWithExperimentData
    {
        private String operator;
        private String circle;
        private ExperimentData experimentData;

        public VerifyConfirmationCodeResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            // The raw items are cast straight to String, so a value of any other type here throws
            // ClassCastException.
            this.operator = (String) this.getResponseDataItem(OPERATOR);
            this.circle = (String) this.getResponseDataItem(CIRCLE);
            // Called last, so experimentData is set by the same parse that fills operator and
            // circle, and getExperimentData depends on parseExtra having run.
            this.parseExperimentData();
        }

        public String getOperator()
        {
            return this.operator;
        }

        public String getCircle()
        {
            return this.circle;
        }

        @Override
        public void parseExperimentData()
        {
            // Both maps, experiment_data and experiment_metadata, go to the ExperimentData
            // constructor as read, even if either one is absent.
            this.experimentData = new ExperimentData(getResponseDataItem(Map.class, "experiment_data"), getResponseDataItem(Map.class, "experiment_metadata"));
        }

        @Override
        public ExperimentData getExperimentData()
        {
            return this.experimentData;
        }
    }
}
