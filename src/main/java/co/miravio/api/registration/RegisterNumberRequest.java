package co.miravio.api.registration;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.apiclient.models.experiments.ExperimentData;

import java.util.Map;

import okhttp3.Response;

public class RegisterNumberRequest extends SignedJanaApiRequest {
    /** Vars */
    private static final String REFERRAL_CODE = "rcode";

    /**
     * All six values are posted under fixed keys. eWalletCustomerId goes out as "ewallet_id" and
     * referrerCode as "referrer_code".
     */
    public RegisterNumberRequest(String phoneNumber,
                                 String country,
                                 String eWalletCustomerId,
                                 String referrerCode,
                                 String event,
                                 String source) {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("country", country);
        postArgs.put("ewallet_id", eWalletCustomerId);
        postArgs.put("referrer_code", referrerCode);
        postArgs.put("event", event);
        postArgs.put("source", source);
    }

    public RegisterNumberRequest(String phoneNumber, String country, String preferredLanguage) {
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("country", country);
        // Lowercases the language code so the backend gets one casing.
        preferredLanguage = (preferredLanguage == null) ? null : preferredLanguage.toLowerCase();
        postArgs.put("language", preferredLanguage);
    }

    @Override
    protected String endpoint() {
        return "v2/register";
    }

    @Override
    public RegisterNumberResponse getResponse() {
        return new RegisterNumberResponse(response);
    }

    public static class RegisterNumberResponse extends JanaApiResponse {
        /** Vars */
        private ExperimentData experimentData;
        private String referralCode;
        private String phoneNumber;

        public RegisterNumberResponse(final Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // All parsing lives in parseExperimentData, which also reads the referral code. An
            // override of it must keep both steps.
            parseExperimentData();
            phoneNumber = getResponseDataItem(String.class, "phone_number");
        }

        @Override
        public void parseExperimentData() {
            // Both maps are read whether or not the call succeeded. The referral code comes back
            // under "rcode", not the "referrer_code" key that was sent.
            experimentData = new ExperimentData(
                    getResponseDataItem(Map.class, "experiment_data"),
                    getResponseDataItem(Map.class, "experiment_metadata")
            );
            referralCode = getResponseDataItem(String.class, REFERRAL_CODE);
        }

        @Override
        public ExperimentData getExperimentData() {
            return experimentData;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }
}
