/*
 * Requests the user's current data usage and reward state from the v2/get_data_usage endpoint and
 * exposes each figure through a getter. Signing, sending and response handling come from
 * SignedJanaApiRequest and JanaApiResponse. This class supplies only the endpoint and a response
 * type whose parseExtra copies the named fields out of the response data. When the response is not
 * successful, every field keeps its Java default of 0.
 */
package co.miravio.api.datausage;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.SignedJanaApiRequest;

import okhttp3.Response;

import org.json.JSONException;

public class GetBrowserDataUsageRequest extends SignedJanaApiRequest {

    private static final String BALANCE = "balance";
    private static final String USED_IN_GIVEN_PERIOD = "used_in_given_period";
    private static final String REWARDS_WON_PERIOD = "rewards_won_period";
    private static final String MINIMUM_TOPUP = "minimum_topup";
    private static final String MINIMUM_TOPUP_CURRENCY = "minimum_topup_currency";
    private static final String MAX_IN_GIVEN_PERIOD = "max_in_given_period";
    private static final String DAYS_LEFT_IN_PERIOD = "days_left_in_period";
    private static final String POINTS_MULTIPLIER = "points_multiplier";
    private static final String REWARDS_LEFT_TODAY = "rewards_left_today";
    private static final String REWARDS_DAILY_LIMIT = "reward_daily_limit";

    public static final String TAG = ReportBrowserDataUsageRequest.class.getSimpleName();

    @Override
    protected String endpoint() {
        return "v2/get_data_usage";
    }

    @Override
    public GetBrowserDataUsageResponse getResponse() {
        return new GetBrowserDataUsageResponse(response);
    }

    /**
     * The fields are package-private, so other classes in this package can read them directly as
     * well as through the getters.
     */
    public static class GetBrowserDataUsageResponse extends JanaApiResponse {

        int balance;
        int usedThisPeriod;
        int rewardsWonPeriod;
        int minTopupMB;
        double minTopupCurrency;
        int maxForPeriod;
        int pointsMultiplier;
        int daysLeftInPeriod;
        int rewardsLeftToday;
        int rewardsDailyLimit;

        public GetBrowserDataUsageResponse(Response response) {
            super(response);
        }

        @Override
        protected void parseExtra() {

            if (isSuccessful()) {

                // Each integer lookup passes 0 as its last argument, except pointsMultiplier,
                // which passes 1, the neutral value for a multiplier.
                balance = getResponseDataItem(Integer.class, BALANCE, 0);
                usedThisPeriod = getResponseDataItem(Integer.class, USED_IN_GIVEN_PERIOD, 0);
                rewardsWonPeriod = getResponseDataItem(Integer.class, REWARDS_WON_PERIOD, 0);
                minTopupMB = getResponseDataItem(Integer.class, MINIMUM_TOPUP, 0);

                // The currency amount may be fractional; otherwise fall back to an integer lookup
                try {
                    // getDouble accepts both whole and fractional numbers: 49 gives 49.0, and 2.5
                    // stays 2.5. Only when it throws, as for a missing key, is the generic Integer
                    // lookup used, and its result is widened to double.
                    minTopupCurrency = rawResponseData.getDouble(MINIMUM_TOPUP_CURRENCY);
                } catch (JSONException e) {
                    minTopupCurrency = getResponseDataItem(Integer.class, MINIMUM_TOPUP_CURRENCY, 0);
                }

                maxForPeriod = getResponseDataItem(Integer.class, MAX_IN_GIVEN_PERIOD, 0);
                daysLeftInPeriod = getResponseDataItem(Integer.class, DAYS_LEFT_IN_PERIOD, 0);
                pointsMultiplier = getResponseDataItem(Integer.class, POINTS_MULTIPLIER, 1);

                rewardsLeftToday = getResponseDataItem(Integer.class, REWARDS_LEFT_TODAY, 0);
                rewardsDailyLimit = getResponseDataItem(Integer.class, REWARDS_DAILY_LIMIT, 0);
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

        public int getPointsMultiplier() {
            return pointsMultiplier;
        }

        public int getRewardsLeftToday() {
            return rewardsLeftToday;
        }

        public int getRewardsDailyLimit() {
            return rewardsDailyLimit;
        }
    }


}
