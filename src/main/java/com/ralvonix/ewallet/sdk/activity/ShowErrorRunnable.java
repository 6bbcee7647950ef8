/*
 * Runnable that shows, in the add-number activity, the message whose string resource id is
 * errorCode, with no other effect.
 */
package com.ralvonix.ewallet.sdk.activity;

class ShowErrorRunnable implements Runnable {
    final EWalletAddNumberActivity activity;
    final int errorCode;

    ShowErrorRunnable(final EWalletAddNumberActivity activity, final int errorCode) {
        this.activity = activity;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        activity.showMessage(errorCode);
    }
}
