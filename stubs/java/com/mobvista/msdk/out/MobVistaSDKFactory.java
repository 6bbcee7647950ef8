/*
 * Stand-in for com.mobvista.msdk.out.MobVistaSDKFactory of the Mobvista SDK, which no registry
 * serves: hands out the one MobVistaSDK of the process.
 */
package com.mobvista.msdk.out;

import com.mobvista.msdk.MobVistaSDK;

public final class MobVistaSDKFactory {

    private static final MobVistaSDK SDK = new MobVistaSDK();

    private MobVistaSDKFactory() {
    }

    public static MobVistaSDK getMobVistaSDK() {
        return SDK;
    }
}
