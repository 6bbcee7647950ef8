/*
 * Reports a failed add-number API call by posting an AddNumberFailureRunnable to the activity's UI
 * thread, where views may be changed.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class AddNumberFailureCallback implements JanaApiResponse.FailureCallback {
    final EWalletAddNumberActivity activity;

    AddNumberFailureCallback(final EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberFailureRunnable(this));
    }
}
