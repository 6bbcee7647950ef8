/*
 * Wallet API error for a top-up that the balance cannot cover, returning its own localized message
 * resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class InsufficientBalanceException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.insufficient_balance_for_topup;
    }
}
