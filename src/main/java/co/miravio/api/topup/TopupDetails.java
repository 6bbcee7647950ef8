/*
 * Holds the top-up settings read from a response map, and records whether that map was complete
 * enough to use. Every constructor is private, so parseTopupDetails is the only way to build one.
 * It checks keys in a fixed order and stops at the first missing one, returning an instance whose
 * dataValid is false and whose other fields keep their defaults. Callers check dataValid, then
 * areTopupsImpossible, before the allowance and talktime values mean anything. HasTopupDetails
 * lets response types expose a parsed instance.
 */
package co.miravio.api.topup;

import com.ralvonix.apiclient.util.MapUtils;

import java.util.Map;

public class TopupDetails {

    private static String TOPUPS_IMPOSSIBLE = "topups_impossible";

    private static String USE_TALKTIME = "use_talktime";
    private static String BYTE_ALLOWANCE = "byte_allowance";
    private static String ALLOWANCE_PERIOD_DAYS = "allowance_period_days";
    private static String TOPUP_THRESHOLD_BYTES = "topup_threshold_bytes";

    private static String DATA_EXCHANGE_RATE = "data_exchange_rate";
    private static String TALKTIME_TOPUP_CURRENCY = "talktime_topup_currency";
    private static String TALKTIME_TOPUP_CURRENCYCODE = "talktime_topup_currencycode";


    /**
     * False when the source map was null or lacked a required key; the remaining fields are then
     * zero, false or null.
     */
    private boolean dataValid;

    /**
     * When true, the instance is still marked valid but carries no allowance, threshold or
     * talktime values.
     */
    private boolean topupsImpossible;

    private long byteAllowance;
    private int allowancePeriodDays;
    private boolean useTalktime;

    /**
     * These three are set only when useTalktime is true; otherwise both rates stay 0 and the
     * currency code stays null.
     */
    private float dataExchangeRate;
    private float talktimeTopupCurrency;
    private String talktimeTopupCurrencyCode;

    private long topupThresholdBytes;

    private TopupDetails(boolean dataValid) {
        this.dataValid = dataValid;
    }

    private TopupDetails(boolean dataValid, boolean topupsImpossible) {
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

    public static TopupDetails parseTopupDetails(Map responseMap) {

        TopupDetails topupDetails;
        if (responseMap == null) {
            topupDetails = new TopupDetails(false);
        } else {
            // A true topups_impossible short-circuits all other checks, so {topups_impossible:
            // true} alone gives dataValid true with every other value at its default; a missing
            // key counts as false.
            boolean topupsImpossible = MapUtils.getValueOrDefault(responseMap, Boolean.class, TOPUPS_IMPOSSIBLE, false);
            if (topupsImpossible) {
                topupDetails = new TopupDetails(true, topupsImpossible);
            } else if (!responseMap.containsKey(USE_TALKTIME)) {
                topupDetails = new TopupDetails(false);
            } else {
                boolean useTalktime = MapUtils.getValue(responseMap, Boolean.class, USE_TALKTIME);
                Number byteAllowanceNumber = MapUtils.getValue(responseMap, Number.class, BYTE_ALLOWANCE);
                if (byteAllowanceNumber == null) {
                    topupDetails = new TopupDetails(false);
                } else {
                    // Required numbers are narrowed here: allowance and threshold to long, period
                    // days to int, so a fractional value such as 30.5 becomes 30.
                    long byteAllowance = byteAllowanceNumber.longValue();
                    Number allowancePeriodDaysNumber = MapUtils.getValue(responseMap, Number.class, ALLOWANCE_PERIOD_DAYS);
                    if (allowancePeriodDaysNumber == null) {
                        topupDetails = new TopupDetails(false);
                    } else {
                        int allowancePeriodDays = allowancePeriodDaysNumber.intValue();
                        Number topupThresholdNumber = MapUtils.getValue(responseMap, Number.class, TOPUP_THRESHOLD_BYTES);
                        if (topupThresholdNumber == null) {
                            topupDetails = new TopupDetails(false);
                        } else {
                            // For example, {use_talktime: false, byte_allowance: 500,
                            // allowance_period_days: 30, topup_threshold_bytes: 100} produces a
                            // valid instance with those numbers, rate 0, currency 0 and a null
                            // code.
                            long topupThreshold = topupThresholdNumber.longValue();

                            float dataExchangeRate = 0;
                            float talktimeTopupCurrency = 0;
                            String talktimeTopupCurrencyCode = null;

                            // With talktime on, the exchange rate and currency amount are also
                            // required, and a missing one returns an invalid instance at once; the
                            // currency code is read but is not checked for null.
                            if (useTalktime) {
                                Number dataExchangeRateNumber = MapUtils.getValue(responseMap, Number.class, DATA_EXCHANGE_RATE);
                                if (dataExchangeRateNumber == null) {
                                    topupDetails = new TopupDetails(false);
                                    return topupDetails;
                                }
                                dataExchangeRate = dataExchangeRateNumber.floatValue();

                                Number talktimeTopupCurrencyNumber = MapUtils.getValue(responseMap, Number.class, TALKTIME_TOPUP_CURRENCY);
                                if (talktimeTopupCurrencyNumber == null) {
                                    topupDetails = new TopupDetails(false);
                                    return topupDetails;
                                }
                                talktimeTopupCurrency = talktimeTopupCurrencyNumber.floatValue();

                                talktimeTopupCurrencyCode = MapUtils.getValue(responseMap, String.class, TALKTIME_TOPUP_CURRENCYCODE);
                            }
                            topupDetails = new TopupDetails(true, false, useTalktime, byteAllowance, allowancePeriodDays, dataExchangeRate, talktimeTopupCurrency, talktimeTopupCurrencyCode, topupThreshold);
                        }
                    }
                }
            }

        }

        return topupDetails;
    }


    /**
     * Lets a response type hand out its parsed TopupDetails without callers knowing the concrete
     * type.
     */
    public interface HasTopupDetails {
        TopupDetails getTopupDetails();
    }

}
