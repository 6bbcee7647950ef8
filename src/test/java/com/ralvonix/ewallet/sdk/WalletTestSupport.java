/*
 * Shared fixture for the wallet tests. The constructor resets the singleton stores, saves the
 * country, starts a StandInServer and routes the SDK's API client to it; close must run after
 * every test to undo this and tear the screens down. Screens are built from the intents the SDK
 * records, kept so close can find them, and driven by clicking the login pager's next button.
 * waitFor is how the tests stay in step with the client's background replies: it idles the main
 * looper in a loop.
 */
package com.ralvonix.ewallet.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.miravio.testing.AppTests;
import co.miravio.testing.StandInServer;

import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.batchable.CounterDao;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * For the wallet's job tests: the stand-in backend with the wallet pointed at it, the wallet's
 * screens started from the intents the SDK sends, and a login through those screens.
 */
final class WalletTestSupport {

    /** The number as the user types it (country IN) and as the wallet and server keep it. */
    static final String TYPED = "9876543210";
    /**
     * PHONE is TYPED with 91 in front, the form used by every store and server lookup in these
     * tests.
     */
    static final String PHONE = "91" + TYPED;

    final Application context = RuntimeEnvironment.getApplication();
    final StandInServer server;
    /**
     * Controllers in the order they started; close walks them backwards.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    WalletTestSupport() throws Exception {
        // The stores are singletons holding the previous test's database.
        AppTests.clearInstances(AccountStore.class, CounterDao.class, TransactionDao.class);
        // Saved before any screen opens; the phone numbers and counter keys the tests expect rest
        // on country IN.
        CountryHelper.saveCountry(context, "IN");
        server = StandInServer.start(context);
        // From here on every SDK request goes to this server; close sets the provider back to
        // null.
        ApiClientProvider.setInstance(server.client(context));
    }

    /** Destroys the screens (so they leave the bus) and stops the server. */
    void close() {
        // Backwards, so screens started later are torn down before the screens that opened them.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            // The isDestroyed check keeps an already destroyed activity from being run through
            // pause, stop and destroy a second time.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        ApiClientProvider.setInstance(null);
        server.stop();
    }

    /** Starts the activity that the code under test last asked the system to start. */
    <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity removes the intent from the recorded queue, so each call uses up
        // one start.
        Intent intent = shadowOf(context).getNextStartedActivity();
        // Fails with the class name that was started, rather than building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Idling lets work posted during setup run before the caller touches the views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The login screen as WalletSDK opens it, with the number sent and the code page shown. */
    EWalletLoginActivity enterNumber() throws Exception {
        WalletSDK.startRegistrationFlow(context);
        EWalletLoginActivity activity = startNext(EWalletLoginActivity.class);
        enterNumber(activity, TYPED);
        return activity;
    }

    /** Types the number on page 0 of the login or add-number screen and waits for the code page. */
    static void enterNumber(Activity activity, String typed) throws Exception {
        ((EditText) activity.findViewById(R.id.login_phone_number_input)).setText(typed);
        next(activity);
        // The number request goes out on a client thread, and page 1 appears only after the reply,
        // so this must poll.
        waitFor(() -> page(activity) == 1);
    }

    static void enterCode(Activity activity, String code) {
        ((EditText) activity.findViewById(R.id.login_phone_confirmation_input)).setText(code);
        // No wait here: callers choose what to wait for, a toast after a wrong code or page 2
        // after a right one.
        next(activity);
    }

    /** Picks operator and circle once the operator page has loaded them, and submits. */
    static void chooseOperator(Activity activity, String operator, String circle) throws Exception {
        KeyValueSpinner operators = (KeyValueSpinner) activity.findViewById(R.id.registration_select_operator_spinner_operator);
        KeyValueSpinner circles = (KeyValueSpinner) activity.findViewById(R.id.registration_select_operator_spinner_circle);
        // setSelectionByKey needs an adapter to find the key in, so the wait covers both spinners,
        // which are filled separately.
        waitFor(() -> operators.getAdapter() != null && circles.getAdapter() != null);
        operators.setSelectionByKey(operator);
        circles.setSelectionByKey(circle);
        next(activity);
        // The flow is over when the screen finishes itself after the choice is submitted.
        waitFor(activity::isFinishing);
    }

    static void next(Activity activity) {
        activity.findViewById(R.id.activity_login_next_button).performClick();
    }

    static int page(Activity activity) {
        // The current item is the page index: 0 for the number, 1 for the code and 2 for the
        // operator.
        return ((ViewPager) activity.findViewById(R.id.activity_login_view_pager)).getCurrentItem();
    }

    /** Logs in as a new user through the wallet's screens, on operator airtel (circle Delhi). */
    void login() throws Exception {
        EWalletLoginActivity activity = enterNumber();
        // The code comes from the server's record, not from an SMS.
        enterCode(activity, server.confirmationCode(PHONE));
        waitFor(() -> page(activity) == 2);
        chooseOperator(activity, "airtel", "dl");
    }

    /** The signed-in user's entry in the stand-in's state. */
    JSONObject user() throws Exception {
        // The users object is keyed by the id WalletSDK saved at login, so this works only after a
        // login.
        return server.testRoute("state", null).getJSONObject("users").getJSONObject(WalletSDK.getUserId(context));
    }

    void credit(String amount) throws Exception {
        // Changes only the server's balance; the app sees it after a refresh or the daily job.
        server.testRoute("credit", new JSONObject().put("phone_number", PHONE).put("amount", amount));
    }

    /** Runs the main looper until the condition holds; the client answers on its own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second limit; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check lets main-thread callbacks posted by the client run first,
            // and the condition is tried once more before the time check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the client threads time to post their replies.
            Thread.sleep(20);
        }
    }

    /** Lays the list out as the screen would, so that its rows exist. */
    static RecyclerView laidOut(RecyclerView list) {
        // Robolectric does not lay views out by itself. EXACTLY specs force 480 by 4000 pixels,
        // tall enough for many rows to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree, so only text the user could see is
        // collected.
        if (view.getVisibility() != View.VISIBLE) return texts;
        // Buttons and EditTexts are TextViews too, so their text is included.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth first in child order, which is the order callers compare against.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
