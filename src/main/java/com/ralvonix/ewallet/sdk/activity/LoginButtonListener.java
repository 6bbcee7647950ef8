/*
 * Click listener for the login screen's button that asks the activity to go on by calling
 * onConfirmationRequested.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class LoginButtonListener implements View.OnClickListener {
    final EWalletLoginActivity activity;

    LoginButtonListener(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        activity.onConfirmationRequested();
    }
}
