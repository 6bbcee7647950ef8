/*
 * Part of the stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry
 * serves: there is no ad server to ask, so every load answers "no fill" on the main looper, after
 * the caller's loadAd has returned, as a network answer would.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void answer(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
