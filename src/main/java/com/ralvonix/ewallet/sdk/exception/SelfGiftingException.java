/*
 * Wallet API error for sending a gift to oneself, returning its message resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class SelfGiftingException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.cannot_send_gift_to_self;
    }
}
