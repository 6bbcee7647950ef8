package co.miravio.ads.networks;

import android.content.Context;

import java.util.Optional;

/**
 * Singleton ad network that overrides no hooks, so every location reports unavailable and nothing
 * loads or shows.
 */
public class FanNetwork extends AdNetwork {

    private static volatile FanNetwork instance;

    public static FanNetwork getInstance(final Context context) {
        return getInstance(context, true).get();
    }

    public static Optional<FanNetwork> getInstance(final Context context, boolean create) {
        // Double-checked locking on a volatile field; create=false only returns an existing
        // instance.
        if (instance == null && create) {
            synchronized (FanNetwork.class) {
                if (instance == null) {
                    instance = new FanNetwork(context.getApplicationContext());
                }
            }
        }
        return Optional.ofNullable(instance);
    }

    private FanNetwork(final Context context){

    }
}
