/*
 * Handles the failure callback of an add-number request by posting an
 * AddNumberNetworkErrorRunnable to the activity's UI thread, where views may be touched.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class AddNumberNetworkErrorCallback implements JanaApiResponse.FailureCallback {
    final EWalletAddNumberActivity activity;

    AddNumberNetworkErrorCallback(final EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberNetworkErrorRunnable(this));
    }
}
