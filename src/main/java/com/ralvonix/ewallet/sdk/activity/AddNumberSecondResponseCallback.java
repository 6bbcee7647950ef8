/*
 * Receives an API response and posts an AddNumberResultRunnable, built from itself and that
 * response, to the activity's UI thread.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class AddNumberSecondResponseCallback implements JanaApiResponse.ResponseCallback {

    final EWalletAddNumberActivity activity;

    AddNumberSecondResponseCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JanaApiResponse apiResponse) {
        activity.runOnUiThread(new AddNumberResultRunnable(this, apiResponse));
    }
}
