/*
 * Drives BrowserActivity through three simulated top-ups with HomeJobs, then through the recharge
 * dialog flow, checking which sheet or screen each step leaves. Every top-up is a credit push
 * followed by a pause and resume of the browser. Sheets are found by fragment tag, and the intents
 * they start are read from the application's shadow. One text/plain ACTION_SEND activity is
 * registered first, so the share sheet has exactly one app to show. HomeJobs is closed in finally,
 * so started screens are destroyed and the server stopped even when an assertion fails.
 */
package co.miravio.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.TopupAdActivity;
import co.miravio.dialogs.RechargeNotificationDialog;
import co.miravio.helpers.RechargeHelper;
import co.miravio.testing.AppTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * After a top-up (the credit push) the browser asks for a rating: more than 3 stars lead
 * to the store; once rated, the next top-up offers the share sheet. The recharge notice comes
 * first and then the top-up ad screen, whose Continue shows once the ad answers and closes it. The
 * harmless mistake: "maybe later" on the rating leaves it unrated, so the next top-up asks again.
 */
@RunWith(RobolectricTestRunner.class)
public class AfterTopupTest {

    @Test
    public void rateShareAndTopupAd() throws Exception {
        HomeJobs jobs = new HomeJobs(false);
        try {
            jobs.registeredUser();
            jobs.experiments("browser_lucky_browser_v2", 0);
            ComponentName messenger = new ComponentName("org.example.messenger", "org.example.messenger.Share");
            // Registering the activity and then its ACTION_SEND text/plain filter makes it the
            // only match a share query can find, which the adapter count of 1 below relies on.
            shadowOf(jobs.app.getPackageManager()).addActivityIfNotPresent(messenger);
            shadowOf(jobs.app.getPackageManager()).addIntentFilterForActivity(messenger,
                    new IntentFilter(Intent.ACTION_SEND, "text/plain"));
            ActivityController<BrowserActivity> browser = jobs.browser();
            BrowserActivity activity = browser.get();

            // A top-up: the rating sheet, put off with "maybe later".
            jobs.topup(browser);
            DialogFragment rate = sheet(activity, "BottomRateAppDialog");
            rate.getView().findViewById(R.id.maybe_later_btn).performClick();
            // Gives the dismissal time to complete before the fragment is looked up by tag again.
            AppTests.settle(100);
            assertNull(sheet(activity, "BottomRateAppDialog"));

            // The next top-up asks again; 5 stars and "sure" open the store.
            jobs.topup(browser);
            rate = sheet(activity, "BottomRateAppDialog");
            ViewGroup stars = rate.getView().findViewById(R.id.rating_bar_anim);
            // Child 4 is the fifth star, above the threshold of 3, which sends the flow to the
            // store instead of to feedback.
            stars.getChildAt(4).performClick();
            rate.getView().findViewById(R.id.rate_app).performClick();
            rate.getView().findViewById(R.id.sure_feedback).performClick();
            // The store intent is started on the application, so it is read from the application's
            // shadow, not the activity's.
            Intent store = shadowOf(jobs.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=co.miravio", store.getDataString());

            // Rated: the next top-up offers the share sheet, whose app gets the message.
            jobs.topup(browser);
            DialogFragment share = sheet(activity, "BottomShareFragment");
            GridView apps = share.getView().findViewById(R.id.share_chooser_dialog);
            assertEquals(1, apps.getAdapter().getCount());
            // Clicking the first adapter view taps the only listed app; the result is an
            // ACTION_SEND aimed at the registered component and carrying message text.
            apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
            Intent sent = shadowOf(jobs.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(messenger, sent.getComponent());
            assertNotNull(sent.getStringExtra(Intent.EXTRA_TEXT));

            // The recharge notice, then the top-up ad screen; its ad has no fill, Continue closes it.
            RechargeHelper.getInstance(activity).handleRechargeDialog(activity);
            AppTests.settle(100);
            DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(RechargeNotificationDialog.class.getSimpleName());
            notice.getDialog().findViewById(R.id.continue_button).performClick();
            RechargeHelper.getInstance(activity).handleRechargeDialog(activity);
            TopupAdActivity ad = jobs.startNext(TopupAdActivity.class);
            View cont = ad.findViewById(R.id.continue_button);
            // Continue shows only once the ad request answers, so its visibility is polled for up
            // to 3000 ms instead of being checked once.
            assertTrue(AppTests.waitFor(() -> cont.getVisibility() == View.VISIBLE, 3000));
            cont.performClick();
            assertTrue(ad.isFinishing());
        } finally {
            jobs.close();
        }
    }

    /**
     * Looks up a dialog by fragment tag; it returns null once the dialog is dismissed and removed,
     * which the maybe-later check uses.
     */
    private static DialogFragment sheet(BrowserActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
