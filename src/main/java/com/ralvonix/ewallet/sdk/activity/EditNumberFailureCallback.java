/*
 * When an edit-number request fails, posts an EditNumberFailureRunnable to the activity's UI
 * thread, so hiding progress and showing the toast happen there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class EditNumberFailureCallback implements JanaApiResponse.FailureCallback {
    final EWalletEditNumberActivity activity;

    EditNumberFailureCallback(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new EditNumberFailureRunnable(this));
    }
}
