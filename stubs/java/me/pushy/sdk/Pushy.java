/*
 * Stand-in for me.pushy.sdk.Pushy of the Pushy push SDK, which no registry serves. Only the
 * members this project calls. There is no Pushy server to listen to or register with: listen()
 * does nothing and register() fails with a PushyException, as the real one does when it cannot
 * reach its server.
 */
package me.pushy.sdk;

import android.content.Context;

import me.pushy.sdk.exceptions.PushyException;

public class Pushy {

    public static void listen(Context context) {
    }

    public static String register(Context context) throws PushyException {
        throw new PushyException("The Pushy service is not available");
    }
}
