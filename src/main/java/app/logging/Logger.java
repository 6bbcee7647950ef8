/*
 * Static wrappers that forward to android.util.Log at debug, info, warning or error level, with
 * several names sharing a level, e.g. d, debug and log all write at debug. Every message goes
 * through String.valueOf, so a null message is logged as the text "null" instead of being passed
 * to Log as null.
 */
package app.logging;

import android.util.Log;

/**
 * The app's logger: android.util.Log under the names its callers use.
 */
public final class Logger {
    /**
     * The private constructor stops instances from being made, since the class has only static
     * methods.
     */
    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, String.valueOf(message), throwable);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * Log appends the throwable's stack trace after the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Does the same as error with a throwable; nothing is recorded beyond the log line.
     */
    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
