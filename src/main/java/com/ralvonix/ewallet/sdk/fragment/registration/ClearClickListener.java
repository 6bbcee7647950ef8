/*
 * Click handler that empties the phone field and then refreshes the clear button, which hides
 * itself once the text is empty.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

    final EnterPhoneNumberFragment fragment;

    ClearClickListener(EnterPhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.phoneInput.setText("");
        fragment.updateClearVisibility();
    }
}
