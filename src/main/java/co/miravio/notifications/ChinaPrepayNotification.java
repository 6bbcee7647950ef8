/*
 * Supplies the parts a BaseBrowserNotification needs for a China prepayment reminder: an id from
 * the NotificationType ordinal, a title and text from string resources, and a tap intent that
 * opens BrowserActivity.
 */
package co.miravio.notifications;

import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.constants.NotificationType;

/**
 * Reminder notification for completing a China prepayment
 */
public class ChinaPrepayNotification extends BaseBrowserNotification {

    @Override
    public int getNotificationId() {
        // The id is the constant's ordinal, so reordering NotificationType changes the id this
        // notification is posted under.
        return NotificationType.CHINA_PREPAY_NOTIFICATION.ordinal();
    }

    @Override
    public String getContentTitle(Context context) {
        return context.getString(R.string.china_prepay_reminder_title);
    }

    @Override
    public String getContentText(Context context) {
        return context.getString(R.string.china_prepay_reminder_text);
    }

    @Override
    public Intent getTargetIntent(Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // Tags the intent with this notification's type name and the click key as extras.
        intent.putExtra("notification_counter_type",
                NotificationType.CHINA_PREPAY_NOTIFICATION.toString());
        intent.putExtra("notification_counter_action", context.getString(R.string.k4_click));
        return intent;
    }
}
