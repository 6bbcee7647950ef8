/*
 * Follows one lock screen showing from an empty ad cache to a cached ad. Settings go through
 * LockScreenSDK, the cache and rotation services are bound through LockScreenHost, and results are
 * read from the counter broadcasts the SDK sends. The first showing must fall back to the dummy ad
 * and report a failed retry. An ad is then put straight into the cache service's private pool, and
 * rotation must show it within five seconds.
 */
package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import co.miravio.testing.AppTests;

import com.pelsatro.fibadutils.FibAdPool;
import com.pelsatro.fibadutils.dummy.DummyNativeAd;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.counters.EventType;
import com.ralvonix.lockscreen.sdk.services.AdCacheService;
import com.ralvonix.lockscreen.sdk.services.AdRotationService;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The ad cache the lock screen takes its ads from, the dummy ad it falls back to, and the
 * rotation that swaps cached ads in while it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LockScreenHost.reset(app);
    }

    @Test
    public void emptyCacheFallsBackToDummyAdUntilRotationSwapsInACachedAd() throws Exception {
        // A refill threshold above the target size is refused: the cache keeps its default limits.
        LockScreenSDK.setCacheRefillThreshold(app, 20);
        LockScreenSDK.setRetryOnEmptyCache(app, true);
        // Interval 1 with at most one ad per cycle lets rotation swap the ad in within the
        // five-second wait below.
        LockScreenSDK.setRotateAdsInterval(app, 1);
        LockScreenSDK.setRotateAdsMaxPerCycle(app, 1);
        AdCacheService cache = LockScreenHost.bindable(app, AdCacheService.class);
        LockScreenHost.bindable(app, AdRotationService.class);

        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        lock.pause().stop(); // fills the card for the next showing
        shadowOf(Looper.getMainLooper()).idle();
        // The stop above makes the screen look for an ad while the cache is still empty, so the
        // retry it is allowed reports failure.
        assertEquals("failure", lastCounter(EventType.RETRYING_ON_EMPTY_CACHE).getStringExtra(CounterUtil.RETRY_STATUS));

        // The ad network stand-ins never fill: an ad goes into the service's pool as a fill would.
        Field lockscreenPool = AdCacheService.class.getDeclaredField("fibAdPool");
        lockscreenPool.setAccessible(true);
        DummyNativeAd cachedAd = new DummyNativeAd(app, null, new Intent(Intent.ACTION_VIEW));
        ((FibAdPool) lockscreenPool.get(cache)).offerAd(app, cachedAd);
        LockScreenSDK.setRotateAds(app, true);
        lock.restart().resume();
        // The prepared card was filled before the ad entered the pool, so the restart still shows
        // the dummy.
        assertEquals("dummy", lastCounter(EventType.AD_IMPRESSION).getStringExtra(CounterUtil.AD_SOURCE));

        // Counters carry ad ids with the dashes removed, so the expected id is stripped the same
        // way.
        String cachedId = cachedAd.getAdId().replace("-", "");
        assertTrue(AppTests.waitFor(
                () -> cachedId.equals(lastCounter(EventType.AD_IMPRESSION).getStringExtra(CounterUtil.AD_EXTRA)), 5000));
    }

    private Intent lastCounter(EventType type) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Walks from the newest broadcast to the oldest, so the latest counter of the given type
        // is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type == sent.get(i).getSerializableExtra(CounterUtil.EVENT_TYPE)) return sent.get(i);
        }
        throw new AssertionError("no " + type + " counter sent");
    }
}
