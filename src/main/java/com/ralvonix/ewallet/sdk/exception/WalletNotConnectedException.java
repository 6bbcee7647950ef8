/*
 * Checked error meaning no wallet connection is available, so callers must catch or declare it.
 */
package com.ralvonix.ewallet.sdk.exception;

public class WalletNotConnectedException extends Exception {}
