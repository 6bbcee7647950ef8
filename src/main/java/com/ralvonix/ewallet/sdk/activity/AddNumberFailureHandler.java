/*
 * Runnable that shows the generic API client error and hides the progress indicator on the
 * activity held by its SetOperatorFailureCallback.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberFailureHandler implements Runnable {

    final SetOperatorFailureCallback callback;

    AddNumberFailureHandler(SetOperatorFailureCallback callerCallback) {
        this.callback = callerCallback;
    }

    @Override
    public void run() {
        callback.activity.showMessage(R.string.api_client_error);
        callback.activity.setProgressVisible(false);
    }
}
