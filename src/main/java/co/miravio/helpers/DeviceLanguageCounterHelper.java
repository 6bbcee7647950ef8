/*
 * Reports the device language through ApiClient.count at most once a day, and only when it differs
 * from the last language reported; check times and languages are kept in preferences. The async
 * variant runs the same check on a new thread for each call.
 */
package co.miravio.helpers;

import android.content.Context;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.apiclient.util.Clock;

import java.util.concurrent.TimeUnit;

public class DeviceLanguageCounterHelper {

    public static void trackDeviceLanguageAsync(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                trackDeviceLanguage(context);
            }
        }).start();
    }

    /**
     * Track device language once a day
     */
    public static void trackDeviceLanguage(Context context) {
        long currentTime = Clock.getInstance().getMillis();
        long lastDeviceLanguageCounterCheckTime = PreferencesManager.getLastDeviceLanguageCounterCheckTime(context);
        // One day is 86,400,000 ms, so a check 23 hours after the last returns at once. The check
        // time is stored before the languages are compared, so the next check waits a full day
        // whether or not a count was sent.
        if (currentTime - lastDeviceLanguageCounterCheckTime >= TimeUnit.DAYS.toMillis(1)) {
            // at least every one day after this line, counter will not fired, unless you clear the data
            PreferencesManager.setLastDeviceLanguageCounterCheckTime(context, currentTime);

            String currentDeviceLanguage = LocaleHelper.getLanguage();
            String lastDeviceLanguage = PreferencesManager.getLastDeviceLanguage(context);
            if (!currentDeviceLanguage.equals(lastDeviceLanguage)) {
                PreferencesManager.setLastDeviceLanguage(context, currentDeviceLanguage);
                ApiClient.count(context, context.getString(R.string.k2_device_language), currentDeviceLanguage);
            }
        }
    }
}
