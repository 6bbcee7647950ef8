/*
 * Tests the lock-screen SDK end to end under Robolectric. The first test enables it through the
 * app's tutorial with the backend experiment flag and checks that screen-off during a call starts
 * nothing. It then brings the lock screen up and unlocks it, checking the displayed and unlock
 * counters on StandInServer. The second test serves one news item from a local HttpServer and
 * waits until AdCacheService has cached it. It then checks that a short left drag springs back and
 * a full one opens the story. SDK preferences are cleared before each test, and any server a test
 * started is stopped after it.
 */
package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import co.miravio.activities.TutorialFreeRechargeActivity;
import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.ExperimentHelper;

import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.ralvonix.lockscreen.sdk.services.AdCacheService;
import com.ralvonix.lockscreen.sdk.services.DelayedContentOpenService;
import com.ralvonix.lockscreen.sdk.services.LockScreenService;
import com.ralvonix.lockscreen.sdk.views.ClockCustomView;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The lock screen the app enables comes up when the screen goes off, with the clock and a
 * content card, and goes away with the user's swipe: right unlocks, left opens the card.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null unless the test started it, which is why tearDown checks.
     */
    private StandInServer backend;
    /**
     * Null unless the test started it, which is why tearDown checks.
     */
    private HttpServer newsServer;

    @Before
    public void setUp() {
        // SharedPrefs outlives a single test, so each test starts from empty SDK settings.
        LockScreenHost.reset(app);
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        if (newsServer != null) newsServer.stop(0);
    }

    @Test
    public void tutorialEnablesLockScreenWhichShowsOnScreenOffAndUnlocksOnRightSwipe() throws Exception {
        backend = StandInServer.start(app);
        // Counters earlier tests left queued reach this backend first.
        int displayed = LockScreenHost.counted(app, backend, "lockscreen", "displayed");
        // Read after the flush above, so this baseline already includes counters that earlier
        // tests left queued.
        int unlocked = backend.countNow("lockscreen", "unlock");
        // Stored before the tutorial is built, so the flag is already present when its button
        // handler runs.
        ExperimentHelper.storeExperimentData(app, new ExperimentData(new JSONObject().put("show_lockscreen", 1)));
        TutorialFreeRechargeActivity tutorial = Robolectric.buildActivity(TutorialFreeRechargeActivity.class).setup().get();
        // runStarted below fails unless this handler started both LockScreenService and
        // AdCacheService.
        tutorial.ctaClick(tutorial.findViewById(co.miravio.R.id.cta_button)); // the button's handler
        LockScreenHost.runStarted(app, LockScreenService.class);
        LockScreenHost.runStarted(app, AdCacheService.class);
        // This service is never started, only made bindable, so a bind from the lock screen is
        // what creates it.
        LockScreenHost.bindable(app, DelayedContentOpenService.class);

        // No lock screen over a call in progress.
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // OFFHOOK means a call is in progress; screen-off must then start no activity.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertNull(LockScreenHost.screenOff(app));
        // Back to idle, so the next screen-off is not blocked by the call state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        Intent started = LockScreenHost.screenOff(app);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        // Runs the started activity through sleep and wake with the intent the SDK built.
        LockScreenActivity lock = LockScreenHost.showOnWake(app, LockScreenActivity.class, started);

        ViewGroup customView = lock.findViewById(R.id.custom_view_container);
        // The clock view must be the container's first child.
        assertTrue(customView.getChildAt(0) instanceof ClockCustomView);
        // The clock must already show text once the activity is resumed.
        assertFalse(TextUtils.isEmpty(((TextView) lock.findViewById(R.id.clock_text_view)).getText()));
        // Nothing cached (the ad network stand-ins never fill): the card shows the dummy ad.
        assertEquals(1, lock.getContentContainerView().getChildCount());

        // 140 px to the right is far enough to unlock.
        LockScreenHost.swipe(lock, 140);
        assertTrue(lock.isFinishing());
        // Exactly one new displayed count. It is read through counted, so it is flushed first.
        assertEquals(displayed + 1, LockScreenHost.counted(app, backend, "lockscreen", "displayed"));
        // The unlock count is read after that flush, so it must have risen by exactly one as well.
        assertEquals(unlocked + 1, backend.countNow("lockscreen", "unlock"));
    }

    @Test
    public void newsCardOpensItsStoryOnLeftSwipe() throws Exception {
        newsServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        newsServer.createContext("/news", exchange -> {
            byte[] body = ("{\"news\":[{\"title\":\"Rain expected\",\"lede\":\"Clouds gather over the coast.\","
                    + "\"img\":{\"dst\":\"http://127.0.0.1:1/rain.png\"},\"link\":\"https://news.example/rain\","
                    + "\"feed_name\":\"weather\",\"feed_source\":\"Weather desk\",\"created_on\":\"2024-05-01 10:00:00\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as Content-Length, and status 200 is used.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would keep waiting.
            exchange.close();
        });
        newsServer.start();
        // Points the SDK at the port the server actually bound.
        LockScreenSDK.setNewsUri(app, "http://127.0.0.1:" + newsServer.getAddress().getPort() + "/news");
        LockScreenSDK.setNewsContentEnabled(app, true);
        LockScreenSDK.setNewsInterval(app, 1);
        // Enables the lock screen through the SDK directly; the tutorial is not used here.
        LockScreenSDK.enableLockScreen(app);
        LockScreenHost.runStarted(app, LockScreenService.class);
        AdCacheService cache = LockScreenHost.runStarted(app, AdCacheService.class);
        LockScreenHost.bindable(app, DelayedContentOpenService.class);
        // Asks the running service for its binder so the test can ask whether news has been
        // cached.
        AdCacheService.AdCacheServiceBinder cached = (AdCacheService.AdCacheServiceBinder) cache.onBind(null);
        // The fetch runs over a real socket off the test thread, so this polls for up to 5000 ms.
        assertTrue(AppTests.waitFor(cached::hasCachedNews, 5000));

        // The screen-off intent goes straight to showOnWake; an unexpected null would fail there.
        LockScreenActivity lock = LockScreenHost.showOnWake(app, LockScreenActivity.class, LockScreenHost.screenOff(app));
        TextView title = lock.findViewById(R.id.lockscreen_content_news_title);
        // The card shows the title of the single feed item.
        assertEquals("Rain expected", title.getText().toString());

        // A drag that stops short of the open icon springs back.
        LockScreenHost.swipe(lock, -40);
        // A 40 px drag to the left stops short of the open icon and leaves the activity running.
        assertFalse(lock.isFinishing());

        // 140 px to the left reaches the open icon.
        LockScreenHost.swipe(lock, -140);
        assertTrue(lock.isFinishing());
        // One second of virtual time lets whatever was posted after finishing start the story.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent story = shadowOf(app).getNextStartedActivity();
        assertNotNull(story);
        assertEquals(Intent.ACTION_VIEW, story.getAction());
        // The story opens as ACTION_VIEW on the item's link, exactly as the feed gave it.
        assertEquals("https://news.example/rain", story.getDataString());
    }
}
