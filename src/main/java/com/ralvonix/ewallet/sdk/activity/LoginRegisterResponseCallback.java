/*
 * Hands the user-confirmation response to the login activity's UI thread inside a
 * LoginRegisterResponseRunnable, where success and error are handled.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginRegisterResponseCallback implements JanaApiResponse.ResponseCallback {
    final EWalletLoginActivity activity;

    LoginRegisterResponseCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JanaApiResponse response) {
        activity.runOnUiThread(new LoginRegisterResponseRunnable(this, response));
    }
}
