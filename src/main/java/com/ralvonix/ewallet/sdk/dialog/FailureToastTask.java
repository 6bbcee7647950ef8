/*
 * Posted to the main thread when the top-up call fails with no reply details. It shows the generic
 * API client error toast and returns the dialog from processing to its details view.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.widget.Toast;

import com.ralvonix.ewallet.sdk.R;

class FailureToastTask implements Runnable {

    final TopupFailureHandler failureListener;

    FailureToastTask(TopupFailureHandler failureListener) {
        this.failureListener = failureListener;
    }

    @Override
    public void run() {
        Toast.makeText(
                failureListener.context,
                R.string.api_client_error,
                Toast.LENGTH_LONG).show();

        failureListener.dialog.showDetails();
    }



}
