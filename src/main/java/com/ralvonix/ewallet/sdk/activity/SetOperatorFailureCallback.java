/*
 * Reports a request failure without a response to EWalletAddNumberActivity by running an
 * AddNumberFailureHandler, built from this callback, on the activity's UI thread.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * Network failure with no response; the handler runs on the UI thread to update views.
 */
class SetOperatorFailureCallback implements JanaApiResponse.FailureCallback {

    final EWalletAddNumberActivity activity;

    SetOperatorFailureCallback(EWalletAddNumberActivity host) {
        activity = host;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberFailureHandler(this));
    }
}
