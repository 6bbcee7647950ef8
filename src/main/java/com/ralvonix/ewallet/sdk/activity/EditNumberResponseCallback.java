/*
 * Forwards the edit-number API response to the activity's UI thread wrapped in an
 * EditNumberResponseRunnable, which chooses between showing an error and saving.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class EditNumberResponseCallback implements JanaApiResponse.ResponseCallback {
    final EWalletEditNumberActivity activity;

    EditNumberResponseCallback(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JanaApiResponse response) {
        activity.runOnUiThread(new EditNumberResponseRunnable(this, response));
    }
}
