/*
 * A notification telling the user a top-up finished, with text chosen by balance type and a tap
 * that opens the browser screen carrying counter extras.
 */
package co.miravio.notifications;

import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.constants.NotificationType;
import co.miravio.managers.BalanceManager;

public class TopUpCompleteNotification extends BaseBrowserNotification {

    @Override
    public int getNotificationId() {
        // Uses the enum's ordinal as the id, so reordering NotificationType changes it.
        return NotificationType.TOP_UP_COMPLETE_NOTIFICATION.ordinal();
    }

    @Override
    public String getContentTitle(Context context) {
        return context.getString(R.string.notification_top_up_complete_title);
    }

    @Override
    public String getContentText(Context context) {
        // Data wording when the balance uses data top-up, otherwise the talk-time wording.
        return BalanceManager.isUsingDataTopup(context) ? context.getString(R.string.notification_top_up_complete_text_data)
                : context.getString(R.string.notification_top_up_complete_text_talktime);
    }
    
    @Override
    public Intent getTargetIntent(Context context) {
        Intent targetIntent = new Intent(context, BrowserActivity.class);
        // These extras record which notification type was tapped and the click action.
        targetIntent.putExtra("notification_counter_type", NotificationType.TOP_UP_COMPLETE_NOTIFICATION.toString());
        targetIntent.putExtra("notification_counter_action", context.getString(R.string.k4_click));
        return targetIntent;
    }
}
