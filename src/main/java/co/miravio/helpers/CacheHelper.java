package co.miravio.helpers;

import android.content.Context;

import co.miravio.utilities.SharedPrefs;
import co.miravio.utilities.Timestamp;

import com.ralvonix.apiclient.util.Clock;

import app.logging.Logger;

import java.io.File;

/**
 *
 * Helper class to empty old cache items
 *
 * Files in the cache directory that were last modified 24 hours or more ago will be removed
 * from the disk. The actual clearing will only run at certain periods of time.
 *
 */
public class CacheHelper {

    private static final String TAG = CacheHelper.class.getSimpleName();

    private static final long CACHE_EXPIRY_TIME = 1000 * 60 * 60 * 24; // 1 day (24 hours)

    public static void periodicallyCleanCache(Context context) {
        // Every 3 hours clear the cache
        if (Clock.getInstance().getMillis() - getCacheLastCleaned(context) > Timestamp.THREE_HOURS_IN_MILLIS) {
            cleanCache(context);
        }
    }

    /**
     * Attempt to remove all cached files if they arent 'fresh'
     */
    private static void cleanCache(Context context) {
        File directory = context.getCacheDir();
        if (directory == null || !directory.isDirectory()) {
            return;
        }

        String[] files = directory.list();
        // list() returns null on an I/O error, which is distinct from an empty directory.
        if (files == null) {
            Logger.warn(TAG, "Failed to list cache dir " + directory.getAbsolutePath());
            return;
        }

        for (String filename : files) {
            File file = new File(directory, filename);
            // Only plain files are removed; subdirectories and their contents are left.
            if (!file.isFile()) {
                continue;
            }
            if (Clock.getInstance().getMillis() - file.lastModified() > CACHE_EXPIRY_TIME) {
                if (!file.delete()) {
                    Logger.warn(TAG, "Failed to delete file: " + file.getAbsolutePath());
                }
            }
        }
        // The timestamp is written even when some deletes failed, so the next attempt waits
        // another three hours.
        setCacheLastCleaned(context, Clock.getInstance().getMillis());
    }

    private static void setCacheLastCleaned(Context context, long millis) {
        SharedPrefs.putLong(context, "co.miravio.cache_last_cleaned_up", millis);
    }

    private static long getCacheLastCleaned(Context context) {
        return SharedPrefs.getLong(context, "co.miravio.cache_last_cleaned_up", 0L);
    }

}
