/*
 * Shows a push message as a system notification. onReceive reads the id, title and message extras,
 * turning missing ones into empty strings. If any of them is blank, it sends a bad-format count
 * with the current time and shows nothing. Otherwise it builds a notification with vibration and
 * the default notification sound, sets a channel on API 26 and later, posts it under an id from
 * convertIdToInt, and counts the receipt with the push id and time.
 */
package co.miravio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import co.miravio.R;
import co.miravio.notifications.BaseBrowserNotification;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.StringUtils;

/**
 * BroadcastReceiver for Pushy notifications.
 */
public class PushyReceiver extends BroadcastReceiver {
    /**
     * Extra keys the push payload is read from.
     */
    private static final String NOTIFICATION_ID = "id";
    private static final String NOTIFICATION_TITLE = "title";
    private static final String NOTIFICATION_MESSAGE = "message";
    /**
     * Compared against the push id, not the message, to choose notification id 0.
     */
    private static final String DEFAULT_MESSAGE = "default";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retrieve the notification ID from Intent Extras
        String notificationId = "";
        // Null extras are replaced by "" so the later blank check covers both missing and empty
        // values.
        if (intent.getStringExtra(NOTIFICATION_ID) != null) {
            notificationId = intent.getStringExtra(NOTIFICATION_ID);
        }
        String notificationTitle = "";
        if (intent.getStringExtra(NOTIFICATION_TITLE) != null) {
            notificationTitle = intent.getStringExtra(NOTIFICATION_TITLE);
        }
        String notificationMessage = "";
        if (intent.getStringExtra(NOTIFICATION_MESSAGE) != null) {
            notificationMessage = intent.getStringExtra(NOTIFICATION_MESSAGE);
        }


        // A missing id, title or message is counted as a bad format
        if (StringUtils.isBlank(notificationTitle) || StringUtils.isBlank(notificationMessage)
                || StringUtils.isBlank(notificationId)) {
            // The count segments are the failure key, the bad-format key and the current time in
            // epoch milliseconds.
            ApiClient.count(context, new String[]{
                    context.getString(R.string.k2_pushy_notification_failed),
                    context.getString(R.string.k3_bad_format), String.valueOf(System.currentTimeMillis())});

        } else {
            // Prepare a notification with a title, text and icon
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.mipmap.launcher_icon_zen)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationMessage)
                    .setVibrate(new long[]{0, 400, 250, 400})
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // From API 26 notifications need a channel, so the id comes from
            // BaseBrowserNotification. Older versions skip the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId(BaseBrowserNotification.getChannelId(context));
            }

            // Get the notification manager, used for showing notifications
            NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(
                    Context.NOTIFICATION_SERVICE);

            // Display the notification, with the given ID
            mNotifyManager.notify(convertIdToInt(notificationId), builder.build());
            // The received count logs the raw push id string and the current epoch milliseconds,
            // not the converted int id.
            ApiClient.count(context, new String[]{
                    context.getString(R.string.k2_pushy_notification_received),
                    notificationId, String.valueOf(System.currentTimeMillis())});
        }
    }

    /**
     * Maps only the id "default" (in any case) to 0 and every other id to -1. For example,
     * "Default" gives 0 and "42" gives -1. All non-default pushes therefore share id -1, and a
     * later one replaces the one already shown.
     */
    public int convertIdToInt(String notificationId) {
        if (!StringUtils.isBlank(notificationId)
                && DEFAULT_MESSAGE.equals(notificationId.toLowerCase())) {
            return 0;
        }

        return -1;
    }
}
