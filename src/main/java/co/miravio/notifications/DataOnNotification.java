/*
 * Builds the data-on prompt: an id from the NotificationType ordinal, a title and text from string
 * resources, and a tap intent that opens BrowserActivity.
 */
package co.miravio.notifications;

import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.constants.NotificationType;

/**
 * Notification prompting users to turn data on
 */
public class DataOnNotification extends BaseBrowserNotification {

    @Override
    public int getNotificationId() {
        // Because this is an ordinal, inserting or moving NotificationType constants shifts the id
        // this notification is posted under.
        return NotificationType.DATA_ON_NOTIFICATION.ordinal();
    }

    @Override
    public String getContentTitle(Context context) {
        return context.getString(R.string.notification_data_on_title);
    }

    @Override
    public String getContentText(Context context) {
        return context.getString(R.string.notification_data_on_text);
    }

    @Override
    public Intent getTargetIntent(Context context) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // The type name and click key go into the intent as extras, the same pair the other
        // notifications attach.
        intent.putExtra("notification_counter_type",
                NotificationType.DATA_ON_NOTIFICATION.toString());
        intent.putExtra("notification_counter_action", context.getString(R.string.k4_click));

        return intent;
    }
}
