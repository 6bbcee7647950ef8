/*
 * Closes the dialog when the OK button that showSuccess reveals is clicked, after the top-up has
 * gone through.
 */
package com.ralvonix.ewallet.sdk.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    DismissClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
