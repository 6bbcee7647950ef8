/*
 * Posts a LoginFailureRunnable to the login activity's UI thread when a login request fails, so
 * views change there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginFailureCallback implements JanaApiResponse.FailureCallback {
    final EWalletLoginActivity activity;

    LoginFailureCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new LoginFailureRunnable(this));
    }
}
