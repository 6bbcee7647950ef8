/*
 * Receives the API response of the add-number request and forwards it in an
 * AddNumberResponseRunnable to the activity's UI thread for handling.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class AddNumberResponseCallback implements JanaApiResponse.ResponseCallback {
    final EWalletAddNumberActivity activity;

    AddNumberResponseCallback(final EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JanaApiResponse response) {
        activity.runOnUiThread(new AddNumberResponseRunnable(this, response));
    }
}
