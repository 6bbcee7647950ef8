package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

/**
 * Shows the generic client error and hides the progress indicator so the screen is usable again.
 */
class AddNumberFailureHandler implements Runnable {

    final AddNumberFailureCallback2 callback;

    AddNumberFailureHandler(AddNumberFailureCallback2 callerCallback) {
        this.callback = callerCallback;
    }

    @Override
    public void run() {
        callback.activity.showMessage(R.string.api_client_error);
        callback.activity.setProgressVisible(false);
    }
}
