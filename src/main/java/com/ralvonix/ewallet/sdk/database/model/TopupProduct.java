/*
 * Describes a purchasable airtime or data topup, parsed from a server map and passed between
 * Android components as a Parcelable. fromMap fills in the price, data size, validity and plan
 * type but leaves the mobile brand null, to be filled in later with setMobileBrand. The display
 * helpers turn the plan type into a string resource and the validity into a day count with the
 * right plural form.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.util.Map;

public class TopupProduct implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which must read fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator CREATOR = new Creator() {
        @Override
        public TopupProduct createFromParcel(Parcel source) {
            return new TopupProduct(source);
        }

        @Override
        public TopupProduct[] newArray(int size) {
            return new TopupProduct[size];
        }
    };
    private String productId;
    private String mobileBrand;
    private double value;
    private String currency;
    private long bytes;
    private long validityMillis;
    private String planType;

    public TopupProduct(String productId, double value, String currency, long bytes, long validityMillis, String planType) {
        this(null, productId, value, currency, bytes, validityMillis, planType);
    }

    public TopupProduct(String mobileBrand, String productId, double value, String currency, long bytes, long validityMillis, String planType) {
        this.mobileBrand = mobileBrand;
        this.productId = productId;
        this.value = value;
        this.currency = currency;
        this.bytes = bytes;
        this.validityMillis = validityMillis;
        this.planType = planType;
    }

    public static TopupProduct fromMap(Map rechargeDetails) {
        Map value = MapUtils.getValue(rechargeDetails, Map.class, "value");
        Map data = MapUtils.getValue(rechargeDetails, Map.class, "data");
        Map validity = MapUtils.getValue(rechargeDetails, Map.class, "validity");
        // The value, data and validity sub-maps, product_id and the amount inside value are all
        // required, and any missing one yields null. currency_code, bytes, validity millis and
        // plan_type may be absent.
        if (validity == null || data == null || value == null) {
            return null;
        }
        String productId = MapUtils.getValue(rechargeDetails, String.class, "product_id");
        if (productId == null) {
            return null;
        }

        Number amount = MapUtils.getValue(value, Number.class, "amount");
        if (amount == null) {
            return null;
        }

        String currencyCode = MapUtils.getValue(value, String.class, "currency_code");
        Number bytes = MapUtils.getValue(data, Number.class, "bytes");
        String planType = MapUtils.getValue(rechargeDetails, String.class, "plan_type");

        // A missing bytes or validity millis value becomes -1 instead of failing the parse.
        long bytesValue = bytes != null ? bytes.longValue() : -1;

        Number validityMillis = MapUtils.getValue(validity, Number.class, "millis");
        long validityMillisLong = validityMillis != null ? validityMillis.longValue() : -1;
        return new TopupProduct(productId, amount.doubleValue(), currencyCode, bytesValue, validityMillisLong, planType);
    }

    public String getProductId() {
        return productId;
    }

    public double getValue() {
        return value;
    }

    public String getCurrency() {
        return currency;
    }

    public long getBytes() {
        return bytes;
    }

    public long getValidityMillis() {
        return validityMillis;
    }

    public String getPlanType() {
        return planType;
    }

    public String getMobileBrand() {
        return mobileBrand;
    }

    public void setMobileBrand(String mobileBrand) {
        this.mobileBrand = mobileBrand;
    }

    /**
     * A null or empty plan type counts as talktime, matching the empty case in getPlanResource.
     * Any other value, such as "3GPlan", does not.
     */
    public boolean isTalktime() {
        return StringUtils.isEmpty(getPlanType()) || "talktime".equals(getPlanType());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is mirrored by the Parcel constructor and matches the seven-argument
        // constructor's parameter order, with mobileBrand first. Changing one without the others
        // mixes up the fields.
        dest.writeString(mobileBrand);
        dest.writeString(productId);
        dest.writeDouble(value);
        dest.writeString(currency);
        dest.writeLong(bytes);
        dest.writeLong(validityMillis);
        dest.writeString(planType);
    }

    public TopupProduct(Parcel in) {
        this(in.readString(), in.readString(), in.readDouble(), in.readString(), in.readLong(), in.readLong(), in.readString());
    }

    public int getPlanResource() {
        // A missing plan type counts as talktime, as in isTalktime()
        switch (getPlanType() == null ? "" : getPlanType()) {
            case "2GPlan":
                return R.string.plan_2g;
            case "3GPlan":
                return R.string.plan_3g;
            case "4GPlan":
                return R.string.plan_4g;
            case "":
            case "talktime":
                return R.string.plan_talktime;
            // Matching is case-sensitive, so any unlisted or differently cased plan type, e.g.
            // "4gplan", falls back to the generic data label.
            default:
                return R.string.plan_data;
        }
    }

    public String getValidityString(Context context) {
        return getValidityString(context.getResources());
    }

    public String getValidityString(Resources resources) {
        // Divides by the milliseconds in a day and truncates, so 2,592,000,000 ms gives 30 days
        // and 1.5 days gives 1. The -1 stored for a missing validity gives 0. The day count
        // selects both the plural form and the number shown.
        long days = getValidityMillis() / 86400000;
        return resources.getQuantityString(R.plurals.valid_for_plural_days, (int) days, (int) days);
    }
}
