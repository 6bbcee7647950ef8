/*
 * Receives an incoming SMS code for the login screen and posts it in a LoginPageSelectRunnable to
 * the UI thread, which applies it.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.sms.SmsReceiver;

class LoginStatusCallback implements SmsReceiver.SmsCallback {
    final EWalletLoginActivity activity;

    LoginStatusCallback(final EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeReceived(final String messageText) {
        activity.runOnUiThread(new LoginPageSelectRunnable(this, messageText));
    }
}
