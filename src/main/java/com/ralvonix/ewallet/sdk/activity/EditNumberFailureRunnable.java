/*
 * On the UI thread, removes the processing indicator and shows a toast with the generic API client
 * error after a failed edit.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class EditNumberFailureRunnable implements Runnable {
    final EditNumberFailureCallback owner;

    EditNumberFailureRunnable(final EditNumberFailureCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.hideProcessing();
        owner.activity.showToast(R.string.api_client_error);
    }
}
