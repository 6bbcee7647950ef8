/*
 * Asks the server to top up a phone number with a product code, tagged with the calling app and an
 * idempotency key, under a session token. The updated Balance is read from the reply data.
 */
package com.ralvonix.ewallet.sdk.topup;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletResponse;

import okhttp3.Response;

public class RequestTopupRequest
    extends SessionRequest
{

    @Override
    public JanaApiResponse getResponse()
    {
        return createResponse();
    }

    /**
     * The caller supplies idempodencyKey, which is posted under idempotency_key, and nothing here
     * generates or checks it.
     */
    public  RequestTopupRequest(
            String sessionToken,
            String productCode,
            String phoneNumber,
            String sourceApp,
            String idempodencyKey)
    {
        setSessionToken(sessionToken);
        postArgs.put("phone_number", phoneNumber);
        postArgs.put("product_code", productCode);
        postArgs.put("source_app", sourceApp);
        postArgs.put("idempotency_key", idempodencyKey);
    }

    @Override
    protected String endpoint()
    {
        return "topup/request_topup";
    }

    public RequestTopupResponse createResponse()
    {
        return new RequestTopupResponse(response);
    }

    public static class RequestTopupResponse
        extends WalletResponse
    {
        private Balance balance;

        public RequestTopupResponse(Response response)
        {
            super(response);
        }

        @Override
        protected void parseExtra()
        {
            // The whole responseData map goes to Balance.fromMap rather than a nested item, and
            // the result never changes isSuccessful.
            balance = Balance.fromMap(responseData);
        }

        public Balance getBalance()
        {
            return balance;
        }
    }
}
