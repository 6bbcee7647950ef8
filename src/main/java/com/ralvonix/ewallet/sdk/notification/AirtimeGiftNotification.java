/*
 * Builds a notification about a received airtime gift by overriding BaseNotification's title,
 * text, icon and type hooks; the text falls back to a generic prompt when no gift is attached.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.util.StringUtils;

public class AirtimeGiftNotification extends BaseNotification {
    private AirtimeGift gift;

    /**
     * Leaves gift null, so getText shows the generic details prompt.
     */
    public AirtimeGiftNotification() {
        this(null);
    }

    public AirtimeGiftNotification(AirtimeGift gift) {
        this.gift = gift;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.airtime_gift_notification_title);
    }

    @Override
    public String getText(Context context) {
        // With a gift, the amount formatted in its currency and the sender's phone fill the two
        // placeholders in order.
        return gift == null
                ? context.getString(R.string.tap_to_view_details)
                : context.getString(R.string.received_s_from_s,
                StringUtils.formatCurrency(gift.getAmount(), gift.getCurrencyCode()),
                gift.getSenderPhone());
    }

    @Override
    public int getIconRes(Context context) {
        return R.drawable.ic_gift_red_24dp;
    }

    @Override
    public NotificationType getType() {
        return NotificationType.AIRTIME_GIFT_RECEIVED_NOTIFICATION;
    }
}
