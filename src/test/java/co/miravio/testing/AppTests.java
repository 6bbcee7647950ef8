package co.miravio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import co.miravio.helpers.RegistrationHelper;

import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.AppInfo;

import java.util.concurrent.Callable;

/**
 * Test support shared by the job tests: the state a user reaches through registration, and waiting
 * for the app's background work (network callbacks on OkHttp threads, executors) to post back.
 */
public final class AppTests {
    private AppTests() {
    }

    /**
     * A user who finished registration and is logged into the wallet, as the registration jobs leave
     * the app (the browser opens for them). Prefer reaching this state through the real screens
     * where the registration itself is what a test checks.
     */
    public static void registeredUser(Context context) {
        RegistrationHelper.setRegistrationStatus(context, RegistrationHelper.Status.REGISTERED);
        AppInfo.setUserId(context, "test-user");
        AppInfo.setSessionToken(context, "test-session");
        AccountHelper.markLoggedIn(context);
    }

    /** Runs the main looper until the condition holds, letting background threads work; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** Lets background work finish and post to the main looper for a while. */
    public static void settle(long millis) throws Exception {
        waitFor(() -> false, millis);
    }
}
