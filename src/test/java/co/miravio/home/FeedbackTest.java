/*
 * Follows the low-rating branch after a top-up: one star and the feedback button start
 * FeedbackActivity with the browser's screenshot path as an extra. The test then presses the
 * activity's submit menu item twice, first with an empty message and then with text. It inspects
 * the chooser intent started for a result, the ACTION_SEND inside that chooser, and the result
 * handling that finishes the screen.
 */
package co.miravio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.FeedbackActivity;
import co.miravio.helpers.DownloadHelper;
import co.miravio.helpers.FeedbackHelper;
import co.miravio.testing.AppTests;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A low rating after a top-up leads to the feedback screen with a screenshot of the
 * browser; the text and the screenshot go out in an e-mail send intent (through the chooser), and
 * the screen thanks the user and closes. The harmless mistake: sending with no text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void feedbackWithScreenshot() throws Exception {
        HomeJobs jobs = new HomeJobs(false);
        try {
            jobs.registeredUser();
            jobs.experiments("browser_lucky_browser_v2", 0);
            ActivityController<BrowserActivity> browser = jobs.browser();
            BrowserActivity activity = browser.get();

            // A top-up, then 1 star: the rating sheet offers feedback.
            jobs.topup(browser);
            View rate = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("BottomRateAppDialog")).getView();
            ((ViewGroup) rate.findViewById(R.id.rating_bar_anim)).getChildAt(0).performClick();
            // With the first star (child 0) chosen above, rate_app leads to the feedback question,
            // and sure_feedback opens FeedbackActivity rather than the store.
            rate.findViewById(R.id.rate_app).performClick();
            rate.findViewById(R.id.sure_feedback).performClick();

            FeedbackActivity feedback = jobs.startNext(FeedbackActivity.class);
            // The extra must equal FeedbackHelper.screenshotFile's path, so the browser and the
            // feedback screen agree on one file.
            assertEquals(FeedbackHelper.screenshotFile(activity).getPath(), feedback.getIntent().getStringExtra("screenshot"));
            assertEquals(View.VISIBLE, feedback.findViewById(R.id.screenshot_preview).getVisibility());
            assertTrue(((CheckBox) feedback.findViewById(R.id.include_screenshot)).isChecked());

            // No text: refused.
            shadowOf(feedback).clickMenuItem(R.id.submit_feedback);
            // The refusal is a toast and no activity start; an empty started-activity queue shows
            // that nothing was sent.
            assertEquals(feedback.getString(R.string.please_include_a_message), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(feedback).getNextStartedActivity());

            ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("The home page is great");
            shadowOf(feedback).clickMenuItem(R.id.submit_feedback);
            // The chooser is started for a result, so it sits in the for-result queue, and its
            // reply is delivered below with receiveResult.
            Intent chooser = shadowOf(feedback).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("message/rfc822", send.getType());
            assertArrayEquals(new String[]{"feedback@miravio.co"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("The home page is great"));
            // The attachment is the screenshot's content URI from DownloadHelper, the same file
            // checked when the screen opened.
            assertEquals(DownloadHelper.getContentUri(activity, FeedbackHelper.screenshotFile(activity)), send.getParcelableExtra(Intent.EXTRA_STREAM));

            // The mail app returns: thanks, and the screen closes.
            shadowOf(feedback).receiveResult(chooser, Activity.RESULT_OK, null);
            assertEquals(feedback.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast());
            assertTrue(feedback.isFinishing());
        } finally {
            jobs.close();
        }
    }
}
