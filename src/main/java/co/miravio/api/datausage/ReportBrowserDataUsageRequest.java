/*
 * Uploads locally recorded browser data-usage chunks to v2/report_recent_data_usage and reads back
 * the updated balance, period figures and top-up details. The constructor turns each
 * BrowserDataUsageRecord into JSON and puts the array under "chunks" in postArgs, so the records
 * must be known when the request is built. ReportBrowserDataUsageResponse then parses the reply in
 * parseExtra. It reads a list of timestamps alongside the same balance fields as the data-usage
 * query.
 */
package co.miravio.api.datausage;

import app.logging.Logger;

import co.miravio.models.datausage.BrowserDataUsageRecord;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportBrowserDataUsageRequest extends SignedJanaApiRequest {

    private static final String CHUNKS = "chunks";
    private static final String TIMESTAMPS = "timestamps";

    private static final String BALANCE = "balance";
    private static final String USED_IN_GIVEN_PERIOD = "used_in_given_period";
    private static final String REWARDS_WON_PERIOD = "rewards_won_period";
    private static final String MINIMUM_TOPUP = "minimum_topup";
    private static final String MINIMUM_TOPUP_CURRENCY = "minimum_topup_currency";
    private static final String MAX_IN_GIVEN_PERIOD = "max_in_given_period";
    private static final String DAYS_LEFT_IN_PERIOD = "days_left_in_period";
    private static final String POINTS_MULTIPLIER = "points_multiplier";
    private static final String IS_FIRST_TOPUP = "is_first_topup";
    private static final String TOPUP_AMOUNT = "topup_amount";

    public static final String TAG = ReportBrowserDataUsageRequest.class.getSimpleName();

    @Override
    protected String endpoint() {
        return "v2/report_recent_data_usage";
    }

    /**
     * A record whose asJson throws is logged and left out, so the posted array can be shorter than
     * usageRecords. An empty list still sends an empty chunks array.
     */
    public ReportBrowserDataUsageRequest(List<BrowserDataUsageRecord> usageRecords) {

        JSONArray chunkArray = new JSONArray();

        for (BrowserDataUsageRecord usageRecord : usageRecords) {
            try {
                chunkArray.put(usageRecord.asJson());
            } catch (JSONException e) {
                Logger.logException(TAG, e.getMessage(), e);
            }
        }

        postArgs.put(CHUNKS, chunkArray);
    }

    @Override
    public ReportBrowserDataUsageResponse getResponse() {
        // Returns null instead of a response object while no response is stored, so callers must
        // check before reading results.
        if (response == null) {
            return null;
        } else {
            return new ReportBrowserDataUsageResponse(response);
        }
    }

    public static class ReportBrowserDataUsageResponse extends JanaApiResponse {

        int balance;
        int usedThisPeriod;
        int rewardsWonPeriod;
        int minTopupMB;
        double minTopupCurrency;
        int maxForPeriod;
        int pointsMultiplier;
        int daysLeftInPeriod;

        /**
         * Stays null when the response is not successful; otherwise it is set in parseExtra.
         */
        private List<Long> timestamps;

        boolean isFirstTopup;
        int topupAmount;

        public ReportBrowserDataUsageResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {

            if (isSuccessful()) {

                // Read the timestamps as a JSON array, falling back to the generic lookup
                try {
                    // The list is created before the array is read. If any step throws, including
                    // a non-numeric element part-way through the loop, the partial list is
                    // discarded and replaced by the result of the generic lookup.
                    timestamps = new ArrayList<>();
                    JSONArray tsArray = rawResponseData.getJSONArray(TIMESTAMPS);
                    for (int k = 0; k < tsArray.length(); k++) {
                        timestamps.add(tsArray.getLong(k));
                    }
                } catch (JSONException e) {
                    timestamps = getResponseDataItem(List.class, TIMESTAMPS, null);
                }

                balance = getResponseDataItem(Integer.class, BALANCE, 0);
                usedThisPeriod = getResponseDataItem(Integer.class, USED_IN_GIVEN_PERIOD, 0);
                rewardsWonPeriod = getResponseDataItem(Integer.class, REWARDS_WON_PERIOD, 0);
                minTopupMB = getResponseDataItem(Integer.class, MINIMUM_TOPUP, 0);

                // The currency amount may be fractional; otherwise fall back to an integer lookup
                try {
                    // getDouble keeps a fractional amount such as 1.5. Only when it throws, as for
                    // a missing key, is the Integer lookup used, and its result is widened to
                    // double.
                    minTopupCurrency = rawResponseData.getDouble(MINIMUM_TOPUP_CURRENCY);
                } catch (JSONException e) {
                    minTopupCurrency = getResponseDataItem(Integer.class, MINIMUM_TOPUP_CURRENCY, 0);
                }

                maxForPeriod = getResponseDataItem(Integer.class, MAX_IN_GIVEN_PERIOD, 0);
                daysLeftInPeriod = getResponseDataItem(Integer.class, DAYS_LEFT_IN_PERIOD, 0);
                // 1 rather than 0 is passed here, the neutral value for a multiplier.
                pointsMultiplier = getResponseDataItem(Integer.class, POINTS_MULTIPLIER, 1);

                // These two top-up fields appear only in this response, not in
                // GetBrowserDataUsageResponse, whose parse otherwise mirrors this one apart from
                // the timestamps and the daily reward figures.
                isFirstTopup = getResponseDataItem(Boolean.class, IS_FIRST_TOPUP, false);
                topupAmount = getResponseDataItem(Integer.class, TOPUP_AMOUNT, 0);
            }

        }

        public int getDataBalance() {
            return balance;
        }

        public int getDataUsedThisPeriod() {
            return usedThisPeriod;
        }

        public int getRewardsWonThisPeriod() {
            return rewardsWonPeriod;
        }

        public int getMinTopupMB() {
            return minTopupMB;
        }

        public double getMinTopupCurrency() {
            return minTopupCurrency;
        }

        public int getMaxDataForPeriod() {
            return maxForPeriod;
        }

        public int getDaysLeftInPeriod() {
            return daysLeftInPeriod;
        }

        public List<Long> getTimestamps() {
            return timestamps;
        }

        public int getPointsMultiplier() {
            return pointsMultiplier;
        }

        public boolean getIsFirstTopup() {
            return isFirstTopup;
        }

        public int getTopupAmount() {
            return topupAmount;
        }
    }
}
