/*
 * Holds a wallet balance in one currency with the long timestamp of its last update, parsed from a
 * server map by fromMap.
 */
package com.ralvonix.ewallet.sdk.database.model;

import com.ralvonix.apiclient.util.MapUtils;

import java.math.BigDecimal;
import java.util.Map;

public class Balance {
    private String currency;
    private BigDecimal balance;
    private long updatedAt;

    public Balance(String currency, BigDecimal balance, long updatedAt) {
        this.currency = currency;
        this.balance = balance;
        this.updatedAt = updatedAt;
    }

    public static Balance fromMap(Map balanceDetails) {
        String currency = MapUtils.getValue(balanceDetails, String.class, "currency_code");
        String amount = MapUtils.getValue(balanceDetails, String.class, "amount");
        Number updatedAtNumber = MapUtils.getValue(balanceDetails, Number.class, "balance_timestamp");
        String updatedAtString = MapUtils.getValue(balanceDetails, String.class, "balance_timestamp");
        // currency_code, amount and balance_timestamp must all be present, otherwise null is
        // returned. The timestamp may come as a Number or as a String.
        if (currency == null || amount == null || (updatedAtString == null && updatedAtNumber == null)) {
            return null;
        }
        // The Number form is preferred, and the string is parsed only when it is missing, e.g.
        // "42" gives 42L.
        long updatedAt = updatedAtNumber != null ? updatedAtNumber.longValue() : Long.parseLong(updatedAtString);
        return new Balance(currency, new BigDecimal(amount), updatedAt);
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
