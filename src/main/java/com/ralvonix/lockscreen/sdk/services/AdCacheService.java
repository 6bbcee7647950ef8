/*
 * Bound service that keeps two native-ad pools, one for the lock screen and one for charging, plus
 * a news pool, and hands items out through its binder. onCreate sizes the pools from SharedPrefs
 * limits, registers network and power receivers, refreshes news and loads the lock-screen pool.
 * After a connectivity change a background thread waits one minute, reports ads queued for offline
 * impression, refreshes news on Wi-Fi, and may top up both pools. On power connect the service may
 * top up the pools when charging. Top-ups need the CACHE_ON_WIFI_POWER flag plus a per-trigger
 * flag, and at least ten minutes since CACHE_LAST_FILLED was written.
 */
package com.ralvonix.lockscreen.sdk.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.pelsatro.fibadutils.AdCacheConfig;
import com.pelsatro.fibadutils.FibAdPool;
import com.pelsatro.fibadutils.FibNativeAd;
import com.ralvonix.lockscreen.sdk.LockScreenSDK;
import com.ralvonix.lockscreen.sdk.content.LockscreenContent;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.helpers.FabricHelper;
import com.ralvonix.lockscreen.sdk.helpers.NetworkHelper;
import com.ralvonix.lockscreen.sdk.helpers.NewsHelper;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.NewsContentPool;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdCacheService extends Service {

    /**
     * 600000 ms is 10 minutes, compared against the time stored under CACHE_LAST_FILLED.
     */
    private static final int FILL_CACHE_INTERVAL = 600000; // in milliseconds

    public static final String FILL_CACHE_INTENT = "com.ralvonix.lockscreen.sdk.services.FILL_CACHE";

    /**
     * Used when the SharedPrefs key is absent, or when building the pools with the stored limits
     * throws.
     */
    private static final int DEFAULT_PRELOAD_CACHE_SIZE = 10;
    private static final int DEFAULT_CACHE_REFILL_THRESHOLD = 3;
    private static final int DEFAULT_ADS_TO_LOAD_ON_FILL_CACHE = 5;
    /**
     * Combined with the jitter in flushQueuedAdImpressions to space out each queued impression
     * report.
     */
    private static final long BASE_IMPRESSION_COOLDOWN = 30 * 1000; // 30s
    private static final long IMPRESSION_COOLDOWN_JITTER = 15 * 1000; // 15s;
    /**
     * Time the network receiver's thread sleeps before it checks connectivity.
     */
    private static final long WIFI_SETTLING_DURATION = 60000; // 1 min in milliseconds.

    private FibAdPool fibAdPool;
    private FibAdPool chargingAdPool;

    static final String TAG = AdCacheService.class.getSimpleName();

    NewsContentPool newsContentPool;

    private BroadcastReceiver networkStateReceiver;
    private BroadcastReceiver powerStateReceiver;
    private NewsHelper newsHelper;
    private AdCacheServiceBinder adCacheServiceBinder;

    /**
     * A concurrent queue, because binder callers add to it while receiver threads drain it.
     */
    private ConcurrentLinkedQueue<FibNativeAd> adsQueuedForImpression;

    /**
     * High-water mark of the lock-screen pool size. It starts at 0, so the first non-empty count
     * is reported.
     */
    private int maxCachedAds;

    private Random random;

    /**
     * The binder's methods read the outer service's pools and queue, which exist only after
     * onCreate has run.
     */
    public class AdCacheServiceBinder extends Binder {
        AdCacheService service;

        public AdCacheServiceBinder(AdCacheService service) {
            this.service = service;
        }

        public boolean hasCachedNativeAds() {
            return fibAdPool.availableCount(AdCacheService.this) > 0;
        }

        public boolean hasCachedNativeChargingAds() {
            return chargingAdPool.availableCount(AdCacheService.this) > 0;
        }

        public FibNativeAd getRandomNativeAd() {
            // The size is recorded before polling, so it counts the ad about to be handed out. The
            // charging variant does not record a size.
            checkAndCountCacheSize();
            return fibAdPool.pollAd(AdCacheService.this);
        }

        public FibNativeAd getRandomNativeChargingAd() {
            return chargingAdPool.pollAd(AdCacheService.this);
        }

        public void queueOfflineImpression(FibNativeAd ad) {
            // The ad is neither reported nor destroyed here; flushQueuedAdImpressions does both
            // later.
            adsQueuedForImpression.add(ad);
        }

        public boolean hasCachedNews() {
            return newsContentPool.size() > 0;
        }

        public LockscreenContent popNews() {
            return newsContentPool.poll();
        }
    }

    public AdCacheService() {
        maxCachedAds = 0;
        adCacheServiceBinder = new AdCacheServiceBinder(this);
        random = new Random();
    }

    /**
     * Fetches each pool up to numAdsToLoad without consulting the refill threshold. For example,
     * with a target of 5 and 2 ads available, 3 are fetched; with 7 available, max() makes it 0.
     * The charging pool is computed separately against the same target.
     */
    final void topUpAdCacheIgnoreRefillThreshold(int numAdsToLoad) {
        int currentNumLockscreenAds = fibAdPool.availableCount(this);
        int numAdsToReachTarget = Math.max(0, numAdsToLoad - currentNumLockscreenAds);
        fibAdPool.fetchAds(this, numAdsToReachTarget);
        int currentNumChargingAds = chargingAdPool.availableCount(this);
        int chargingAdsToReachTarget = Math.max(0, numAdsToLoad - currentNumChargingAds);
        chargingAdPool.fetchAds(this, chargingAdsToReachTarget);
    }

    private int getTargetCacheSize() {
        return SharedPrefs.getInstance(this).getInt("TARGET_AD_CACHE_SIZE", DEFAULT_PRELOAD_CACHE_SIZE);
    }

    private int getCacheRefillThreshold() {
        return SharedPrefs.getInstance(this).getInt("CACHE_REFILL_THRESHOLD", DEFAULT_CACHE_REFILL_THRESHOLD);
    }

    /**
     * Loads both pools, whereas onCreate loads only the lock-screen pool.
     */
    private void precacheNativeAds() {
        fibAdPool.loadAds(this);
        chargingAdPool.loadAds(this);
    }

    // Reports the largest number of ads seen in the pool so far.
    private void checkAndCountCacheSize() {
        int numAdsInPool = fibAdPool.availableCount(this);
        // Reports only a new maximum. Counts of 4, 6, 5, 7 fire the counter at 4, 6 and 7.
        if (numAdsInPool > maxCachedAds) {
            maxCachedAds = numAdsInPool;
            CounterUtil.fireAdCacheSizeCounter(this, maxCachedAds);
        }
    }

    /**
     * Sleeps once per ad on the calling thread, so it must run off the main thread. Here it is
     * called from the network receiver's worker thread. Destroy calls are posted to the main
     * looper.
     */
    final void flushQueuedAdImpressions() {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        for (FibNativeAd ad = adsQueuedForImpression.poll(); ad != null; ad = adsQueuedForImpression.poll()) {
            try {
                // nextLong() can be negative, and % keeps its sign, so the remainder lies strictly
                // between -15000 and 15000. The wait is therefore just over 15 s to just under 45
                // s.
                Thread.sleep(BASE_IMPRESSION_COOLDOWN + random.nextLong() % IMPRESSION_COOLDOWN_JITTER);
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            if (!NetworkHelper.isOnline(this)) {
                // Going offline puts the current ad back at the tail and stops. The rest wait for
                // the next connectivity broadcast.
                adsQueuedForImpression.add(ad);
                break;
            }
            final FibNativeAd finalAdPendingImpression = ad;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    finalAdPendingImpression.destroy();
                }
            });
            CounterUtil.fireAdImpression(getApplicationContext(), ad.getAdId(), ad.getAdNetwork());
            CounterUtil.fireDelayedAdImpression(getApplicationContext(), ad.getAdId(), ad.getAdNetwork());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The queued ads are counted and then dropped without being reported or destroyed.
        CounterUtil.fireDelayedImpressionListDumped(getApplicationContext(), adsQueuedForImpression.size());
        adsQueuedForImpression.clear();
    }

    private BroadcastReceiver getNetworkStateBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The application context is captured because the receiver's context must not be
                // kept past onReceive.
                final Context applicationContext = context.getApplicationContext();
                // Each broadcast starts its own thread. Both connectivity and Wi-Fi-state actions
                // are registered, so one network change can start several threads that each sleep
                // a minute.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(WIFI_SETTLING_DURATION);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        if (NetworkHelper.isOnline(applicationContext)) {
                            flushQueuedAdImpressions();
                            if (NetworkHelper.isConnectedToWifi(applicationContext)) {
                                NewsHelper.refreshNews(applicationContext, newsContentPool);
                            }
                        }

                        /* Background AdFetching Experiment */
                        if (isFillCacheExperimentOn(applicationContext)
                                && shouldCacheOnWifi(applicationContext)
                                && NetworkHelper.isConnectedToWifi(applicationContext)
                                && hasFillCacheIntervalElapsed(applicationContext)) {

                            CounterUtil.fireFillingCacheOnWifi(applicationContext);
                            Log.d(TAG, "filling cache on wifi");
                            topUpAdCacheIgnoreRefillThreshold(
                                    SharedPrefs.getInt(applicationContext, "ADS_TO_LOAD_ON_FILL_CACHE",
                                            DEFAULT_ADS_TO_LOAD_ON_FILL_CACHE));
                            setCacheLastFilled(applicationContext);
                        }
                    }
                }).start();
            }
        };
    }

    private BroadcastReceiver getPowerStateBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                Context applicationContext = context.getApplicationContext();
                // registerReceiver with a null receiver just returns the current sticky battery
                // intent without registering anything.
                Intent batteryStatus = applicationContext.registerReceiver(null, ifilter);

                // Unlike the network receiver, this runs the top-up directly in onReceive rather
                // than on a separate thread.
                if (shouldCacheOnPower(context) && isFillCacheExperimentOn(context)
                        && isPowerConnected(batteryStatus)
                        && hasFillCacheIntervalElapsed(context)) {
                    CounterUtil.fireFillingCacheOnPower(context);
                    Log.d(TAG, "filling cache on power");
                    topUpAdCacheIgnoreRefillThreshold(SharedPrefs.getInt(context, "ADS_TO_LOAD_ON_FILL_CACHE",
                            DEFAULT_ADS_TO_LOAD_ON_FILL_CACHE)
                    );
                    setCacheLastFilled(context);
                }
            }
        };
    }


    private IntentFilter getNetworkStateIntentFilter() {
        IntentFilter networkStateIntentFilter = new IntentFilter();
        networkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return networkStateIntentFilter;
    }

    private IntentFilter getPowerStateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        // Only power-connect triggers the receiver; it then confirms the battery is actually
        // charging or full.
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        return intentFilter;
    }

    final boolean isFillCacheExperimentOn(Context context) {
        return SharedPrefs.getBoolean(context, "CACHE_ON_WIFI_POWER", false);
    }

    final boolean shouldCacheOnPower(Context context) {
        return SharedPrefs.getBoolean(context, "CACHE_ON_POWER", false);
    }

    final boolean shouldCacheOnWifi(Context context) {
        return SharedPrefs.getBoolean(context, "CACHE_ON_WIFI", false);
    }

    final boolean isPowerConnected(Intent batteryStatus) {
        // A missing extra yields -1, which matches neither status, so the check returns false.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    final boolean hasFillCacheIntervalElapsed(Context context) {
        Long lastFilled = SharedPrefs.getLong(context, "CACHE_LAST_FILLED");
        // For example, with now at 1000000 and last filled at 300000, the difference of 700000
        // exceeds 600000, so a fill is allowed.
        return Clock.getInstance().getTime() - lastFilled > FILL_CACHE_INTERVAL;
    }

    final void setCacheLastFilled(Context context) {
        SharedPrefs.putLong(context, "CACHE_LAST_FILLED", Clock.getInstance().getTime());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // If building either pool with the stored limits throws IllegalArgumentException, both
        // pools are rebuilt with the default limits and the exception is logged.
        try {
            fibAdPool = new FibAdPool(
                    new AdCacheConfig.Limits(getTargetCacheSize(), getCacheRefillThreshold()),
                    LockScreenSDK.getAdUnitData(this));

            chargingAdPool = new FibAdPool(
                    new AdCacheConfig.Limits(getTargetCacheSize(), getCacheRefillThreshold()),
                    LockScreenSDK.getChargingAdUnitData(this));
        } catch (IllegalArgumentException e) {
            fibAdPool = new FibAdPool(
                    new AdCacheConfig.Limits(DEFAULT_PRELOAD_CACHE_SIZE, DEFAULT_CACHE_REFILL_THRESHOLD),
                    LockScreenSDK.getAdUnitData(this));

            chargingAdPool = new FibAdPool(
                    new AdCacheConfig.Limits(DEFAULT_PRELOAD_CACHE_SIZE, DEFAULT_CACHE_REFILL_THRESHOLD),
                    LockScreenSDK.getChargingAdUnitData(this));
            FabricHelper.safeLogException(e);
        }

        newsContentPool = new NewsContentPool();

        networkStateReceiver = getNetworkStateBroadcastReceiver();
        registerReceiver(networkStateReceiver, getNetworkStateIntentFilter());

        powerStateReceiver = getPowerStateBroadcastReceiver();
        registerReceiver(powerStateReceiver, getPowerStateIntentFilter());

        adsQueuedForImpression = new ConcurrentLinkedQueue<>();
        CounterUtil.fireAdCacheServiceRestart(this);
        NewsHelper.refreshNews(this.getApplicationContext(), newsContentPool);
        // Only the lock-screen pool is loaded here. The charging pool is filled by WARM_CACHE_NOW
        // or by a top-up.
        fibAdPool.loadAds(this);

    }

    @Override
    public void onDestroy() {
        // Each receiver is nulled after unregistering, so a repeated onDestroy does not unregister
        // it twice.
        if (networkStateReceiver != null) {
            unregisterReceiver(networkStateReceiver);
            networkStateReceiver = null;
        }
        if (powerStateReceiver != null) {
            unregisterReceiver(powerStateReceiver);
            powerStateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        return adCacheServiceBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();

            // The WARM_CACHE_NOW extra triggers an immediate load of both pools.
            if (extras != null && extras.getBoolean("WARM_CACHE_NOW", false)) {
                precacheNativeAds();
            }
        }
        // With START_STICKY the system may restart the service with a null intent, which is why
        // the intent is null-checked above.
        return START_STICKY;
    }
}
