/*
 * Runnable that ends a history refresh on TransactionHistoryFragment.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

/**
 * Shows the synced history and ends the swipe refresh, so the next swipe can start another.
 */
class ReloadHistoryRunnable implements Runnable {
    final TransactionHistoryFragment fragment;

    ReloadHistoryRunnable(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadHistory();
        // Cleared only after loadHistory returns, so the flag stays set for the whole reload, and
        // before the spinner is hidden.
        fragment.refreshing.set(false);
        fragment.swipeRefreshLayout.setRefreshing(false);
    }
}
