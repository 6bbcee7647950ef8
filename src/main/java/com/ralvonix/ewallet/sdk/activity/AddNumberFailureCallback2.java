package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * Network failure with no response; the handler runs on the UI thread to update views.
 */
class AddNumberFailureCallback2 implements JanaApiResponse.FailureCallback {

    final EWalletAddNumberActivity activity;

    AddNumberFailureCallback2(EWalletAddNumberActivity host) {
        activity = host;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberFailureHandler(this));
    }
}
