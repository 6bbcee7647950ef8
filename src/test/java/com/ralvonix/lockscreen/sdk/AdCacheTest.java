package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelsatro.fibadutils.AdCacheConfig;
import com.pelsatro.fibadutils.AdUnitData;
import com.pelsatro.fibadutils.FibAdPool;
import com.pelsatro.fibadutils.dummy.DummyNativeAd;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.counters.EventType;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The ad cache the lock screen takes its ads from, and the dummy ad it falls back to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the SDK needs none of the app's start-up
public class AdCacheTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SharedPrefs.getInstance(context).edit().clear().commit();
    }

    @Test
    public void poolServesOfferedAdsInOrderAndAsksForRefillBelowThreshold() {
        AdUnitData adUnit = new AdUnitData();
        adUnit.setIconUrl("lockscreen-placement");
        AdCacheConfig.Limits limits = new AdCacheConfig.Limits(3, 2);
        FibAdPool pool = new FibAdPool(limits, adUnit);
        DummyNativeAd first = new DummyNativeAd(context, null, null);
        DummyNativeAd second = new DummyNativeAd(context, null, null);

        pool.offerAd(context, first);
        assertTrue(limits.needsLoad(pool));
        assertEquals(2, limits.load(pool));
        pool.offerAd(context, second);
        assertFalse(limits.needsLoad(pool));

        assertEquals(2, pool.availableCount(context));
        assertSame(first, pool.pollAd(context));
        assertSame(second, pool.pollAd(context));
        // Empty: the refill it starts is answered "no fill" by the ad network stand-in.
        assertNull(pool.pollAd(context));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pool.availableCount(context));

        // A rejected configuration makes the cache service fall back to its default limits.
        assertThrows(IllegalArgumentException.class, () -> new AdCacheConfig.Limits(3, 4));
    }

    @Test
    public void emptyCacheFallsBackToDummyAdAfterFailedRetry() {
        LockScreenSDK.setRetryOnEmptyCache(context, true);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        assertFalse(activity.engageContent()); // nothing to engage yet

        activity.refreshContent(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.engageContent()); // the dummy ad is showing
        Intent retry = lastCounter(EventType.RETRYING_ON_EMPTY_CACHE);
        assertEquals("failure", retry.getStringExtra(CounterUtil.RETRY_STATUS));
    }

    private Intent lastCounter(EventType type) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type == sent.get(i).getSerializableExtra(CounterUtil.EVENT_TYPE)) return sent.get(i);
        }
        throw new AssertionError("no " + type + " counter sent");
    }
}
