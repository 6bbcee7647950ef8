/*
 * Click listener that forwards every click on its view to the add-number activity's confirmation
 * request.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final EWalletAddNumberActivity activity;

    SubmitClickListener(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onConfirmationRequested();
    }
}
