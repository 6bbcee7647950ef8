/*
 * Wallet API error for a target phone number that could not be found, returning its message
 * resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class TargetNumberNotFoundException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.target_number_not_found;
    }
}
