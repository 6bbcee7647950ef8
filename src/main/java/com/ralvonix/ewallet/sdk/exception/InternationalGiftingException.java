/*
 * Wallet API error for a gift sent outside the country, mapped to its own message string resource.
 */
package com.ralvonix.ewallet.sdk.exception;

import com.ralvonix.ewallet.sdk.R;

public class InternationalGiftingException extends WalletApiException {
    @Override
    public int getMessageResId() {
        return R.string.gifting_only_inside_country;
    }
}
