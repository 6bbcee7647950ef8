/*
 * Represents one airtime or data topup from the server for the transaction history. fromMap checks
 * and parses the raw map, converts the status through TopupStatus and fills in defaults for absent
 * values. The Transaction methods choose the title and icon from the status. They build the
 * details text by looking up the user's stored phone number in AccountStore and, for data packs,
 * the stored topup product. Talktime and data records are told apart by the byte value alone.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Map;

/**
 * Record of an airtime or data topup.
 */
public class TopupRecord implements Transaction {
    private String airtimeId;
    private String userId;
    private String productCode;
    private TopupStatus status;
    private String sourceApp;
    private String phoneNumber;
    private long createdAt;
    private BigDecimal topupCost;
    private String currency;
    /**
     * talktimeValue holds -1.0 and byteValue holds -1 when fromMap found no value for them.
     */
    private BigDecimal talktimeValue;
    private long byteValue;

    /**
     * Takes the status as raw text and converts it with TopupStatus.fromString, so a null or
     * unknown string becomes UNKNOWN.
     */
    public TopupRecord(String airtimeId, String userId, String productCode, String status, String phoneNumber, long createdAt, BigDecimal topupCost, String currency, BigDecimal talktimeValue, long byteValue, String sourceApp) {
        this(airtimeId, userId, productCode, TopupStatus.fromString(status), phoneNumber, createdAt, topupCost, currency, talktimeValue, byteValue, sourceApp);
    }

    public TopupRecord(String airtimeId, String userId, String productCode, TopupStatus status, String phoneNumber, long createdAt, BigDecimal topupCost, String currency, BigDecimal talktimeValue, long byteValue, String sourceApp) {
        this.airtimeId = airtimeId;
        this.userId = userId;
        this.productCode = productCode;
        this.status = status;
        this.sourceApp = sourceApp;
        this.phoneNumber = phoneNumber;
        this.createdAt = createdAt;
        this.topupCost = topupCost;
        this.currency = currency;
        this.talktimeValue = talktimeValue;
        this.byteValue = byteValue;
    }

    public String getAirtimeId() {
        return airtimeId;
    }

    public String getUserId() {
        return userId;
    }

    public String getProductCode() {
        return productCode;
    }

    public TopupStatus getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getTopupCost() {
        return topupCost;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getTalktimeValue() {
        return talktimeValue;
    }

    public long getByteValue() {
        return byteValue;
    }

    public String getSourceApp() {
        return sourceApp;
    }

    @Override
    public long getTransactionTime() {
        return createdAt;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public String getTransactionTitle(Context context) {
        String title;
        // FAILED and UNKNOWN both fall to the default branch and show the failed title.
        switch (getStatus()) {
            case PENDING:
                title = context.getString(R.string.recharge_pending);
                break;
            case SUCCESS:
                title = context.getString(R.string.recharge_received);
                break;
            default:
                title = context.getString(R.string.recharge_failed);
        }
        return title;
    }

    @Override
    public String getTransactionDetails(Context context) {
        // The stored phone number is looked up by this record's phone string. When the store has
        // no match, the number line is left out of the details.
        AccountStore accountStore = AccountStore.getInstance(context);
        PhoneNumber phoneNumber = accountStore.getPhoneNumber(getPhoneNumber());
        String details;
        // Pending records show only a wait message, whatever their kind.
        if (getStatus() == TopupStatus.PENDING) {
            details = context.getString(R.string.please_wait_some_time);
        } else {
            if (isTalktime()) {
                details = context.getString(R.string._talktime_recharge, StringUtils.formatCurrency(getTalktimeValue(), getCurrency()));
                if (phoneNumber != null) {
                    // A known operator name is joined to the number by two spaces. A "+" is put in
                    // front of the stored number before it is formatted.
                    String number = !StringUtils.isEmpty(phoneNumber.getOperatorName()) ? String.format(Locale.ENGLISH, "%s  %s", phoneNumber.getOperatorName(), StringUtils.formatPhoneNumber(context, "+" + phoneNumber.getNumber())) : StringUtils.formatPhoneNumber(context, "+" + phoneNumber.getNumber());
                    details = String.format(Locale.ENGLISH, "%s%n%s", details, number);
                }
            } else {
                // The product is found by product code. Without it, only the pack size is shown,
                // with no validity, number or cost.
                TopupProduct product = accountStore.getTopupProduct(getProductCode());
                if (product == null) {
                    String size = StringUtils.formatBytes(getByteValue());
                    details = context.getString(R.string._data_pack, size);
                } else {
                    String size = StringUtils.formatBytes(getByteValue());
                    String validity = product.getValidityString(context);
                    details = String.format(Locale.ENGLISH, "%s (%s)", context.getString(R.string._data_pack, size), validity);
                    String cost = StringUtils.formatCurrency(getTopupCost(), getCurrency());
                    if (phoneNumber != null) {
                        String number = !StringUtils.isEmpty(phoneNumber.getOperatorName()) ? String.format(Locale.ENGLISH, "%s  %s", phoneNumber.getOperatorName(), StringUtils.formatPhoneNumber(context, "+" + phoneNumber.getNumber())) : StringUtils.formatPhoneNumber(context, "+" + phoneNumber.getNumber());
                        // Produces up to three lines: the pack size with its validity in
                        // parentheses, then the operator and number, then the cost.
                        details = String.format(Locale.ENGLISH, "%s%n%s%n%s", details, number, cost);
                    } else {
                        details = String.format(Locale.ENGLISH, "%s%n%s", details, cost);
                    }
                }
            }
        }
        return details;
    }

    public boolean isTalktime() {
        // Only a byte value of exactly 0 counts as talktime. The -1 that fromMap stores for a
        // missing byte_value is treated as data.
        return getByteValue() == 0;
    }

    @Override
    public int getIcon(Context context) {
        int drawable;
        // Uses the same status mapping as the title: PENDING gets a clock, SUCCESS gets a check
        // mark, and FAILED or UNKNOWN get the error icon.
        switch (getStatus()) {
            case PENDING:
                drawable = R.drawable.ic_clock_grey_24dp;
                break;
            case SUCCESS:
                drawable = R.drawable.ic_check_circle_green_24dp;
                break;
            default:
                drawable = R.drawable.ic_error_red_24dp;
        }
        return drawable;
    }

    public static TopupRecord fromMap(Map value) {
        String airtimeId = MapUtils.getValue(value, String.class, "airtime_id");
        String userId = MapUtils.getValue(value, String.class, "user_id");
        String productId = MapUtils.getValue(value, String.class, "product_code");
        TopupStatus status = TopupStatus.fromString(MapUtils.getValue(value, String.class, "status"));
        String sourceApp = MapUtils.getValue(value, String.class, "source_app");
        String phoneNumber = MapUtils.getValue(value, String.class, "phone_number");
        // airtime_id and product_code are required. user_id, source_app, phone_number and status
        // may be missing, and a missing status becomes UNKNOWN.
        if (airtimeId == null || productId == null) {
            return null;
        }
        Long createdAt = readLong(value, "created_at");
        if (createdAt == null) {
            // Use the current time as a proxy if the record lacks a creation time
            createdAt = Clock.getInstance().getMillis();
        }

        String topupCost = MapUtils.getValue(value, String.class, "topup_cost");
        String currency = MapUtils.getValue(value, String.class, "topup_currency");
        // Cost and currency are both required, and the cost is kept as an exact BigDecimal parsed
        // from its string.
        if (topupCost == null || currency == null) {
            return null;
        }
        BigDecimal topupCostDecimal = new BigDecimal(topupCost);

        String talktime = MapUtils.getValue(value, String.class, "talktime_value");
        Long byteValue = readLong(value, "byte_value");
        // At least one of talktime_value and byte_value must be present. The other falls back to
        // -1.0 or -1 so the record can still be built.
        if (talktime == null && byteValue == null) {
            return null;
        }
        BigDecimal talktimeDecimal = new BigDecimal(talktime != null ? talktime : "-1.0");
        if (byteValue == null) byteValue = -1L;
        return new TopupRecord(airtimeId, userId, productId, status, phoneNumber, createdAt, topupCostDecimal, currency, talktimeDecimal, byteValue, sourceApp);
    }

    /**
     * Returns the value as a Long from either a Number or a numeric string, preferring the Number.
     * A missing key or an unparseable string gives null, so "12x" yields null instead of throwing.
     */
    private static Long readLong(Map map, String key) {
        Number number = MapUtils.getValue(map, Number.class, key);
        String string = number == null ? MapUtils.getValue(map, String.class, key) : null;
        Long value = null;
        if (number != null) {
            value = number.longValue();
        } else {
            try {
                value = string != null ? Long.valueOf(string) : null;
            } catch (NumberFormatException exception) {
                // Don't care. Can't read the number for some reason
            }
        }
        return value;
    }

    public enum TopupStatus {
        PENDING, FAILED, SUCCESS, UNKNOWN;

        /**
         * The match ignores letter case, so "success" maps to SUCCESS. Upper-casing with
         * Locale.ENGLISH keeps letters such as "i" the same whatever the device locale is. Null or
         * any unlisted name becomes UNKNOWN.
         */
        public static TopupStatus fromString(String string) {
            TopupStatus status;
            if (string == null) {
                status = UNKNOWN;
            } else {
                try {
                    status = TopupStatus.valueOf(string.toUpperCase(Locale.ENGLISH));
                } catch (IllegalArgumentException exception) {
                    status = UNKNOWN;
                }
            }
            return status;
        }
    }
}
