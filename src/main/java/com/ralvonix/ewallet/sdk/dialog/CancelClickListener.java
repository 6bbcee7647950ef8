/*
 * Closes the confirmation dialog when its cancel button is clicked, and sends no top-up request.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    CancelClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
