/*
 * Implements TextWatcher for the code field of PhoneConfirmationFragment with empty before, during
 * and after callbacks. The fragment is kept in a final field that the constructor sets once.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the code field. The code is read when the user confirms (or when an SMS fills it in and
 * the screen confirms), so typing itself starts nothing.
 */
class PhoneTextWatcher implements TextWatcher {
    final PhoneConfirmationFragment fragment;

    PhoneTextWatcher(PhoneConfirmationFragment fragment) {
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
    }
}
