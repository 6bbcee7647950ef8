/*
 * Notification for a failed top-up with fixed title and text strings and a cancel icon. Its type
 * fixes the id, so a repeated failure replaces the notice already shown.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;

public class TopUpFailedNotification extends BaseNotification {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.topup_failed_notification_title);
    }

    @Override
    public String getText(Context context) {
        return context.getString(R.string.topup_failed_notification_text);
    }

    @Override
    public int getIconRes(Context context) {
        return R.drawable.ic_cancel_red_24dp;
    }

    @Override
    public NotificationType getType() {
        return NotificationType.TOP_UP_FAILED_NOTIFICATION;
    }
}
