/*
 * Server error for a missing device; it keeps FIBError's default message resource.
 */
package com.pelsatro.client.api.exceptions;

public class DeviceNotFound extends FIBError {
}
