/*
 * Uploads recent browser data usage records to the signed report_recent_data_usage endpoint and
 * reads back the account's updated usage figures. The constructor serializes each record to JSON
 * and posts them all together under chunks. A record whose serialization throws is logged and left
 * out, so the upload carries the rest. The response parses most of the same figures as the
 * get_data_usage response, without a plan type but with a prepay completion flag and a timestamps
 * list. It parses nothing when the call failed.
 */
package com.pelsatro.client.api.datausage;

import android.util.Log;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.models.datausage.BrowserDataUsageRecord;

import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportBrowserDataUsageRequest extends SignedFIBRequest {

    public static final String TAG = ReportBrowserDataUsageRequest.class.getSimpleName();

    private static final String BALANCE = "balance";
    private static final String USED_IN_GIVEN_PERIOD = "used_in_given_period";
    private static final String MINIMUM_TOPUP = "minimum_topup";
    private static final String MINIMUM_TOPUP_CURRENCY = "minimum_topup_currency";
    private static final String MAX_IN_GIVEN_PERIOD = "max_in_given_period";
    private static final String DAYS_LEFT_IN_PERIOD = "days_left_in_period";
    private static final String MAX_PREPAY_DATA_AMOUNT = "max_prepay_data_amount";
    private static final String TOTAL_PREPAY_FOR_PERIOD = "total_prepay_for_period";
    private static final String RECEIVED_PREPAY = "received_prepay";
    private static final String RECURRING_PREPAY_EXPIRATION_DATE = "recurring_prepay_expiration_date";
    private static final String HAS_PREPAY_COMPLETED = "has_prepay_completed";
    private static final String TIMESTAMPS = "timestamps";
    private static final String CHUNKS = "chunks";

    @Override
    protected String endpoint() {
        return "report_recent_data_usage";
    }

    /**
     * An empty list still posts an empty chunks array; a null list would throw at the loop.
     */
    public ReportBrowserDataUsageRequest(final List<BrowserDataUsageRecord> records) {

        JSONArray chunks = new JSONArray();

        for (BrowserDataUsageRecord rec : records) {
            try {
                chunks.put(rec.asJson());
            } catch (JSONException ex) {
                // Logging and continuing means one bad record does not abort the report; for
                // example, three records with one failing send a two-element chunks array.
                Log.e(TAG, ex.getMessage(), ex);
            }
        }

        // The array goes into the inherited postArgs under the chunks key; the constructor adds
        // nothing else.
        this.postArgs.put(CHUNKS, chunks);
    }

    @Override
    public ReportBrowserDataUsageResponse getResponse() {
        // Returns null until a response exists, so callers need a null check as well as an
        // isSuccessful check.
        return this.response == null ? null : new ReportBrowserDataUsageResponse(this.response);
    }

    public static class ReportBrowserDataUsageResponse extends FIBResponse {

        private List<Long> timestamps;
        int balance;
        int usedThisPeriod;
        int minTopupMB;
        int minTopupCurrency;
        int maxForPeriod;
        int daysLeftInPeriod;
        int maxPrepayDataAmount;
        int totalPrepayForPeriod;
        String recurringPrepayExpirationDate;
        boolean hasPrepayCompleted;
        boolean hasReceivedPrepay;

        public ReportBrowserDataUsageResponse(Response r) { super(r); }

        @Override
        protected void parseExtra() {
            // A failed call returns early, leaving timestamps null and every figure at 0 or false.
            if (!this.isSuccessful()) return;
            // timestamps falls back to null, so getTimestamps can return null even for a
            // successful response.
            this.timestamps = this.getResponseDataItem(List.class, TIMESTAMPS, null);
            this.balance = this.getResponseDataItem(Integer.class, BALANCE, 0);
            this.usedThisPeriod = this.getResponseDataItem(Integer.class, USED_IN_GIVEN_PERIOD, 0);
            this.minTopupMB = this.getResponseDataItem(Integer.class, MINIMUM_TOPUP, 0);
            this.minTopupCurrency = this.getResponseDataItem(Integer.class, MINIMUM_TOPUP_CURRENCY, 0);
            this.maxForPeriod = this.getResponseDataItem(Integer.class, MAX_IN_GIVEN_PERIOD, 0);
            this.daysLeftInPeriod = this.getResponseDataItem(Integer.class, DAYS_LEFT_IN_PERIOD, 0);
            this.maxPrepayDataAmount = this.getResponseDataItem(Integer.class, MAX_PREPAY_DATA_AMOUNT, 0);
            this.recurringPrepayExpirationDate = this.getResponseDataItem(String.class, RECURRING_PREPAY_EXPIRATION_DATE, null);
            // has_prepay_completed is read only by this endpoint's response and defaults to false
            // when absent.
            this.hasPrepayCompleted = this.getResponseDataItem(Boolean.class, HAS_PREPAY_COMPLETED, false);
            this.totalPrepayForPeriod = this.getResponseDataItem(Integer.class, TOTAL_PREPAY_FOR_PERIOD, 0);
            this.hasReceivedPrepay = this.getResponseDataItem(Boolean.class, RECEIVED_PREPAY, false);
        }

        public int getDataBalance() {
            return this.balance;
        }

        public int getDataUsedThisPeriod() {
            return this.usedThisPeriod;
        }

        public int getMinTopupMB() {
            return this.minTopupMB;
        }

        public int getMinTopupCurrency() {
            return this.minTopupCurrency;
        }

        public int getMaxDataForPeriod() {
            return this.maxForPeriod;
        }

        public int getDaysLeftInPeriod() {
            return this.daysLeftInPeriod;
        }

        public boolean hasReceivedPrepay() {
            return this.hasReceivedPrepay;
        }

        public int getMaxPrepayDataAmount() {
            return this.maxPrepayDataAmount;
        }

        public int getTotalPrepayForPeriod() {
            return this.totalPrepayForPeriod;
        }

        public String getRecurringPrepayExpirationDate() {
            return this.recurringPrepayExpirationDate;
        }

        public boolean hasPrepayCompleted() { return this.hasPrepayCompleted; }

        public List<Long> getTimestamps() {
            return this.timestamps;
        }
    }
}
