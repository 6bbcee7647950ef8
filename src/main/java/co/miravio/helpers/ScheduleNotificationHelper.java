/*
 * Schedules one-shot local notification alarms that broadcast to LocalNotificationReceiver, one
 * alarm per notification type. Each scheduler first cancels the alarm for its own request code,
 * then, if its experiment or eligibility check passes, sets an RTC_WAKEUP alarm and counts the
 * scheduling through ApiClient. The helper methods compute trigger times and the throttling rules
 * for each type.
 */
package co.miravio.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.miravio.R;
import co.miravio.constants.NotificationType;
import co.miravio.receiver.LocalNotificationReceiver;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.Timestamp;

import com.pelsatro.client.util.Clock;

import java.util.Calendar;

public class ScheduleNotificationHelper {
  /**
   * Distinct request codes keep the three PendingIntents separate, so cancelling one type leaves
   * the others in place.
   */
  private static final int REMINDER_REQUEST_CODE = 1;
  private static final int DATA_ON_REQUEST_CODE = 2;
  private static final int CHINA_PREPAY_CODE = 3;

  public static void scheduleChinaPrepayReminder(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) {
      return;
    }

    PendingIntent pi = PendingIntent.getBroadcast(context, CHINA_PREPAY_CODE, createChinaWeeklyPrepayIntent(context), 0);
    // Cancelling first means a failed check leaves no alarm of this type, and a pass leaves
    // exactly one.
    am.cancel(pi);

    // Only users eligible for prepay get the weekly alarm; others are left with none after the
    // cancel above.
    if(PrepayHelper.eligibleForPrepay(context)) {
      long time = getChinaWeeklyPrepayTimeMillis();
      am.set(AlarmManager.RTC_WAKEUP, time, pi);

      ApiClient.count(context
          , context.getString(R.string.k2_notification)
          , NotificationType.CHINA_PREPAY_NOTIFICATION.toString()
          , context.getString(R.string.k4_scheduled));
    }
  }

  public static void scheduleReminder(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) {
      return;
    }

    PendingIntent pi = PendingIntent.getBroadcast(context, REMINDER_REQUEST_CODE, createReminderNotificationIntent(context), 0);
    am.cancel(pi);

    if(isInReminderExperiment(context)){
      long time = getDailyNotificationTimeMillis(context);
      // -1 means the reminder cap was passed: no alarm is set, and a not-scheduled event is
      // counted instead.
      if(time != -1L) {
        am.set(AlarmManager.RTC_WAKEUP, time, pi);

        ApiClient.count(context
            , context.getString(R.string.k2_notification)
            , NotificationType.REMINDER_NOTIFICATION.toString()
            , context.getString(R.string.k4_scheduled));
      } else {
        ApiClient.count(context
            , context.getString(R.string.k2_notification)
            , NotificationType.REMINDER_NOTIFICATION.toString()
            , context.getString(R.string.k4_not_scheduled));
      }

    }
  }

  public static void scheduleDataOn(Context context) {
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (am == null) {
      return;
    }

    PendingIntent pi = PendingIntent.getBroadcast(context, DATA_ON_REQUEST_CODE, createDataOnNotificationIntent(context), 0);
    am.cancel(pi);

    // Variant 0 schedules nothing; variant 2 also allows at most one send per local day; every
    // nonzero variant is held to one per hour by sentDataOnWithTheHour.
    int variant = ExperimentHelper.getDataOnNotifExperimentVariant(context);

    if(variant != 0) {
      if (variant != 2 || !getDataOnNotifSeenToday(context)) {
        if(!sentDataOnWithTheHour(context)) {
          // Fires about two seconds from now, timed by the system clock rather than Clock.
          long time = System.currentTimeMillis() + 2 * 1000L;
          am.set(AlarmManager.RTC_WAKEUP, time, pi);

          ApiClient.count(context
              , context.getString(R.string.k2_notification)
              , NotificationType.DATA_ON_NOTIFICATION.toString()
              , context.getString(R.string.k4_scheduled));
        }
      }
    }
  }

  /**
   * Compares local calendar dates, not elapsed time, so a send at 23:50 does not block one at
   * 00:10 the next day.
   */
  private static boolean getDataOnNotifSeenToday(Context context) {
    String today = Timestamp.getLocalDate();
    long seenTimeMillis = PreferencesManager.getDataOnLastSent(context);
    String dateSeen = Timestamp.getLocalDateFromTimestamp(seenTimeMillis);
    return today.equals(dateSeen);
  }

  private static boolean sentDataOnWithTheHour(Context context) {
    long lastShown = PreferencesManager.getDataOnLastSent(context);
    // A send at 10:00 blocks until 11:00.
    long canSendAt = lastShown + Timestamp.HOUR_IN_MILLIS;
    return System.currentTimeMillis() < canSendAt;
  }

  protected static Intent createChinaWeeklyPrepayIntent(Context context){
    // Build the intent and add the message
    Intent intent = new Intent(context, LocalNotificationReceiver.class);
    // The three intent builders differ only in this message_key extra; the target and action are
    // shared.
    intent.putExtra("message_key", NotificationType.CHINA_PREPAY_NOTIFICATION.toString());
    intent.setAction("com.google.android.c2dm.intent.RECEIVE");

    return intent;
  }

  protected static Intent createReminderNotificationIntent(Context context){
    // Build the intent and add the message
    Intent intent = new Intent(context, LocalNotificationReceiver.class);
    intent.putExtra("message_key", NotificationType.REMINDER_NOTIFICATION.toString());
    intent.setAction("com.google.android.c2dm.intent.RECEIVE");

    return intent;
  }

  protected static Intent createDataOnNotificationIntent(Context context){
    // Build the intent and add the message
    Intent intent = new Intent(context, LocalNotificationReceiver.class);
    intent.putExtra("message_key", NotificationType.DATA_ON_NOTIFICATION.toString());
    intent.setAction("com.google.android.c2dm.intent.RECEIVE");

    return intent;
  }

  /**
   * Tomorrow at hour 8 with the current minutes and seconds kept, e.g. 14:37:05 on day N gives
   * 08:37:05 on day N+1; returns -1 once more than 8 reminders have been seen.
   */
  protected static long getDailyNotificationTimeMillis(Context context) {
    Calendar alarmTime = Calendar.getInstance();
    Clock clock = Clock.getInstance();
    alarmTime.setTimeInMillis(clock.getTime());
    alarmTime.set(Calendar.HOUR_OF_DAY, 8);

    long notificationTime;
    if (PreferencesManager.getRemindersSeen(context) <= 8) {
      alarmTime.add(Calendar.DAY_OF_YEAR, 1);
      notificationTime = alarmTime.getTimeInMillis();
    } else {
      notificationTime = -1L;
    }

    return notificationTime;
  }

  /**
   * Next Monday 08:00:00.000 strictly after now, e.g. Wednesday 15:00 gives the Monday five days
   * later, and Monday 07:59 gives the same day at 08:00.
   */
  protected static long getChinaWeeklyPrepayTimeMillis() {
    Calendar monday = Calendar.getInstance();
    monday.setTimeInMillis(Clock.getInstance().getTime());

    long now = monday.getTimeInMillis();

    // Week fields follow the default locale's first day, so this week's Monday 08:00 may already
    // have passed (on a Monday after 08:00, or on a Sunday in Monday-first locales).
    monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
    monday.set(Calendar.HOUR_OF_DAY, 8);
    monday.set(Calendar.MINUTE, 0);
    monday.set(Calendar.SECOND, 0);
    monday.set(Calendar.MILLISECOND, 0);
    if (monday.getTimeInMillis() <= now) {
      // the monday of this week has already passed,
      // so we add 7 days to get to next monday
      monday.add(Calendar.DAY_OF_YEAR, 7);
    }

    return monday.getTimeInMillis();
  }

  /**
   * Seven days ahead at hour 8, with minutes and seconds taken from now, e.g. Tuesday 19:12 gives
   * the next Tuesday at 08:12.
   */
  protected static long getWeeklyNotificationTimeMillis() {
    Calendar nextWeek = Calendar.getInstance();
    nextWeek.setTimeInMillis(Clock.getInstance().getTime());
    nextWeek.set(Calendar.HOUR_OF_DAY, 8);
    nextWeek.add(Calendar.DAY_OF_YEAR, 7);
    return nextWeek.getTimeInMillis();
  }

  /**
   * Membership in the reminder experiment means a variant above 0.
   */
  public static boolean isInReminderExperiment(Context context) {
    return ExperimentHelper.getExperimentVariant(context,
        context.getResources().getString(R.string.browser_reminder_notifications)) > 0;
  }
}
