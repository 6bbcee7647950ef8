/*
 * Posts the login request's API response, wrapped in a LoginResponseRunnable, onto the login
 * activity's UI thread for handling there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginResponseCallback implements JanaApiResponse.ResponseCallback {
    final EWalletLoginActivity activity;

    LoginResponseCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(final JanaApiResponse response) {
        activity.runOnUiThread(new LoginResponseRunnable(this, response));
    }
}
