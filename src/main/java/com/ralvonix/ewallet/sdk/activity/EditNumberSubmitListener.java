/*
 * Click listener that hands the submit action to the activity's submitUpdate and does nothing
 * else.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class EditNumberSubmitListener implements View.OnClickListener {
    final EWalletEditNumberActivity activity;

    EditNumberSubmitListener(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitUpdate();
    }
}
