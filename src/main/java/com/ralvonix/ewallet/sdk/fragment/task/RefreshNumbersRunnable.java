/*
 * Background-thread task that runs the fragment's server refresh of phone numbers. It is started
 * from onRefresh.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class RefreshNumbersRunnable implements Runnable {
    final ManageNumberTaskFragment fragment;

    RefreshNumbersRunnable(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshFromServer();
    }
}
