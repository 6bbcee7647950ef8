/*
 * Models an airtime gift between wallet users, built from a server map and shown in the
 * transaction history through the Transaction interface. fromMap parses the raw fields into a
 * record whose fields are set once in the constructor and only read afterwards. The display
 * methods then compare the signed-in user id from AppInfo with the sender id to pick the wording.
 * The sending side sees the receiver's contact name or phone, and the receiving side sees the
 * sender's, each beside the amount formatted in the gift's currency. The display methods take a
 * Context for strings, the user id and the contact lookup.
 */
package com.ralvonix.ewallet.sdk.database.model;

import android.content.Context;

import com.ralvonix.apiclient.util.MapUtils;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.ContactHelper;

import java.math.BigDecimal;
import java.util.Map;

public class AirtimeGift implements Transaction {
    private String accountingId;
    private String senderId;
    private String senderPhone;
    private String receiverId;
    private String receiverPhone;
    private long createdAt;
    private BigDecimal amount;
    private String currencyCode;
    private String message;

    public AirtimeGift(String accountingId, String senderId, String senderPhone, String receiverId, String receiverPhone, long createdAt, BigDecimal amount, String currencyCode, String message) {
        this.accountingId = accountingId;
        this.senderId = senderId;
        this.senderPhone = senderPhone;
        this.receiverId = receiverId;
        this.receiverPhone = receiverPhone;
        this.createdAt = createdAt;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.message = message;
    }

    /**
     * Returns null when accounting_id is absent or empty, so callers must check the result. Every
     * other field is optional at this point, and amount is parsed into a BigDecimal from its
     * string form.
     */
    public static AirtimeGift fromMap(Map transactionDetails) {
        String accountingId = MapUtils.getValue(transactionDetails, String.class, "accounting_id");
        if (StringUtils.isEmpty(accountingId)) {
            return null;
        }
        String senderId = MapUtils.getValue(transactionDetails, String.class, "sender_id");
        String senderPhone = MapUtils.getValue(transactionDetails, String.class, "sender_phone");
        String receiverId = MapUtils.getValue(transactionDetails, String.class, "receiver_id");
        String receiverPhone = MapUtils.getValue(transactionDetails, String.class, "receiver_phone");
        String createdAtString = MapUtils.getValue(transactionDetails, String.class, "created_at");
        Number createdAtNumber = MapUtils.getValue(transactionDetails, Number.class, "created_at");
        String amount = MapUtils.getValue(transactionDetails, String.class, "amount");
        String currencyCode = MapUtils.getValue(transactionDetails, String.class, "currency_code");
        String message = MapUtils.getValue(transactionDetails, String.class, "message");
        BigDecimal amountValue = new BigDecimal(amount);
        long createdAt;
        // created_at is read both as a Number and as a String. The Number wins, then the string is
        // parsed with Long.parseLong, and with neither the time becomes 0. For example, a string
        // "12345" gives 12345L.
        if (createdAtNumber != null) {
            createdAt = createdAtNumber.longValue();
        } else if (createdAtString != null) {
            createdAt = Long.parseLong(createdAtString);
        } else {
            createdAt = 0;
        }
        return new AirtimeGift(accountingId, senderId, senderPhone, receiverId, receiverPhone, createdAt, amountValue, currencyCode, message);
    }

    public String getAccountingId() {
        return accountingId;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSender(Context context) {
        // True only when the signed-in user id from AppInfo matches senderId. isReceiver does the
        // same with receiverId.
        return AppInfo.getUserId(context).equals(getSenderId());
    }

    public boolean isReceiver(Context context) {
        return AppInfo.getUserId(context).equals(getReceiverId());
    }

    @Override
    public long getTransactionTime() {
        return getCreatedAt();
    }

    @Override
    public String getTransactionTitle(Context context) {
        // Any user who is not the sender, including one who is neither party, gets the received
        // title.
        if (isSender(context)) {
            return context.getString(R.string.gift_sent);
        } else {
            return context.getString(R.string.gift_received);
        }
    }

    @Override
    public String getTransactionDetails(Context context) {
        String details;
        if (isSender(context)) {
            // The name lookup uses the other party's phone, and when it yields null the raw phone
            // number is shown instead. The formatted amount is the first format argument in both
            // strings.
            String contactName = ContactHelper.getContactName(context, getReceiverPhone());
            details = context.getString(R.string.sent_s_to_s, StringUtils.formatCurrency(getAmount(), getCurrencyCode()), contactName != null ? contactName : getReceiverPhone());
        } else {
            String contactName = ContactHelper.getContactName(context, getSenderPhone());
            details = context.getString(R.string.received_s_from_s, StringUtils.formatCurrency(getAmount(), getCurrencyCode()), contactName != null ? contactName : getSenderPhone());
        }
        return details;
    }

    @Override
    public int getIcon(Context context) {
        return R.drawable.ic_check_circle_green_24dp;
    }
}
