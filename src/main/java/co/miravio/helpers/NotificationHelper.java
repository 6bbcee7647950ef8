/*
 * Reports a notification counter event, under the notification key string, when the launching
 * intent carries both a counter type and a counter action extra.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Intent;

import co.miravio.R;
import co.miravio.utilities.ApiClient;

public class NotificationHelper {

    public static final String NOTIFICATION_COUNTER_TYPE = "notification_counter_type";
    public static final String NOTIFICATION_COUNTER_ACTION = "notification_counter_action";

    public static void handleNotificationCounterIntent(Activity activity) {
        Intent intent = activity.getIntent();

        if (intent != null) {
            String counterType = intent.getStringExtra(NOTIFICATION_COUNTER_TYPE);
            String counterAction = intent.getStringExtra(NOTIFICATION_COUNTER_ACTION);

            // An intent that lacks either extra, such as an ordinary launch, produces no event.
            if (counterType != null && counterAction != null) {
                ApiClient.count(
                        activity,
                        new String[]{
                                activity.getString(R.string.k2_notification),
                                counterType,
                                counterAction
                        });
            }
        }
    }
}
