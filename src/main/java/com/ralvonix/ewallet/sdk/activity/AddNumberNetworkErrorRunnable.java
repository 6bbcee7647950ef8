/*
 * Shows the generic API client error message and hides the progress indicator;
 * AddNumberNetworkErrorCallback posts it to the UI thread.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberNetworkErrorRunnable implements Runnable {
    final AddNumberNetworkErrorCallback owner;

    AddNumberNetworkErrorRunnable(final AddNumberNetworkErrorCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.showMessage(R.string.api_client_error);
        owner.activity.setProgressVisible(false);
    }
}
