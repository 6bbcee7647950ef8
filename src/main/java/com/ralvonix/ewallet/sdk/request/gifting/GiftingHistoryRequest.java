/*
 * Fetches the session's airtime gifting history from history/gifting_history, optionally paged
 * with since and limit. The response uses wallet error parsing, converts each airtime_gifts entry
 * with AirtimeGift.fromMap and fails when that list is missing.
 */
package com.ralvonix.ewallet.sdk.request.gifting;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.request.SessionRequest;
import com.ralvonix.ewallet.sdk.request.WalletResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Gifting history
 */
public class GiftingHistoryRequest extends SessionRequest {

    @Override
    public JanaApiResponse getResponse() {
        return createResponse();
    }

    @Override
    protected String endpoint() {
        return "history/gifting_history";
    }

    public GiftingHistoryRequest(String sessionToken) {
        setSessionToken(sessionToken);
    }

    /**
     * Chains to the one-argument constructor so the session token is set before the paging
     * arguments.
     */
    public GiftingHistoryRequest(String sessionToken, long since, int limit) {
        this(sessionToken);
        postArgs.put("since", since);
        postArgs.put("limit", limit);
    }

    public GiftingHistoryResponse createResponse() {
        return new GiftingHistoryResponse(response);
    }

    public static class GiftingHistoryResponse extends WalletResponse {

        private List gifts;

        public GiftingHistoryResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {
            // Base parsing runs first; a null airtime_gifts item marks failure and leaves gifts
            // null, while entries for which fromMap returns null are dropped without logging, so
            // four entries with one bad one yield three gifts.
            super.parseExtra();
            List giftList = getResponseDataItem(List.class, "airtime_gifts");
            if (giftList == null) {
                setSuccessful(false);
            }
            else {
                gifts = new ArrayList<>();
                for (Map model : (List<Map>) giftList) {
                    AirtimeGift gift = AirtimeGift.fromMap(model);
                    if (gift != null) {
                        gifts.add(gift);
                    }
                }
            }
        }

        public List getGifts() {
            return gifts;
        }
    }
}
