/*
 * Forwards each finished edit of the phone field to
 * EnterPhoneNumberFragment.updateClearVisibility.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear button while the phone field holds text.
 */
class PhoneNumberWatcher implements TextWatcher {
    final EnterPhoneNumberFragment fragment;

    PhoneNumberWatcher(EnterPhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called once per edit with the final text, so the clear button's visibility always
        // matches what the field holds after the change.
        fragment.updateClearVisibility();
    }
}
