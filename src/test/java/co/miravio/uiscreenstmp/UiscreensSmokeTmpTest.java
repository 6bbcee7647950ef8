package co.miravio.uiscreenstmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.*;
import co.miravio.dialogs.*;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.PreferencesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Temporary smoke run of helper uiscreens' screens; deleted before the report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UiscreensSmokeTmpTest {
    private Context context;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.start(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T start(Class<T> cls, RegistrationHelper.Status status) {
        if (status != null) PreferencesManager.setRegistrationStatus(context, status.toString());
        T a = Robolectric.buildActivity(cls, new Intent(context, cls)).setup().get();
        settle();
        return a;
    }

    private void settle() {
        for (int i = 0; i < 20; i++) {
            try { Thread.sleep(50); } catch (InterruptedException e) { }
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void screensStart() throws Exception {
        String[] log = new String[1];
        Class[] plain = {WelcomeActivity.class, JoinWaitlistActivity.class, WaitlistPositionActivity.class,
                TutorialChinaOnePagerActivity.class, TutorialFreeRechargeActivity.class, DuplicateBrowserInstanceActivity.class,
                FeedbackActivity.class, RechargeHistoryActivity.class, RegistrationClosedActivity.class, UpgradeActivity.class,
                EnterDemoDataActivity.class, HoroscopeActivity.class};
        for (Class c : plain) {
            System.out.println("START " + c.getSimpleName());
            Activity a = start(c, null);
            System.out.println("  ok; next=" + shadowOf(a).peekNextStartedActivity());
        }
        Object[][] reg = {{RegistrationActivity.class, RegistrationHelper.Status.PENDING_PHONE},
                {RegistrationConfirmationActivity.class, RegistrationHelper.Status.PENDING_CONFIRMATION},
                {SelectOperatorActivity.class, RegistrationHelper.Status.PENDING_OPERATOR},
                {NewPhoneNumberActivity.class, RegistrationHelper.Status.EDITING_PHONE},
                {NewNumberConfirmationActivity.class, RegistrationHelper.Status.EDITING_CONFIRMATION},
                {SelectNewOperatorActivity.class, RegistrationHelper.Status.EDITING_OPERATOR}};
        for (Object[] r : reg) {
            System.out.println("START " + ((Class) r[0]).getSimpleName());
            Activity a = start((Class<Activity>) r[0], (RegistrationHelper.Status) r[1]);
            System.out.println("  ok; finishing=" + a.isFinishing() + " next=" + shadowOf(a).peekNextStartedActivity());
            assertNotNull(((AppCompatActivity) a).getSupportActionBar());
        }
    }

    @Test
    public void smsRegistration() throws Exception {
        PreferencesManager.setRegistrationStatus(context, RegistrationHelper.Status.PENDING_PHONE.toString());
        RegistrationActivity a = start(RegistrationActivity.class, RegistrationHelper.Status.PENDING_PHONE);
        EditText phone = a.findViewById(R.id.phone_number_entry);
        System.out.println("prefix=[" + phone.getText() + "]");
        phone.append("9876543210");
        phone.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        settle();
        System.out.println("status=" + PreferencesManager.getPhoneNumber(context) + " next=" + shadowOf(a).peekNextStartedActivity() + " toast=" + ShadowToast.getTextOfLatestToast());

        RegistrationConfirmationActivity c = start(RegistrationConfirmationActivity.class, null);
        System.out.println("conf text=" + ((TextView) c.findViewById(R.id.confirmation_text)).getText());
        ((EditText) c.findViewById(R.id.confirmation_code_entry)).setText("12");
        c.findViewById(R.id.confirmation_code_entry).onEditorAction(6);
        System.out.println("short code toast=" + ShadowToast.getTextOfLatestToast());
        c.findViewById(R.id.resend_text).performClick();
        settle();
        System.out.println("resend toast=" + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsShow() throws Exception {
        JoinWaitlistActivity j = start(JoinWaitlistActivity.class, null);
        j.findViewById(R.id.phone_number_info_icon).performClick();
        settle();
        System.out.println("phone info shown? " + j.getSupportFragmentManager().getFragments());
        j.findViewById(R.id.join_waitlist_button).performClick();
        settle();
        System.out.println("join empty toast=" + ShadowToast.getTextOfLatestToast());

        WaitlistPositionActivity w = start(WaitlistPositionActivity.class, null);
        w.findViewById(R.id.status_info_icon).performClick();
        settle();
        System.out.println("position info: " + w.getSupportFragmentManager().getFragments());

        FragmentActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        new BottomRateAppDialog().show(f.getSupportFragmentManager(), "rate");
        settle();
        new BottomShareFragment().show(f.getSupportFragmentManager(), "share");
        settle();
        LuckyBrowserPointsDialog.getInstance(5, null).show(f.getSupportFragmentManager(), "lucky");
        settle();
        new PrepayTopupDialogFragment().show(f.getSupportFragmentManager(), "p1");
        new PrepayCompletedDialogFragment().show(f.getSupportFragmentManager(), "p2");
        new CreditNotificationDialog().show(f.getSupportFragmentManager(), "c");
        new RechargeNotificationDialog().show(f.getSupportFragmentManager(), "r");
        settle();
        System.out.println("fragments: " + f.getSupportFragmentManager().getFragments());
        new WifiNoticeDialog().show(f.getFragmentManager(), "wifi");
        settle();
    }
}
