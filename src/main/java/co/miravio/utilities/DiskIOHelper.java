package co.miravio.utilities;

import app.logging.Logger;

import java.io.Closeable;
import java.io.IOException;

/**
 * File and stream helpers.
 */
public class DiskIOHelper {

    private static final String TAG = DiskIOHelper.class.getSimpleName();

    /**
     * Closes the stream if there is one; a failure to close is only logged.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Logger.warn(TAG, "Failed to close stream: " + e.getMessage());
        }
    }
}
