/*
 * Sends a phone-number confirmation code together with device identifiers through the signed
 * request base rather than SessionRequest, so no session token is set. The reply yields the
 * session token, user id, currency code and an operator-selection flag. Callers read those values
 * through the getters on ConfirmUserResponse once the base class has run parseExtra. The getters
 * return fields that only parseExtra fills.
 */
package com.ralvonix.ewallet.sdk.request.user;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import okhttp3.Response;

public class ConfirmUserRequest
    extends SignedJanaApiRequest
{
    public ConfirmUserRequest(
            String phoneNumber,
            String country,
            String confirmationCode,
            String androidId,
            String advertisingId,
            String deviceId,
            String pcid,
            String serial
    )
    {
        // Each argument is put into postArgs without any validation in this constructor.
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("country", country);
        postArgs.put("confirmation_code", confirmationCode);
        postArgs.put("android_id", androidId);
        postArgs.put("advertising_id", advertisingId);
        postArgs.put("device_id", deviceId);
        postArgs.put("pcid", pcid);
        postArgs.put("serial", serial);
    }

    @Override
    protected String endpoint()
    {
        return "user/confirm";
    }

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    public ConfirmUserResponse createResponse()
    {
        return new ConfirmUserResponse(response);
    }

    public static class ConfirmUserResponse
            extends JanaApiResponse
    {
        private String sessionToken;
        private String userId;
        private boolean operatorSelectionRequired;
        private String currencyCode;


        public ConfirmUserResponse(Response response)
        {
            super(response);
        }

        @Override protected void parseExtra()
        {
            // These checks only clear success and never return, so all three strings are still
            // read after one fails, and any one empty value fails the whole response.
            sessionToken = (String)getResponseDataItem(String.class, "session_token");
            if( StringUtils.isEmpty(sessionToken)) { setSuccessful(false); }

            userId = (String)getResponseDataItem(String.class, "user_id");
            if( StringUtils.isEmpty(userId)) { setSuccessful(false); }

            currencyCode = (String)getResponseDataItem(String.class, "currency_code");
            if( StringUtils.isEmpty(currencyCode)) { setSuccessful(false); }

            // The only field whose value does not affect whether the response counts as
            // successful.
            operatorSelectionRequired = getResponseDataItem(Boolean.class, "operator_selection_required", true);
        }

        public String getSessionToken()
        {
            return sessionToken;
        }

        public String getUserId()
        {
            return userId;
        }

        public boolean isOperatorSelectionRequired()
        {
            return operatorSelectionRequired;
        }

        public String getCurrencyCode()
        {
            return currencyCode;
        }

    }
}
