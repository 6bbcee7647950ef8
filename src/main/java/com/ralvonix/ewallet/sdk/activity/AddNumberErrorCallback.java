/*
 * Receives the text of an incoming SMS code for the add-number activity and hands it, on the UI
 * thread, to a PageOneSubmitRunnable.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.sms.SmsReceiver;

class AddNumberErrorCallback implements SmsReceiver.SmsCallback {
    final EWalletAddNumberActivity activity;

    AddNumberErrorCallback(final EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeReceived(final String messageText) {
        activity.runOnUiThread(new PageOneSubmitRunnable(this, messageText));
    }
}
