/*
 * Sets the operator, and optionally the circle, for a phone number under the current session via
 * operator/set. The response parses phone_details into a PhoneNumber and is marked failed when
 * either the details or the parsed number is missing.
 */
package com.ralvonix.ewallet.sdk.request.operator;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.Map;

import okhttp3.Response;

public class SetOperatorRequest extends SessionRequest {

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "operator/set";
    }

    public SetOperatorRequest(String sessionToken, String phoneNumber, String operator, String circle) {
        setSessionToken(sessionToken);
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("operator", operator);
        // A null circle is left out of the request entirely rather than sent.
        if (circle != null) {
            postArgs.put("circle", circle);
        }
    }

    public SetOperatorResponse createResponse() {
        return new SetOperatorResponse(response);
    }

    public static class SetOperatorResponse extends JanaApiResponse {

        private PhoneNumber phoneNumber;

        public SetOperatorResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            super.parseExtra();
            Map phoneModel = getResponseDataItem(Map.class, "phone_details");
            if (phoneModel == null) {
                setSuccessful(false);
            }
            // fromMap is called even when phoneModel is null; the next check marks failure
            // whenever no PhoneNumber results, so a response still successful after this step
            // always has a non-null phoneNumber.
            phoneNumber = PhoneNumber.fromMap(phoneModel);
            if (phoneNumber == null) {
                setSuccessful(false);
            }
        }

        public PhoneNumber getPhoneNumber() {
            return phoneNumber;
        }
    }
}
