/*
 * An empty event type with no fields or methods, so only its class identifies it.
 */
package com.ralvonix.ewallet.sdk.busevent;

public class UserCreditReceivedBusEvent
{
}
