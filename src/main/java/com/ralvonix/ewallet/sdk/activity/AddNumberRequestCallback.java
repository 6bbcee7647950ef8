/*
 * Hands a server response from the api client to EWalletAddNumberActivity by wrapping it, together
 * with this callback, in an AddNumberResponseHandler run on the activity's UI thread.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * Response arrives off the main thread; handling is moved to the UI thread because it touches
 * views.
 */
class AddNumberRequestCallback implements JanaApiResponse.ResponseCallback {

    final EWalletAddNumberActivity activity;

    AddNumberRequestCallback(EWalletAddNumberActivity host) {
        this.activity = host;
    }

    @Override
    public void onResponse(JanaApiResponse response) {
        activity.runOnUiThread(new AddNumberResponseHandler(this, response));
    }
}
