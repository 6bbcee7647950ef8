/*
 * Runs the demo lock screen under Robolectric. A plain host activity launches it for a result, and
 * the test builds the demo from the intent that launch captured. The test then steps the tutorial
 * card by clicking and idling the main looper, checking the card text after each step. It ends
 * with a right swipe, which must finish the demo with RESULT_OK.
 */
package com.ralvonix.lockscreen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.ralvonix.lockscreen.sdk.helpers.InteractionExperimentHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The demo lock screen a host activity launches walks the user through its tutorial
 * (read the card, open the ad, swipe to unlock) and reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoLockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tutorialLeadsFromOpeningTheAdToUnlocking() {
        // Clears SDK preferences first, so variants stored by other tests in this JVM cannot
        // change which card comes first.
        LockScreenHost.reset(app);
        // The card texts asserted below are checked only under this tutorial variant and this
        // interaction experiment.
        LockScreenSDK.setTutorialVariant(app, 1);
        LockScreenSDK.setInteractionExperimentVariant(app, InteractionExperimentHelper.SINGLE_TAP_BUTTON);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DemoLockScreenActivity.launch(host);
        // Robolectric records the start instead of running it, so the demo's intent and request
        // code are read back here.
        ShadowActivity.IntentForResult launched = shadowOf(host).getNextStartedActivityForResult();
        // The request code that launch used must be one runningDemo accepts.
        assertTrue(DemoLockScreenActivity.runningDemo(launched.requestCode));

        // Building the demo from the captured intent passes it whatever extras launch put there.
        DemoLockScreenActivity demo = Robolectric.buildActivity(DemoLockScreenActivity.class, launched.intent).setup().get();
        TextView card = demo.findViewById(R.id.arrow_card_text);
        assertEquals(app.getString(R.string.see_data_usage), card.getText().toString());
        // Opening the ad before the first card is read does not move the tutorial on.
        demo.findViewById(R.id.ad_open_button).performClick();
        // Idling before the assert means an unchanged text shows the click was ignored, not that
        // the fade is still pending.
        next();
        assertEquals(app.getString(R.string.see_data_usage), card.getText().toString());
        assertFalse(demo.isFinishing());

        demo.findViewById(R.id.arrow_card_button).performClick();
        next();
        // The second card joins the two strings with one space.
        assertEquals(app.getString(R.string.tap_here_ad) + " " + app.getString(R.string.normally_open_browser),
                card.getText().toString());
        demo.findViewById(R.id.ad_open_button).performClick();
        next();
        assertEquals(app.getString(R.string.great_swipe_to_unlock), card.getText().toString());

        // 140 pixels to the right, the same distance that unlocks the real lock screen in
        // LockScreenTest.
        LockScreenHost.swipe(demo, 140);
        assertTrue(demo.isFinishing());
        // RESULT_OK is the result code the host activity receives.
        assertEquals(Activity.RESULT_OK, shadowOf(demo).getResultCode());
    }

    /** Lets the card's fade animations run. */
    private static void next() {
        // Advances the paused main looper by one second of virtual time and runs every task
        // scheduled within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
