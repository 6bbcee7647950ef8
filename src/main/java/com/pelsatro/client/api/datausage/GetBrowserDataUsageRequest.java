/*
 * Requests the account's current data usage figures from the signed get_data_usage endpoint and
 * holds them in a read-only response. The response reads each figure as a named data item, passing
 * 0, false or null as the fallback value, and maps plan_type onto the plan enum. Nothing is parsed
 * for an unsuccessful response, so every field then keeps its Java default of zero, false or null.
 * The getters only return what parseExtra stored.
 */
package com.pelsatro.client.api.datausage;

import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.SignedFIBRequest;
import com.pelsatro.client.constant.AircomPlanTypeEnum;

import okhttp3.Response;

public class GetBrowserDataUsageRequest extends SignedFIBRequest {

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
    private static final String PLAN_TYPE = "plan_type";
    private static final String RECURRING_PREPAY_EXPIRATION_DATE = "recurring_prepay_expiration_date";

    @Override
    protected String endpoint() {
        return "get_data_usage";
    }

    @Override
    public GetBrowserDataUsageResponse getResponse() {
        return new GetBrowserDataUsageResponse(this.response);
    }

    /**
     * Fields are package-private, so code in this package can read them directly; outside it, only
     * the getters expose them.
     */
    public static class GetBrowserDataUsageResponse extends FIBResponse {
        int balance;
        int usedThisPeriod;
        int minTopupMB;
        int minTopupCurrency;
        int maxForPeriod;
        int daysLeftInPeriod;
        int maxPrepayDataAmount;
        int totalPrepayForPeriod;
        boolean hasReceivedPrepay;
        AircomPlanTypeEnum planType;
        String recurringPrepayExpirationDate;

        public GetBrowserDataUsageResponse(Response r) { super(r); }

        @Override
        protected void parseExtra() {
            // Skipping the parse for a failed call leaves every field at its default, so callers
            // should check isSuccessful before trusting a zero balance or a null plan type.
            if (!this.isSuccessful()) return;
            // Each call passes a fallback of 0 so that the result can be stored straight into an
            // int field.
            this.balance = this.getResponseDataItem(Integer.class, BALANCE, 0);
            this.usedThisPeriod = this.getResponseDataItem(Integer.class, USED_IN_GIVEN_PERIOD, 0);
            this.minTopupMB = this.getResponseDataItem(Integer.class, MINIMUM_TOPUP, 0);
            this.minTopupCurrency = this.getResponseDataItem(Integer.class, MINIMUM_TOPUP_CURRENCY, 0);
            this.maxForPeriod = this.getResponseDataItem(Integer.class, MAX_IN_GIVEN_PERIOD, 0);
            this.daysLeftInPeriod = this.getResponseDataItem(Integer.class, DAYS_LEFT_IN_PERIOD, 0);
            this.maxPrepayDataAmount = this.getResponseDataItem(Integer.class, MAX_PREPAY_DATA_AMOUNT, 0);
            // Boolean flag with false as its fallback, so an absent received_prepay reads as no
            // prepay received.
            this.hasReceivedPrepay = this.getResponseDataItem(Boolean.class, RECEIVED_PREPAY, false);
            // Null is the fallback here, so getRecurringPrepayExpirationDate may return null when
            // the item is absent.
            this.recurringPrepayExpirationDate = this.getResponseDataItem(String.class, RECURRING_PREPAY_EXPIRATION_DATE, null);
            this.totalPrepayForPeriod = this.getResponseDataItem(Integer.class, TOTAL_PREPAY_FOR_PERIOD, 0);
            // plan_type is read without a fallback and passed to the enum's fromString, so
            // whatever fromString does with an absent or unknown value decides the plan type.
            this.planType = AircomPlanTypeEnum.fromString(this.getResponseDataItem(PLAN_TYPE));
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

        public AircomPlanTypeEnum getPlanType() {
            return this.planType;
        }
    }

}
