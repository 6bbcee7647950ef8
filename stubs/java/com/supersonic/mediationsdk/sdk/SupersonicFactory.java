/*
 * Stand-in for com.supersonic.mediationsdk.sdk.SupersonicFactory of the Supersonic (IronSource)
 * mediation SDK, which no registry serves: hands out the one Supersonic agent of the process.
 */
package com.supersonic.mediationsdk.sdk;

public final class SupersonicFactory {

    private static final Supersonic INSTANCE = new Supersonic();

    private SupersonicFactory() {
    }

    public static Supersonic getInstance() {
        return INSTANCE;
    }
}
