/*
 * Exercises the app's version check against the StandInServer's versions test route, for a
 * registered user. A suggested version shows an AlertDialog carrying the server's description,
 * which the test dismisses with its negative button. Resuming the browser the same day then shows
 * no dialog. A minimum version then sends the resumed browser to UpgradeActivity, whose button
 * starts a view intent for this package's store page.
 */
package co.miravio.registration;

import static co.miravio.registration.RegistrationRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BrowserActivity;
import co.miravio.activities.SplashActivity;
import co.miravio.activities.UpgradeActivity;
import co.miravio.testing.AppTests;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The version gate. A newer suggested version nudges once a day; a minimum version above
 * this one sends the user to the upgrade screen, which opens the store.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest {
    @Rule
    public final RegistrationRun run = new RegistrationRun("US");

    @Test
    public void suggestedVersionNudgesOnceAndMinimumVersionBlocks() throws Exception {
        AppTests.registeredUser(run.app);
        // Only the suggested version is set, so the answer can nudge but not block.
        run.server.testRoute("versions", new JSONObject().put("minimum_suggested_version", 800)
                .put("minimum_suggested_version_desc", "Version 800 is out."));
        run.start(SplashActivity.class);
        BrowserActivity browser = run.next(BrowserActivity.class);
        // The dialog appears asynchronously after the browser starts, so the test waits until the
        // latest dialog is both an AlertDialog and showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog nudge = ShadowDialog.getLatestDialog();
        assertEquals("Version 800 is out.", ((TextView) nudge.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) nudge).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dismissal's posted work run before the dialog record is cleared.
        RegistrationRun.frames();

        // Back in the browser the same day: no second nudge.
        ShadowDialog.reset();
        // The covered and back pair imitates leaving the browser and returning to it, which gives
        // the browser a chance to check versions again.
        run.covered(browser);
        run.back(browser);
        RegistrationRun.frames();
        // The sleep gives a background version request time to answer before the last frames, so a
        // second nudge that did arrive would be seen.
        Thread.sleep(1000);
        RegistrationRun.frames();
        assertNull(ShadowDialog.getLatestDialog());

        // Replaces the whole answer with a minimum version and no suggested one.
        run.server.testRoute("versions", new JSONObject().put("minimum_version", 800));
        run.covered(browser);
        run.back(browser);
        UpgradeActivity upgrade = run.waitNext(UpgradeActivity.class);
        upgrade.findViewById(R.id.upgrade_button).performClick();
        // The store intent is read from the application's shadow, the queue of activities started
        // through the app.
        Intent store = shadowOf(run.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + run.app.getPackageName(), store.getDataString());
    }
}
