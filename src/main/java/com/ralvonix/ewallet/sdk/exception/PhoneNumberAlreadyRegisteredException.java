/*
 * Wallet API error raised when a phone number is already registered, returning its localized
 * message resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class PhoneNumberAlreadyRegisteredException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.phone_number_already_registered;
    }
}
