/*
 * Stand-in for com.appboy.d.d (an obfuscated name) of the Appboy SDK, which no registry serves:
 * the interface of the SDK's values that put themselves into a JSON request. Only the member that
 * the vendored bo.app classes implement.
 */
package com.appboy.d;

public interface d {
    Object b();
}
