/*
 * Two static entry points: runOnBgThread hands work to one app-wide thread pool, and runOnUIThread
 * queues work on the main looper.
 */
package co.miravio.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread on a shared pool, and posts work to the main looper.
 */
public class ThreadHelper {

    /**
     * Cached pool: idle threads are reused, and new ones are created when all are busy, with no
     * upper bound.
     */
    private static final ExecutorService BACKGROUND_EXECUTOR = Executors.newCachedThreadPool();

    public static void runOnBgThread(Runnable runnable) {
        BACKGROUND_EXECUTOR.execute(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        // Always posts, so even a call made on the main thread runs the runnable later, not
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
