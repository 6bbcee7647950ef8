/*
 * Receives the operator-selection response during login and passes it in a
 * LoginVerifyResponseRunnable to the activity's UI thread.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginVerifyResponseCallback implements JanaApiResponse.ResponseCallback {
    final EWalletLoginActivity activity;

    LoginVerifyResponseCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JanaApiResponse response) {
        activity.runOnUiThread(new LoginVerifyResponseRunnable(this, response));
    }
}
