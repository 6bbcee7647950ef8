/*
 * Touch listener that consumes every touch event by returning true, so the view it is attached to
 * never handles touches itself.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

class EditNumberTouchListener implements View.OnTouchListener {
    final EWalletEditNumberActivity activity;

    EditNumberTouchListener(final EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        return true;
    }
}
