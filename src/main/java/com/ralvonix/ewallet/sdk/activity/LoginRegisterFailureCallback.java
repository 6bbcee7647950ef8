/*
 * When its request fails, posts a LoginRegisterFailureRunnable onto the login activity's UI thread
 * so the failure is reported there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginRegisterFailureCallback implements JanaApiResponse.FailureCallback {
    final EWalletLoginActivity activity;

    LoginRegisterFailureCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new LoginRegisterFailureRunnable(this));
    }
}
