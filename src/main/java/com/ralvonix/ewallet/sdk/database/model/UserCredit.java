/*
 * Represents a credit paid into the user's wallet, parsed from a server map and shown in the
 * transaction history through Transaction. fromMap accepts the creation time as a Number or a
 * numeric string. It rejects records that lack the creation time, the accounting id or the amount.
 * The message decides the display layout. With a message, the title carries the formatted amount
 * and the details show the message. Without one, the title is generic and the details show the
 * amount, so the amount appears once either way.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.math.BigDecimal;
import java.util.Map;

public class UserCredit implements Transaction {
    private long createdAt;
    private String accountingId;
    private String source;
    private String currency;
    private BigDecimal amount;
    private String message;

    /**
     * The string amount is turned into an exact BigDecimal before delegating, so "10.50" keeps its
     * two decimal places.
     */
    public UserCredit(long createdAt, String accountingId, String source, String currency, String amount, String message) {
        this(createdAt, accountingId, source, currency, new BigDecimal(amount), message);
    }

    public UserCredit(long createdAt, String accountingId, String source, String currency, BigDecimal amount, String message) {
        this.createdAt = createdAt;
        this.accountingId = accountingId;
        this.source = source;
        this.currency = currency;
        this.amount = amount;
        this.message = message;
    }

    public static UserCredit fromMap(Map creditDetails) {
        Number createdAtNumber = MapUtils.getValue(creditDetails, Number.class, "created_at");
        // The string form is read only when no Number is present. A non-numeric string leaves
        // createdAt null, which makes fromMap return null instead of throwing.
        String createdAtString = createdAtNumber == null ? MapUtils.getValue(creditDetails, String.class, "created_at") : null;
        Long createdAt = null;
        if (createdAtNumber != null) {
            createdAt = createdAtNumber.longValue();
        } else if (createdAtString != null) {
            try {
                createdAt = Long.valueOf(createdAtString);
            } catch (NumberFormatException exception) {
                // Don't care
            }
        }
        String accountingId = MapUtils.getValue(creditDetails, String.class, "accounting_id");
        String source = MapUtils.getValue(creditDetails, String.class, "source_client");
        String currency = MapUtils.getValue(creditDetails, String.class, "currency");
        String amount = MapUtils.getValue(creditDetails, String.class, "amount");
        String message = MapUtils.getValue(creditDetails, String.class, "message");
        // source, currency and message are optional and may be null in the built credit.
        if (accountingId == null || amount == null || createdAt == null) {
            return null;
        } else {
            return new UserCredit(createdAt, accountingId, source, currency, amount, message);
        }
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getSource() {
        return source;
    }

    public String getCurrency() {
        return currency;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public long getTransactionTime() {
        return getCreatedAt();
    }

    @Override
    public String getTransactionTitle(Context context) {
        String details;
        // getTransactionDetails applies the same message test, so the title and details always
        // take matching branches.
        if (!StringUtils.isEmpty(getMessage())) {
            details = context.getString(R.string.s_credit_received, StringUtils.formatCurrency(getAmount(), getCurrency()));
        } else {
            details = context.getString(R.string.credit_received);
        }
        return details;
    }

    @Override
    public String getTransactionDetails(Context context) {
        String details;
        if (!StringUtils.isEmpty(getMessage())) {
            details = getMessage();
        } else {
            details = StringUtils.formatCurrency(getAmount(), getCurrency());
        }
        return details;
    }

    @Override
    public int getIcon(Context context) {
        return R.drawable.ic_check_circle_green_24dp;
    }
}
