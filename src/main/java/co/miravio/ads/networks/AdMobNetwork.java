/*
 * Keeps one shared instance of this network, created lazily from the application context under
 * double-checked locking. It overrides none of the base hooks, so every location reports
 * unavailable and loads do nothing.
 */
package co.miravio.ads.networks;

import android.content.Context;

import java.util.Optional;

public class AdMobNetwork extends AdNetwork {

    private static volatile AdMobNetwork instance;

    public static AdMobNetwork getInstance(Context context) {
        // Passing true means an instance is always created, so get() cannot find the Optional
        // empty.
        return getInstance(context, true).get();
    }

    public static Optional<AdMobNetwork> getInstance(Context context, boolean create) {
        if (instance == null && create) {
            synchronized (AdMobNetwork.class) {
                if (instance == null) {
                    instance = new AdMobNetwork(context.getApplicationContext());
                }
            }
        }
        return Optional.ofNullable(instance);
    }

    public AdMobNetwork(Context context) {
    }
}
