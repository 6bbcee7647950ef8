/*
 * Describes a reminder notification: an id from the NotificationType ordinal, a title and text
 * from string resources, and a tap intent that opens BrowserActivity tagged with its type name and
 * click key.
 */
package co.miravio.notifications;

import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.constants.NotificationType;

/**
 * Reminder notification that opens the browser
 */
public class ReminderNotification extends BaseBrowserNotification {

    @Override
    public int getNotificationId() {
        // Ordinal-based, so the posted id depends on the constant's position in NotificationType.
        return NotificationType.REMINDER_NOTIFICATION.ordinal();
    }

    @Override
    public String getContentTitle(Context context) {
        return context.getString(R.string.zen_browser);
    }

    @Override
    public String getContentText(Context context) {
        return context.getString(R.string.notification_reminder_text_v2);
    }

    @Override
    public Intent getTargetIntent(Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("notification_counter_type",
                NotificationType.REMINDER_NOTIFICATION.toString());
        intent.putExtra("notification_counter_action", context.getString(R.string.k4_click));
        return intent;
    }
}
