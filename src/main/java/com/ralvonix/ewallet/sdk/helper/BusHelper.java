/*
 * Holds one process-wide Otto Bus whose ThreadEnforcer.MAIN makes register, unregister and post
 * throw when called off the main thread. postOnUiThread wraps the event in a PostRunnable handed
 * to ThreadHelper.runOnMainThread, so background syncs can still post.
 */
package com.ralvonix.ewallet.sdk.helper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The SDK's event bus. Subscribers register and receive on the main thread.
 */
public class BusHelper {

    private static final Bus bus = new Bus(ThreadEnforcer.MAIN);

    public static Bus getBus() {
        return bus;
    }

    /**
     * Posts the event on the main thread, from whatever thread the caller is on.
     */
    public static void postOnUiThread(Object event) {
        ThreadHelper.runOnMainThread(new PostRunnable(event));
    }

    private static class PostRunnable implements Runnable {
        private final Object event;

        PostRunnable(Object event) {
            this.event = event;
        }

        @Override
        public void run() {
            bus.post(event);
        }
    }
}
