/*
 * Unchecked error type without a message, for a wallet version deemed too low.
 */
package com.ralvonix.ewallet.sdk.exception;

public class WalletVersionTooLowException extends RuntimeException {
}
