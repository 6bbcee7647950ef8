/*
 * Session-signed request to history/credit_history in a given language, optionally paged with
 * since and limit. Its response turns the credits list into UserCredit objects, logging and
 * skipping malformed entries, and marks itself failed when the list is missing.
 */
package com.ralvonix.ewallet.sdk.request.credithistory;

import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.request.SessionRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Credit history
 *
 */
public class CreditHistoryRequest extends SessionRequest {

    private static final String TAG = CreditHistoryRequest.class.getSimpleName();

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "history/credit_history";
    }

    public CreditHistoryRequest(String sessionToken, String language) {
        setSessionToken(sessionToken);
        postArgs.put("language", language);
    }

    /**
     * Delegates to the two-argument constructor so the session token and language are set before
     * since and limit are added.
     */
    public CreditHistoryRequest(String sessionToken, String language, long ts, int count) {
        this(sessionToken, language);
        postArgs.put("since", ts);
        postArgs.put("limit", count);
    }

    public CreditHistoryResponse createResponse() {
        return new CreditHistoryResponse(response);
    }

    public static class CreditHistoryResponse extends JanaApiResponse {

        private List credits;

        public CreditHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // When getResponseDataItem gives null, the response is marked failed and credits stays
            // null, so getCredits then returns null.
            List creditList = getResponseDataItem(List.class, "credits");
            if (creditList == null) {
                setSuccessful(false);
            }
            else {
                credits = new ArrayList<>();
                // Each element is cast to Map and passed to UserCredit.fromMap; a null result is
                // logged and skipped, so three items with one malformed give a list of two.
                for (Map model : (List<Map>) creditList) {
                    UserCredit credit = UserCredit.fromMap(model);
                    if (credit == null) {
                        Log.e(TAG, "Ignoring malformed credit object");
                    }
                    else {
                        credits.add(credit);
                    }
                }
            }
        }

        public List getCredits() {
            return credits;
        }
    }
}
