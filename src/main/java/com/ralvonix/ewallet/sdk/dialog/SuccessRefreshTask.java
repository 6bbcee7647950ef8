/*
 * Posted to the main thread after a successful top-up reply, to switch the dialog to its success
 * view.
 */
package com.ralvonix.ewallet.sdk.dialog;

class SuccessRefreshTask implements Runnable {
    final TopupResponseHandler listener;


    SuccessRefreshTask(TopupResponseHandler listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.showSuccess();
    }


}
