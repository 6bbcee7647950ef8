/*
 * Schedules the reminder, data-on and prepay notifications with their experiments set, then
 * handles each alarm the way the system would. For each alarm it checks the type and trigger time,
 * fires it, and runs the NotificationIntentService the receiver starts. The posted notifications
 * are then looked up by their NotificationType ordinal. The reminder's tap intent is followed to
 * the started BrowserActivity intent, and its click counter is read back from the backend.
 * Finally, an alarm broadcast with no extras shows that nothing is posted without a message key.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.constants.NotificationType;
import co.miravio.helpers.NotificationHelper;
import co.miravio.helpers.ScheduleNotificationHelper;
import co.miravio.receiver.LocalNotificationReceiver;
import co.miravio.services.NotificationIntentService;
import co.miravio.utilities.ExperimentHelper;

import com.ralvonix.apiclient.models.experiments.ExperimentData;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The reminder, data-on and prepay alarms fire the local notification receiver, which
 * shows their notifications; a tap opens the browser and is counted.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest extends WithStandInBackend {
    @Test
    public void alarmsShowNotificationsAndTapsCount() throws Exception {
        // The prepay key is stored with variant 0, yet the test still expects its alarm among the
        // three scheduled below.
        ExperimentHelper.storeExperimentData(app, new ExperimentData(new JSONObject()
                .put(app.getString(R.string.browser_reminder_notifications), 1)
                .put("browser_data_on_notification", 1)
                .put(app.getString(R.string.browser_china_daily_allowance), 0)));

        ScheduleNotificationHelper.scheduleReminder(app);
        ScheduleNotificationHelper.scheduleDataOn(app);
        ScheduleNotificationHelper.scheduleChinaPrepayReminder(app);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // Each schedule call adds one alarm, so three are expected.
        assertEquals(3, scheduled.size());
        for (ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            // The data-on alarm must fire within 10,000 ms of now. The others must fire at hour 8
            // in the future: run at 20:00, the trigger is 08:00 the next day; run at 07:00, it is
            // 08:00 the same day.
            boolean dataOnSoon = alarm.getTriggerAtMs() - System.currentTimeMillis() < 10_000;
            boolean eightOClock = at.get(Calendar.HOUR_OF_DAY) == 8 && at.after(Calendar.getInstance());
            assertTrue(dataOnSoon || eightOClock);
            // Firing sends the alarm's PendingIntent broadcast, and runStartedService runs the
            // service it caused. Each notification is therefore posted before the next alarm
            // fires.
            alarms.fireAlarm(alarm);
            HostTests.runStartedService(app, NotificationIntentService.class);
        }

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Notifications are posted with their NotificationType ordinal as id, so each one is
        // fetched by that ordinal.
        Notification reminder = notifications.getNotification(NotificationType.REMINDER_NOTIFICATION.ordinal());
        assertEquals(app.getString(R.string.notification_reminder_text_v2),
                reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.notification_data_on_title), notifications.getNotification(
                NotificationType.DATA_ON_NOTIFICATION.ordinal()).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.china_prepay_reminder_title), notifications.getNotification(
                NotificationType.CHINA_PREPAY_NOTIFICATION.ordinal()).extras.getString(Notification.EXTRA_TITLE));

        // A tap opens the browser, whose start (BaseZenActivity.onCreate) counts the click.
        reminder.contentIntent.send();
        // Idling lets the activity start that the sent PendingIntent requested be recorded, so it
        // can be read from the queue below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), opened.getComponent().getClassName());
        // The opened intent is given to a bare Activity rather than a built BrowserActivity, so
        // only NotificationHelper's counter handling runs on it.
        Activity screen = Robolectric.buildActivity(Activity.class, opened).get();
        NotificationHelper.handleNotificationCounterIntent(screen);
        assertEquals(1, HostTests.counted(app, server, "notification", "REMINDER_NOTIFICATION", "click"));

        // An alarm intent without a message key shows nothing.
        int shown = notifications.size();
        // This explicit broadcast carries the c2dm action and no extras; runStartedService drops
        // whatever other receivers started for it.
        app.sendBroadcast(new Intent(app, LocalNotificationReceiver.class)
                .setAction("com.google.android.c2dm.intent.RECEIVE"));
        HostTests.runStartedService(app, NotificationIntentService.class);
        assertEquals(shown, notifications.size());
    }
}
