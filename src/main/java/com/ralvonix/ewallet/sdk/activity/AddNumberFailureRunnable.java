/*
 * Runs on the UI thread after an add-number request fails, showing the generic API client error
 * and hiding the progress indicator.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberFailureRunnable implements Runnable {
    final AddNumberFailureCallback owner;

    AddNumberFailureRunnable(final AddNumberFailureCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showMessage(R.string.api_client_error);
        owner.activity.setProgressVisible(false);
    }
}
