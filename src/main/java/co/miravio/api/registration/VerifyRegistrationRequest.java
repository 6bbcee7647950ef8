package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class VerifyRegistrationRequest extends SignedJanaApiRequest {
    /** Vars */
    private static final String EWALLET_ID = "ewallet_id";
    private static final String REGISTRATION_VALID = "registration_valid";

    @Override
    protected String endpoint() {
        return "v2/verify_registration";
    }

    public VerifyRegistrationRequest(String eWalletCustomerId) {
        postArgs.put(EWALLET_ID, eWalletCustomerId);
    }

    /**
     * This is declared as the base type, so callers cast to VerifyRegistrationResponse to reach
     * isRegistrationValid.
     */
    @Override
    public JanaApiResponse getResponse() {
        return new VerifyRegistrationResponse(response);
    }

    public static class VerifyRegistrationResponse extends JanaApiResponse {
        /** Vars */
        private boolean registrationValid;

        public VerifyRegistrationResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // True is passed as the fallback, so a response without registration_valid counts as
            // valid. Only an explicit false marks the registration invalid.
            registrationValid = getResponseDataItem(Boolean.class, REGISTRATION_VALID, true);
        }

        public boolean isRegistrationValid() {
            return registrationValid;
        }
    }
}
