/*
 * Session-signed request to user/get_balance for one currency code; its response builds a Balance
 * from the whole response data.
 */
package com.ralvonix.ewallet.sdk.request.balance;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import okhttp3.Response;

public class GetBalanceRequest extends SessionRequest {

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "user/get_balance";
    }

    public GetBalanceRequest(String sessionToken, String currencyCode) {
        setSessionToken(sessionToken);
        postArgs.put("currency_code", currencyCode);
    }

    public BalanceResponse createResponse() {
        return new BalanceResponse(response);
    }

    public static class BalanceResponse extends JanaApiResponse {

        private Balance balance;

        public BalanceResponse(Response response) {
            super(response);
        }

        /**
         * The parent's parsing runs first, then success is cleared when Balance.fromMap returns
         * null, so callers must check success before using getBalance.
         */
        @Override
        protected void parseExtra() {
            super.parseExtra();
            balance = Balance.fromMap(responseData);
            if (balance == null) {
                setSuccessful(false);
            }
        }

        public Balance getBalance() {
            return balance;
        }
    }
}
