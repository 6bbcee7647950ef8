/*
 * Wallet API error for an unknown user, returning its own message string resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class UserNotFoundException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.user_not_found;
    }
}
