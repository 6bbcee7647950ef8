/*
 * Main-thread task that reloads the fragment's number list from the local store once a sync
 * finishes.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class ReloadNumbersRunnable implements Runnable {
    final ManageNumberTaskFragment fragment;

    ReloadNumbersRunnable(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNumbers();
    }
}
