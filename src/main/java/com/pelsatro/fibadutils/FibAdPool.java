/*
 * Keeps a queue of ready native ads for one ad unit and refills it on demand. Reads through
 * availableCount or pollAd first ask the AdLoader whether the pool needs more; if so, loadAds asks
 * it how many, and fetchAds starts one asynchronous AdFetcher request whose PoolLoadListener is
 * held only weakly. The loading flag and that weak reference together decide whether another fetch
 * may start.
 */
package com.pelsatro.fibadutils;

import android.content.Context;

import com.pelsatro.fibadutils.util.AdQueue;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class FibAdPool {
    private static final String TAG = FibAdPool.class.getSimpleName();

    private final AdLoader loader;
    final AdUnitData adUnitData;
    /**
     * Default used by offerAd: when true, each offered ad is registered with the context before it
     * is queued.
     */
    private boolean autoRegister = true;
    private final AdQueue<FibNativeAd> adQueue;
    final AtomicBoolean loading;
    private WeakReference<AdLoadListener> pendingLoad = null;

    public FibAdPool(AdLoader loader, AdUnitData adUnitData) {
        this.loader = loader;
        this.adUnitData = adUnitData;
        adQueue = new AdQueue<FibNativeAd>();
        loading = new AtomicBoolean(false);
    }

    public int availableCount(Context context) {
        // A null context skips the refill check and only reports the current queue size.
        if (context != null) {
            fillIfNeeded(context);
        }
        return adQueue.size();
    }

    private void fillIfNeeded(Context context) {
        if (loader.needsLoad(this)) {
            loadAds(context);
        }
    }

    public void offerAd(Context context, FibNativeAd ad) {
        offerAdAndRegister(context, ad, autoRegister);
    }

    public void offerAdAndRegister(Context context, FibNativeAd ad, boolean register) {
        if (register) {
            ad.register(context);
        }

        adQueue.add(ad, ad.getViewType());
    }

    public FibNativeAd pollAd(Context context) {
        // May start loading more ads first; those arrive later through the fetch.
        fillIfNeeded(context);
        return adQueue.poll();
    }

    public void loadAds(Context context) {
        // The loader says how many ads the pool lacks; they are fetched asynchronously.
        fetchAds(context, loader.load(this));
    }

    public synchronized void fetchAds(Context context, int count) {
        // start a fetch unless one is running and its listener is still alive
        if (loading.compareAndSet(false, true) || (pendingLoad != null && pendingLoad.get() == null) || pendingLoad == null) {
            if (count <= 0) {
                // Nothing to fetch, so the flag claimed above is released at once.
                loading.set(false);
            } else {
                PoolLoadListener listener = new PoolLoadListener(this, count, context);
                this.pendingLoad = new WeakReference<AdLoadListener>(listener);
                AdFetcher.fetch(context, this.adUnitData, listener);
            }
        }
    }

}
