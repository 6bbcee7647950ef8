/*
 * Runs the app's own API client against a local StandInServer that is started fresh for each test
 * and stopped afterwards. The tests cover registration with confirmation codes, request signing,
 * and batched counter upload. Server helpers such as confirmationCode and testRoute read what the
 * server recorded, so the test can compare it with what the client saw. The client comes from
 * ApiClient.getInstance, so it may carry state from earlier tests, which the counter test allows
 * for.
 */
package co.miravio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import co.miravio.R;
import co.miravio.api.registration.RegisterNumberRequest;
import co.miravio.api.registration.VerifyConfirmationCodeRequest;
import co.miravio.api.waitlist.CheckQueueStatusRequest;
import co.miravio.testing.StandInServer;
import co.miravio.utilities.ApiClient;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.exceptions.InvalidConfirmationCode;
import com.ralvonix.apiclient.api.exceptions.InvalidSignature;
import com.ralvonix.apiclient.api.exceptions.MissingPhoneData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's own API client against the running stand-in backend (stubs/backend). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StandInBackendTest {
    private Context context;
    private StandInServer server;
    private JanaApiClient client;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = StandInServer.start(context);
        // The app's shared client, so requests go through the app's real configuration.
        client = ApiClient.getInstance(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registrationCodeRoundTrip() throws Exception {
        String phone = "9876543210";
        RegisterNumberRequest.RegisterNumberResponse registered =
                client.execute(new RegisterNumberRequest(phone, "IN", "en")).getResponse();
        assertTrue(registered.isSuccessful());
        assertEquals(phone, registered.getPhoneNumber());

        // Read from the server's records, which is where the issued code is kept.
        String code = server.confirmationCode(phone);
        VerifyConfirmationCodeRequest.VerifyConfirmationCodeResponse wrong =
                client.execute(new VerifyConfirmationCodeRequest(phone, code.equals("0000") ? "1111" : "0000")).getResponse();
        assertFalse(wrong.isSuccessful());
        assertTrue(wrong.getError() instanceof InvalidConfirmationCode);
        // The error carries the string resource the app shows for it.
        assertEquals(R.string.invalid_confirmation_code, wrong.getError().getMessageResId());

        VerifyConfirmationCodeRequest.VerifyConfirmationCodeResponse confirmed =
                client.execute(new VerifyConfirmationCodeRequest(phone, code)).getResponse();
        assertTrue(confirmed.isSuccessful());
        assertNotNull(confirmed.getUserId());

        // Registering the confirmed number again sends the user on to choose an operator.
        RegisterNumberRequest.RegisterNumberResponse again =
                client.execute(new RegisterNumberRequest(phone, "IN", "en")).getResponse();
        // The cast fails the test with ClassCastException if the error is of any other kind.
        assertEquals(phone, ((MissingPhoneData) again.getError()).getPhoneNumber());
    }

    @Test
    public void signedRequestAndItsErrorPath() {
        CheckQueueStatusRequest.StatusResponse status = client.execute(new CheckQueueStatusRequest("IN")).getResponse();
        assertTrue(status.isSuccessful());
        assertFalse(status.isRegistrationClosed());

        // super.body() runs first. Then country is changed and the body is rebuilt from asJSON, so
        // the server gets arguments that differ from what super.body() produced.
        CheckQueueStatusRequest changedAfterSigning = new CheckQueueStatusRequest("IN") {
            @Override
            public RequestBody body() {
                super.body();
                postArgs.put("country", "CN");
                return RequestBody.create(MediaType.parse("application/json"), asJSON().toString());
            }
        };
        CheckQueueStatusRequest.StatusResponse rejected = client.execute(changedAfterSigning).getResponse();
        assertFalse(rejected.isSuccessful());
        assertTrue(rejected.getError() instanceof InvalidSignature);
    }

    @Test
    public void countersAreSentInABatchOnceMoreThanTenAreQueued() throws Exception {
        // Counters that earlier tests left queued share the batches, so a batch may leave before
        // all 11 of this test's are queued; only this test's own counters are checked: 11 of them
        // send a batch, and the next batch (pushed out by 11 more) carries any that stayed queued.
        for (int i = 0; i < 11; i++) {
            ApiClient.count(context, "stand_in", "batch");
        }
        // Only some counters are required here, since the batch may leave before all 11 are
        // queued.
        assertTrue(ownCount(1) > 0);
        for (int i = 0; i < 11; i++) {
            ApiClient.count(context, "stand_in", "next_batch");
        }
        // All 11 must arrive once the second round has pushed out any that stayed queued.
        assertEquals(11, ownCount(11));
    }

    /** This test's "stand_in|batch" counters the stand-in has received, waiting up to 10 s for at least the given number. */
    private int ownCount(int atLeast) throws Exception {
        // A key is the app's k1_browser string joined to the counter's two names with "|".
        String key = context.getString(R.string.k1_browser) + "|stand_in|batch";
        int counted = 0;
        // At most 100 rounds of 100 ms, about 10 s. counted restarts at zero each round because
        // testRoute returns the server's full list every time.
        for (int wait = 0; wait < 100 && counted < atLeast; wait++) {
            Thread.sleep(100);
            counted = 0;
            JSONArray counters = server.testRoute("counters", null).getJSONArray("counters");
            for (int i = 0; i < counters.length(); i++) {
                String received = counters.getJSONObject(i).getString("key");
                // A received key with a "#" suffix counts as the same counter, and counts are
                // summed, so entries of 6 and 5 give 11.
                if (received.equals(key) || received.startsWith(key + "#")) counted += counters.getJSONObject(i).getInt("count");
            }
        }
        return counted;
    }
}
