/*
 * Fires one ad-impression counter and inspects the recorded broadcast: its event type, the ad id
 * with dashes removed, and that it is addressed to this package. It also checks that the package
 * manager resolves it to the receiver the manifest declares. Last, a counter with no event type is
 * sent and the looper run; this part passes as long as nothing throws.
 */
package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.counters.EventType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The lock screen's counters reach the app's receiver declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class CounterBroadcastTest {

    @Test
    public void counterIsSentToTheAppsManifestReceiver() {
        Context context = RuntimeEnvironment.getApplication();
        CounterUtil.fireAdImpression(context, "ab-12-cd", "facebook");

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last recorded broadcast is the one fireAdImpression has just sent.
        Intent counter = sent.get(sent.size() - 1);
        assertEquals(EventType.AD_IMPRESSION, counter.getSerializableExtra(CounterUtil.EVENT_TYPE));
        assertEquals("ab12cd", counter.getStringExtra(CounterUtil.AD_EXTRA));
        // Explicit to the app: a manifest receiver gets no implicit broadcast on Android 8+.
        assertEquals(context.getPackageName(), counter.getPackage());

        boolean reachesAppReceiver = false;
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(counter, 0)) {
            // |= keeps the flag true once any resolved receiver matches, even if the manifest
            // declares others for the same action.
            reachesAppReceiver |= "co.miravio.receiver.LockScreenCounterReceiver".equals(receiver.activityInfo.name);
        }
        assertTrue(reachesAppReceiver);

        // A counter broadcast that names no event type is ignored by the receiver, not a crash.
        context.sendBroadcast(new Intent(CounterUtil.ACTION).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
