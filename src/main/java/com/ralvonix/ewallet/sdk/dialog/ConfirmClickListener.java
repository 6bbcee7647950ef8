/*
 * Passes a click on the dialog's confirm button to submitTopup, which sends the top-up request
 * through the API client.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    ConfirmClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitTopup();
    }
}
