/*
 * Static helpers shared by the tests. registeredUser writes the registered status and wallet login
 * that a finished registration leaves behind. clearInstances and freshProcess reset static fields
 * left by an earlier test through reflection. waitFor and settle pump Robolectric's main looper
 * while background threads post to it. deliverPdu wraps a body in a fixed PDU header.
 */
package co.miravio.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import butterknife.internal.DebouncingOnClickListener;

import co.miravio.helpers.RegistrationHelper;

import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.AppInfo;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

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
        // Writes only local state; the server knows nothing of this user unless a test registers
        // the device there too, as the tutorial test does.
        RegistrationHelper.setRegistrationStatus(context, RegistrationHelper.Status.REGISTERED);
        AppInfo.setUserId(context, "test-user");
        AppInfo.setSessionToken(context, "test-session");
        AccountHelper.markLoggedIn(context);
    }

    /** Drops the singletons ("instance" fields) an earlier test left bound to its files, bus and flags. */
    public static void clearInstances(Class<?>... singletons) throws Exception {
        for (Class<?> type : singletons) {
            // Each class must declare a static field named exactly instance; getDeclaredField does
            // not search superclasses and throws NoSuchFieldException otherwise.
            setStatic(type, "instance", null);
        }
    }

    /**
     * Starts the process-wide state afresh: the singletons, the default event bus (with the earlier
     * test's screens still subscribed), and ButterKnife's click debounce, which a click whose
     * re-enable never ran (its view gone, or the looper reset) leaves off for every later bound click.
     */
    public static void freshProcess(Class<?>... singletons) throws Exception {
        clearInstances(singletons);
        // With defaultInstance null, the next EventBus.getDefault() builds a new bus with no
        // subscribers.
        setStatic(EventBus.class, "defaultInstance", null);
        // The flag is static, so setting it true re-opens clicks for every bound listener at once.
        setStatic(DebouncingOnClickListener.class, "enabled", true);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets private fields be written; a static final field would still make set
        // throw IllegalAccessException.
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, letting background threads work; false on timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Idling first runs posted callbacks before the condition is read, and the condition
            // is always read on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The 20 ms pause hands time to background threads; with a 1000 ms timeout that allows
            // roughly 50 checks.
            Thread.sleep(20);
        }
        // One last idle and check after the deadline, so a condition met during the final pause
        // still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.call();
    }

    /** Lets background work finish and post to the main looper for a while. */
    public static void settle(long millis) throws Exception {
        // A condition that is never true makes waitFor run for the whole time, pumping the looper
        // throughout.
        waitFor(() -> false, millis);
    }

    /** A GSM SMS-DELIVER PDU from 12345 with a UCS-2 body. */
    public static byte[] deliverPdu(String body) {
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header is fixed except its last byte, the body's length in bytes: a body "Hi" gives
        // 4 UTF-16BE bytes, so that byte is 4 and the PDU is 17 + 4 = 21 bytes.
        byte[] head = {0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08,
                0x42, 0x10, 0x10, 0x21, 0x00, 0x00, 0x00, (byte) text.length};
        pdu.write(head, 0, head.length);
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }
}
