/*
 * Click listener that closes the edit-number activity by calling finish, with no other cleanup and
 * no result set.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class EditNumberCloseListener implements View.OnClickListener {
    final EWalletEditNumberActivity activity;

    EditNumberCloseListener(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.finish();
    }
}
