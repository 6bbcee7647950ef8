/*
 * Sends each host's broadcast in turn, then idles the main looper once so every receiver runs, and
 * checks what they left. It expects referral attributes parsed from the decoded referrer and a
 * download-complete toast. It also expects backend counters for the referral, the added package
 * and the lock-screen impression. The counter broadcast that lacks a type must not produce an
 * "unknown" lock-screen counter.
 */
package co.miravio.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import co.miravio.R;
import co.miravio.models.referrals.ReferralAttributes;
import co.miravio.receiver.DownloadProgressReceiver;
import co.miravio.utilities.ShareHelper;

import com.ralvonix.lockscreen.sdk.counters.CounterUtil;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's manifest receivers get what their hosts broadcast: the Play Store's install
 * referrer, the system's package-added, the lock-screen SDK's counters, a finished download.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends WithStandInBackend {
    @Test
    public void broadcastsReachTheirReceivers() throws Exception {

        // The referrer is URL-encoded, so the receiver must decode it before splitting it into
        // rcode, event and source.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", URLEncoder.encode("rcode=AB12&event=share&source=whatsapp", "UTF-8")));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        CounterUtil.fireAdImpression(app, "ab-12-cd", "facebook");
        // A counter event without its type is ignored.
        app.sendBroadcast(new Intent(CounterUtil.ACTION).setPackage(app.getPackageName()));
        app.sendBroadcast(new Intent(app, DownloadProgressReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();

        ReferralAttributes referral = ShareHelper.getReferrerAttributes(app);
        assertEquals("AB12", referral.getReferralCode());
        assertEquals("share", referral.getEvent());
        assertEquals("whatsapp", referral.getSource());
        assertEquals(app.getString(R.string.download_complete), ShadowToast.getTextOfLatestToast());

        assertEquals(1, HostTests.counted(app, server, "referrals", "install_detected", "AB12", "share", "whatsapp"));
        assertEquals(1, HostTests.counted(app, server, "direct_cpi", "app_install", "com.example.game"));
        // The impression id "ab-12-cd" is expected back with its dashes gone, as "ab12cd".
        assertEquals(1, HostTests.counted(app, server, "lockscreen", "impression", "ab12cd"));
        // countNow reads without flushing. The counted calls above have already pushed the queue
        // out, so a stray counter would be visible here.
        assertEquals(0, server.countNow("lockscreen", "unknown"));
    }
}
