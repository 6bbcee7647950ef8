/*
 * Submits a phone number and its confirmation code to the confirm endpoint. The response reads the
 * operator, circle, user id, the lucky browser precredit flag and the experiment data.
 * ConfirmNewNumberRequest extends this class, inheriting the constructor arguments and getResponse
 * but changing the endpoint.
 */
package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.experiments.ExperimentData;

import java.util.Map;

import okhttp3.Response;

/**
 * Makes a request to confirm that a phone number registration is owned by the device
 *
 */
public class VerifyConfirmationCodeRequest extends SignedJanaApiRequest {

    private static final String OPERATOR = "operator";
    private static final String CIRCLE = "circle";
    private static final String USER_ID = "user_id";
    private static final String LUCKY_BROWSER_PRECREDITED ="lucky_browser_precredited";

    @Override
    protected String endpoint() {
        return "v1/confirm";
    }

    @Override
    public VerifyConfirmationCodeResponse getResponse() {
        // Yields null when no response is stored.
        return response == null ? null : new VerifyConfirmationCodeResponse(response);
    }

    public VerifyConfirmationCodeRequest(String newPhoneNumber, String confirmationCode) {
        postArgs.put("phone_number", newPhoneNumber);
        postArgs.put("confirmation_code", confirmationCode);
    }

    public static class VerifyConfirmationCodeResponse extends JanaApiResponse {

        private String operator;
        private String circle;
        private String userId;
        private boolean hasReceivedLuckyPrecredit;
        private ExperimentData experimentData;

        public VerifyConfirmationCodeResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // These reads run without an isSuccessful check, unlike SetOperatorResponse.
            operator = getResponseDataItem(String.class, OPERATOR);
            circle = getResponseDataItem(String.class, CIRCLE);
            userId = getResponseDataItem(String.class, USER_ID);
            // Passes false as the fallback when lucky_browser_precredited is absent.
            hasReceivedLuckyPrecredit = getResponseDataItem(Boolean.class, LUCKY_BROWSER_PRECREDITED, false);
            parseExperimentData();
        }

        public String getOperator() {
            return operator;
        }

        public String getCircle() {
            return circle;
        }

        public String getUserId() {
            return userId;
        }

        /**
         * Overrides the base hook and is also called from parseExtra, so experimentData is rebuilt
         * on each parse.
         */
        @Override
        public void parseExperimentData() {
            // Passes the experiment data map and its metadata map together into one
            // ExperimentData.
            experimentData = new ExperimentData(getResponseDataItem(Map.class, "experiment_data"),
                    getResponseDataItem(Map.class, "experiment_metadata"));
        }

        public boolean hasReceivedLuckyPrecredit() {
            return hasReceivedLuckyPrecredit;
        }

        @Override
        public ExperimentData getExperimentData() {
            return experimentData;
        }
    }
}
