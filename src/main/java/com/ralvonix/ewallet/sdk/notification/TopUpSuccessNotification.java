/*
 * Notification for a successful top-up with fixed title and text strings and a check icon. Its
 * type fixes the id, so a new success notice replaces the one already shown.
 */
package com.ralvonix.ewallet.sdk.notification;

import android.content.Context;

import com.ralvonix.ewallet.sdk.R;

public class TopUpSuccessNotification extends BaseNotification {
    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.topup_success_notification_title);
    }

    @Override
    public String getText(Context context) {
        return context.getString(R.string.topup_success_notification_text);
    }

    @Override
    public int getIconRes(Context context) {
        return R.drawable.ic_check_red_24dp;
    }

    @Override
    public NotificationType getType() {
        return NotificationType.TOP_UP_SUCCESS_NOTIFICATION;
    }
}
