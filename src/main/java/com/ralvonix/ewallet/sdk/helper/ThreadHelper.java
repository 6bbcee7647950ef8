/*
 * Both methods choose what to do by comparing the current thread's looper with the main looper.
 * runOnMainThread runs the work inline or posts it through one shared main-thread handler, and
 * runOffMainThread does the reverse.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread, and sync work off it.
 */
public class ThreadHelper {

    /**
     * Bound to the main looper when the class loads, so posts from any thread land on the main
     * thread in the order they were made.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Starts a thread when called on the main thread, so a screen never waits on the network;
     * a caller already off it (a job or a refresh thread) runs the work in place.
     */
    static void runOffMainThread(Runnable runnable) {
        if (isMainThread()) {
            new Thread(runnable).start();
        } else {
            runnable.run();
        }
    }
}
