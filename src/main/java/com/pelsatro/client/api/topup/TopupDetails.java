/*
 * Holds topup settings parsed from a response data map, and dataValid() reports whether the parse
 * succeeded. parseTopupDetails is the only way to build one. It returns an invalid instance for a
 * null map or a missing required field. It returns a valid instance with topupsImpossible set when
 * the data says topups cannot be done, and a fully populated one otherwise. Talktime fields are
 * read only when use_talktime is true.
 */
package com.pelsatro.client.api.topup;

import com.pelsatro.client.util.MapUtil;

import java.util.Map;

public class TopupDetails {

    private static String TOPUPS_IMPOSSIBLE = "topups_impossible";
    private static String BYTE_ALLOWANCE = "byte_allowance";
    private static String TOPUP_THRESHOLD_BYTES = "topup_threshold_bytes";
    private static String ALLOWANCE_PERIOD_DAYS = "allowance_period_days";
    private static String USE_TALKTIME = "use_talktime";
    private static String DATA_EXCHANGE_RATE = "data_exchange_rate";
    private static String TALKTIME_TOPUP_CURRENCY = "talktime_topup_currency";
    private static String TALKTIME_TOPUP_CURRENCYCODE = "talktime_topup_currencycode";

    /**
     * False when the map was null or a required field was missing. The other fields then keep
     * their Java defaults.
     */
    private boolean dataValid;

    /**
     * When true, the instance is valid but every other field keeps its default, since parsing
     * stops there.
     */
    private boolean topupsImpossible;

    private boolean useTalktime;
    private long byteAllowance;
    private int allowancePeriodDays;
    private float dataExchangeRate;
    /**
     * Amount per talktime topup, which is 0 when talktime is not used.
     */
    private float talktimeTopupCurrency;
    private String talktimeTopupCurrencyCode;
    private long topupThresholdBytes;

    private TopupDetails(boolean dataValid){
        this.dataValid = dataValid;
    }

    private TopupDetails(boolean dataValid, boolean topupsImpossible){
        this.dataValid = dataValid;
        this.topupsImpossible = topupsImpossible;
    }

    private TopupDetails(boolean dataValid, boolean topupsImpossible, boolean useTalktime, long byteAllowance, int allowancePeriodDays, float dataExchangeRate, float talktimeTopupCurrency, String talktimeTopupCurrencyCode, long topupThresholdBytes) {
        this.dataValid = dataValid;
        this.topupsImpossible = topupsImpossible;
        this.useTalktime = useTalktime;
        this.byteAllowance = byteAllowance;
        this.allowancePeriodDays = allowancePeriodDays;
        this.dataExchangeRate = dataExchangeRate;
        this.talktimeTopupCurrency = talktimeTopupCurrency;
        this.talktimeTopupCurrencyCode = talktimeTopupCurrencyCode;
        this.topupThresholdBytes = topupThresholdBytes;
    }

    public boolean dataValid() {
        return dataValid;
    }

    public boolean areTopupsImpossible() {
        return topupsImpossible;
    }

    public boolean useTalkTime() {
        return useTalktime;
    }

    public long getByteAllowance() {
        return byteAllowance;
    }

    public int getAllowancePeriodDays() {
        return allowancePeriodDays;
    }

    public float getDataExchangeRate() {
        return dataExchangeRate;
    }

    public float getTalktimeTopupCurrency() {
        return talktimeTopupCurrency;
    }

    public String getTalktimeTopupCurrencyCode() {
        return talktimeTopupCurrencyCode;
    }

    public long getTopupThresholdBytes() {
        return topupThresholdBytes;
    }


    public static TopupDetails parseTopupDetails(Map data) {

        if(data == null){
            return new TopupDetails(false);
        }

        // An absent topups_impossible flag counts as false. A true flag returns before any other
        // field is read, so {topups_impossible: true} alone gives dataValid true and
        // areTopupsImpossible true.
        boolean topupsImpossible = MapUtil.getResponseDataItem(
                data, Boolean.class,
                TopupDetails.TOPUPS_IMPOSSIBLE,
                false
        );

        if(topupsImpossible) {
            return new TopupDetails(
                    true,
                    true
            );
        }

        // use_talktime must be present, even though its value only decides whether the talktime
        // fields are required.
        if(!data.containsKey(TopupDetails.USE_TALKTIME)) {
            return new TopupDetails(false);
        }
        boolean useTalktime = MapUtil.getResponseDataItem(
                data,
                Boolean.class,
                TopupDetails.USE_TALKTIME
        );

        Number byteAllowance = MapUtil.getResponseDataItem(
                data, Number.class,
                TopupDetails.BYTE_ALLOWANCE
        );
        if(byteAllowance == null) {
            return new TopupDetails(false);
        }

        Number allowancePeriod = MapUtil.getResponseDataItem(
                data, Number.class,
                TopupDetails.ALLOWANCE_PERIOD_DAYS
        );
        if(allowancePeriod == null) {
            return new TopupDetails(false);
        }

        Number topupThreshold = MapUtil.getResponseDataItem(
                data, Number.class,
                TopupDetails.TOPUP_THRESHOLD_BYTES
        );
        if(topupThreshold == null) {
            return new TopupDetails(false);
        }

        // These defaults survive when talktime is off, so a non-talktime result has rate 0, amount
        // 0 and a null code.
        float dataExchangeRate = 0;
        float currencyPerTopup = 0;
        String currencyCode = null;
        // For example, use_talktime true with byte_allowance 1000, allowance_period_days 30 and
        // topup_threshold_bytes 200 but no data_exchange_rate gives an invalid instance. Adding
        // the rate and talktime_topup_currency makes it valid.
        if(useTalktime){
            Number dataExchangeRateNumber = MapUtil.getResponseDataItem(
                    data, Number.class,
                    TopupDetails.DATA_EXCHANGE_RATE
            );
            if(dataExchangeRateNumber == null) {
                return new TopupDetails(false);
            }else{
                dataExchangeRate = dataExchangeRateNumber.floatValue();
            }
            Number currencyPerTopupNum = MapUtil.getResponseDataItem(
                    data, Number.class,
                    TALKTIME_TOPUP_CURRENCY
            );
            if(currencyPerTopupNum == null) {
                return new TopupDetails(false);
            } else{
                currencyPerTopup = currencyPerTopupNum.floatValue();
            }
            // this can be null
            currencyCode = MapUtil.getResponseDataItem(
                    data, String.class,
                    TALKTIME_TOPUP_CURRENCYCODE
            );
        }

        // Numbers are narrowed: the period to int here, and the rate and amount to float earlier,
        // so fractional or very large inputs lose precision.
        return new TopupDetails(
                true,
                false,
                useTalktime,
                byteAllowance.longValue(),
                allowancePeriod.intValue(),
                dataExchangeRate,
                currencyPerTopup,
                currencyCode,
                topupThreshold.longValue()
        );
    }

    /**
     * Lets different response types expose parsed details through one getter, as
     * GetTopupDetailsResponse does.
     */
    public interface HasTopupDetails{
        TopupDetails getTopupDetails();
    }
}
