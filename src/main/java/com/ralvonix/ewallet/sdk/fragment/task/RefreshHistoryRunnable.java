/*
 * Runnable that starts TransactionHistoryFragment.refreshFromServer on whichever thread or handler
 * runs it.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class RefreshHistoryRunnable implements Runnable {
    final TransactionHistoryFragment fragment;

    RefreshHistoryRunnable(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshFromServer();
    }
}
