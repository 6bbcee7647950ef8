package co.miravio.api.referrals;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

public class GetReferralCodeRequest extends SignedJanaApiRequest {

    private static final String REFERRAL_CODE = "rcode";

    @Override
    protected String endpoint() {
        return "v1/get_referral_code";
    }

    @Override
    public GetReferralCodeResponse getResponse() {
        return new GetReferralCodeResponse(response);
    }

    public static class GetReferralCodeResponse extends JanaApiResponse {
        /** Vars */
        private String referralCode;

        public GetReferralCodeResponse(final Response response) {
            super(response);
        }

        /**
         * This is parsed without an isSuccessful check. Null is passed as the fallback, so
         * getReferralCode yields null when the code is absent.
         */
        @Override
        protected void parseExtra() {
            referralCode = getResponseDataItem(String.class, REFERRAL_CODE, null);
        }

        public String getReferralCode() {
            return referralCode;
        }
    }
}
