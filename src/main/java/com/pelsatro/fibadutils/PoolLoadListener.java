package com.pelsatro.fibadutils;

import android.content.Context;

/**
 * Fetches up to count ads into a pool one after the other. The first failure ends the run; either
 * way the pool may start a new fetch afterwards.
 */
public class PoolLoadListener implements AdLoadListener {

    private final FibAdPool pool;
    private final Context context;
    private int remaining;

    public PoolLoadListener(FibAdPool pool, int count, Context context) {
        this.pool = pool;
        this.remaining = count;
        this.context = context;
    }

    @Override
    public void onAdLoaded(FibNativeAd ad) {
        pool.offerAd(context, ad);
        remaining--;
        if (remaining > 0) {
            AdFetcher.fetch(context, pool.adUnitData, this);
        } else {
            pool.loading.set(false);
        }
    }

    @Override
    public void onFailedToLoadAd(int errorCode) {
        pool.loading.set(false);
    }
}
