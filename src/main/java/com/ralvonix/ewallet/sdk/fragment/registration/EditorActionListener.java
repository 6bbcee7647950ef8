/*
 * Keyboard action handler for the phone field. It treats either an Enter key event or the IME Done
 * action as a request to continue and forwards it to notifyHost. Returning true consumes the
 * action.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {

    final EnterPhoneNumberFragment fragment;

    EditorActionListener(EnterPhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || i == EditorInfo.IME_ACTION_DONE) {
            fragment.notifyHost();
            return true;
        }
        return false;
    }
}
