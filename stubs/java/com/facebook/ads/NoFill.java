/*
 * Part of the stand-in for the Facebook Audience Network SDK (com.facebook.ads), which no registry
 * serves: there is no ad server to ask, so every load answers "no fill" on the main looper, after
 * the caller's loadAd has returned, as a network answer would.
 */
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void answer(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, AdError.NO_FILL);
                }
            }
        });
    }
}
