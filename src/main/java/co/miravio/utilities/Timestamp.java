/*
 * Time constants plus helpers that format millisecond timestamps as date strings, read the local
 * hour and floor a timestamp to a day boundary. Formatting uses the device's default time zone,
 * while floorMillisToDay works on plain epoch arithmetic.
 */
package co.miravio.utilities;

import android.text.format.Time;

import com.ralvonix.apiclient.util.Clock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Timestamp {

    public static final String SHORT_DATE_FORMAT = "yyyy-MM-dd";
    public static final String UI_SHORT_DATE = "dd/MM/yyyy";

    public static final long SECOND_IN_MILLIS = 1000L;
    public static final long MINUTE_IN_MILLIS = SECOND_IN_MILLIS * 60L;
    public static final long HOUR_IN_MILLIS = MINUTE_IN_MILLIS * 60L;
    public static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24L;
    public static final long THREE_HOURS_IN_MILLIS = HOUR_IN_MILLIS * 3L;

    public static final long MINUTE_IN_SECONDS = 60L;
    public static final long HOUR_IN_SECONDS = MINUTE_IN_SECONDS * 60L;
    public static final long DAY_IN_SECONDS = HOUR_IN_SECONDS * 24L;

    public Timestamp() {
    }

    public static SimpleDateFormat getFormatter(String format, Locale locale) {

        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        // Pins the formatter to the default zone as read at the moment it is created.
        formatter.setTimeZone(TimeZone.getDefault());

        return formatter;
    }

    public static String formatDate(long timestamp, String format, Locale locale) {
        SimpleDateFormat formatter = getFormatter(format, locale);
        Date date = new Date(timestamp);

        return formatter.format(date);
    }

    public static String formatUIDateByLocale(long timestamp, Locale locale) {
        DateFormat formatter = SimpleDateFormat.getDateInstance(DateFormat.SHORT, locale);
        Date date = new Date(timestamp);

        return formatter.format(date);
    }

    public static String getLocalDate() {
        // Takes the current time from Clock.getInstance() and prints it as yyyy-MM-dd in the
        // default zone.
        return formatDate(Clock.getInstance().getMillis(), SHORT_DATE_FORMAT, Locale.getDefault());
    }

    /**
     * A null timestamp throws NullPointerException when it unboxes to long.
     */
    public static String getLocalDateFromTimestamp(Long timestamp) {
        return formatDate(timestamp, SHORT_DATE_FORMAT, Locale.getDefault());
    }

    public static String getReadableLocalDateString() {
        // English month abbreviations whatever the device locale, and the time comes from the
        // system clock, not Clock.
        SimpleDateFormat formatter = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
        Date date = new Date();
        return formatter.format(date);
    }

    public static Integer getCurrentLocalHour() {
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // Hour of day from 0 to 23 in the current zone.
        return time.hour;
    }

    /**
     * Round down to the beginning of a day.
     */
    public static long floorMillisToDay(long timestamp) {
        // Works in UTC, since epoch days start at UTC midnight. Example: 90,000,000 ms is
        // 3,600,000 past one day, so it becomes 86,400,000. For negative input the remainder is
        // negative, so the value moves up toward zero: -1 becomes 0.
        timestamp -= timestamp % DAY_IN_MILLIS;
        return timestamp;
    }

}
