/*
 * Fills in a horoscope notification whose title and text are built at call time by HoroscopeHelper
 * instead of coming from fixed string resources. Tapping it opens HoroscopeActivity and carries
 * the same type-name and click-key extras.
 */
package co.miravio.notifications;

import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.activities.HoroscopeActivity;
import co.miravio.constants.NotificationType;
import co.miravio.utilities.HoroscopeHelper;

/**
 * Sends horoscope readings to users.
 */
public class HoroscopeNotification extends BaseBrowserNotification {

    @Override
    public int getNotificationId() {
        // The id follows the enum ordinal, so it moves if NotificationType is reordered.
        return NotificationType.HOROSCOPE_NOTIFICATION.ordinal();
    }

    @Override
    public String getContentTitle(Context context) {
        return HoroscopeHelper.getHoroscopeNotificationTitle(context);
    }

    @Override
    public String getContentText(Context context) {
        return HoroscopeHelper.getHoroscopeNotificationText(context);
    }

    @Override
    public Intent getTargetIntent(Context context) {
        Intent horoscopeIntent = new Intent(context, HoroscopeActivity.class);
        // Targets HoroscopeActivity rather than BrowserActivity, but the extras keep the same
        // keys.
        horoscopeIntent.putExtra("notification_counter_type",
                NotificationType.HOROSCOPE_NOTIFICATION.toString());
        horoscopeIntent.putExtra("notification_counter_action",
                context.getString(R.string.k4_click));
        return horoscopeIntent;
    }
}
