/*
 * When its request fails, posts a LoginVerifyFailureRunnable to the login activity's UI thread so
 * the failure is reported there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.JanaApiResponse;

class LoginVerifyFailureCallback implements JanaApiResponse.FailureCallback {
    final EWalletLoginActivity activity;

    LoginVerifyFailureCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new LoginVerifyFailureRunnable(this));
    }
}
