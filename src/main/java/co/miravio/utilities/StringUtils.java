/*
 * String helpers: blank and null checks used across the app, URL form encoding, and formatters
 * that turn megabyte or byte counts into display text with units. The data formatter switches from
 * MB to GB at 1024 MB, while the byte formatters switch at 800 KiB and 800 MiB, and the number and
 * unit helpers share those thresholds so they agree.
 */
package co.miravio.utilities;

import android.content.Context;

import co.miravio.R;
import co.miravio.helpers.LocaleHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    /**
     * Binary multiples, so one megabyte here is 1,048,576 bytes.
     */
    public static final long MEGABYTE_IN_BYTES = 1024L * 1024L;
    public static final long KILOBYTE_IN_BYTES = 1024L;
    public static final long GIGABYTES_IN_BYTES = 1024L * 1024L * 1024L;

    public static boolean isBlank(String s) {

        // Whitespace-only strings count as blank, since trim drops leading and trailing characters
        // up to and including a space.
        return s == null || "".equals(s.trim());
    }

    public static String formatPointsOrDataString(Context context, double dataInMb, boolean toOneDecimalPlace) {

        String pointString;
        // The points shown are the data amount times the multiplier from PreferencesManager,
        // printed as a whole number.
        double points = PreferencesManager.getPointsMultiplier(context) * dataInMb;
        pointString = String.format(LocaleHelper.getDefaultLocale(context), "%.0f %s",
                points, context.getString(R.string.points));

        return pointString;
    }

    public static String nullToEmpty(String string) {

        if (string == null) {
            return "";
        }

        return string;
    }

    public static String formatDataString(Context context, double dataInMb, boolean toOneDecimalPlace) {

        String amountString;
        String unitString;
        double dataAmount = dataInMb;
        // Example: 2000 MB gives 2000/1024 = 1.953, times 10 cut to 19, so 1.9 GB; with
        // toOneDecimalPlace false that prints as 2 GB. Values under 1024 stay in MB unchanged.
        if (dataAmount >= 1024.0) {
            unitString = context.getString(R.string.gb);
            // Convert to GB, truncated to one decimal place
            dataAmount = ((int) ((dataAmount / 1024.0) * 10.0)) / 10.0;
        } else {
            unitString = context.getString(R.string.mb);
        }
        if (toOneDecimalPlace) {
            amountString = String.format(LocaleHelper.getDefaultLocale(context), "%.1f %s",
                    dataAmount, unitString);
        } else {
            amountString = String.format(LocaleHelper.getDefaultLocale(context), "%.0f %s",
                    dataAmount, unitString);
        }


        return amountString;
    }

    /**
     * The thresholds test the absolute value, so negative counts keep their sign but get the same
     * unit. Example: 921,600 bytes is over 800 KiB, so it prints 921600/1048576 as 0.9.
     */
    public static String formatBytesWithVariablePrecision(long numBytes) {

        // A file larger than 800MB should be displayed in GB
        if (Math.abs(numBytes) > (800 * MEGABYTE_IN_BYTES)) {
            return formatBytesAsGiB(numBytes, 2);
        }
        // A file larger than 800KB should be displayed in MB
        else if (Math.abs(numBytes) > (800 * KILOBYTE_IN_BYTES)) {
            return formatBytesAsMiB(numBytes, 1);
        } else {
            return formatBytesAsKiB(numBytes, 1);
        }
    }

    public static String getUnitForByteCount(long numBytes) {

        if (Math.abs(numBytes) > (800 * MEGABYTE_IN_BYTES)) {
            return "GB";
        } else if (Math.abs(numBytes) > (800 * KILOBYTE_IN_BYTES)) {
            return "MB";
        } else {
            return "KB";
        }
    }

    public static String toUtf8(String string) {

        try {
            // Form-encodes the string with UTF-8, so a space becomes + and reserved characters are
            // percent-escaped; UTF-8 is always available in Java, so the catch only rethrows as
            // unchecked.
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    public static String formatBytesWithUnit(long bytes) {

        return String.format("%s %s", formatBytesWithVariablePrecision(bytes), getUnitForByteCount(bytes));
    }

    public static String formatBytesAsKiB(long numBytes, int numDecimalPlaces) {
        // The pattern is built at run time, so 2 places gives %01.2f; no Locale is passed, so the
        // default locale's decimal mark is used, which may be a comma.
        return String.format("%01." + numDecimalPlaces + "f", (double) numBytes / KILOBYTE_IN_BYTES);
    }

    public static String formatBytesAsMiB(long numBytes, int numDecimalPlaces) {
        return String.format("%01." + numDecimalPlaces + "f", (double) numBytes / MEGABYTE_IN_BYTES);
    }

    public static String formatBytesAsGiB(long numBytes, int numDecimalPlaces) {
        double result = (double) numBytes / GIGABYTES_IN_BYTES;
        return String.format("%01." + numDecimalPlaces + "f", result);
    }
}
