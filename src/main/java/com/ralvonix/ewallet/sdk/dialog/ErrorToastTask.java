/*
 * Posted to the main thread after an unsuccessful top-up reply. It toasts the error string
 * resource, then returns the dialog to its details view so the user can retry.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.widget.Toast;

class ErrorToastTask implements Runnable {

    final int errorCode;
    final TopupResponseHandler listener;


    ErrorToastTask(TopupResponseHandler listener, int errorCode) {
        this.listener = listener;
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        Toast.makeText(listener.context, errorCode, Toast.LENGTH_LONG).show();
        listener.dialog.showDetails();
    }



}
