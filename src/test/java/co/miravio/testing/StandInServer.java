/*
 * Wraps a StandInBackend on the loopback address and makes the app talk to it. start or
 * startOnAppPort launch the backend, pointAppAt replaces ApiClient's instance and re-points
 * FIBClient's static base url, and stop shuts the backend down and clears ApiClient. Tests also
 * drive the server directly. post sends signed JSON as this device, and testRoute reads or changes
 * state through the _test routes. registerDevice, confirmationCode, countNow and flushCounters
 * build on those two. Every reply goes through answer, so error statuses come back as JSON rather
 * than as exceptions.
 */
package co.miravio.testing;

import android.content.Context;

import co.miravio.helpers.DeviceIdHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.utilities.ApiClient;

import com.pelsatro.client.api.FIBClient;
import com.ralvonix.apiclient.api.JanaApiClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.backend.StandInBackend;

/**
 * Test support: runs the stand-in backend (stubs/backend) on a free port of 127.0.0.1 and points the
 * app's clients at it. Usage: {@code server = StandInServer.start(context); ... server.stop();}
 */
public final class StandInServer {
    /**
     * The running backend; its base url feeds every request and client built here.
     */
    private final StandInBackend backend;

    private StandInServer(StandInBackend backend) {
        this.backend = backend;
    }

    /** Starts the stand-in and points ApiClient (and the older FIBClient) at it. */
    public static StandInServer start(Context context) throws Exception {
        // Port 0 lets the backend take any free port, so this start never waits on another run.
        return new StandInServer(StandInBackend.start(0)).pointAppAt(context);
    }

    private StandInServer pointAppAt(Context context) {
        // Replacing ApiClient's instance means later app calls through it reach the backend.
        ApiClient.setInstance(client(context));
        // FIBClient keeps its base url in static fields: build the cached one first, then re-point them.
        ApiClient.getFibClient(context);
        // Uses the same identity as client() and post: device id, app id, app version 733 and the
        // current country.
        FIBClient.getInstance(context, baseUrl(), DeviceIdHelper.getDeviceId(context), "co.miravio", 733,
                LocaleHelper.getCountry(context), false);
        return this;
    }

    /**
     * Starts the stand-in on the port the app's settings name (miravio_api_port), where the
     * outside APIs named by URL in values/api.xml (horoscope, content feed) reach it too; waits a
     * while if another run holds the port.
     */
    public static StandInServer startOnAppPort(Context context) throws Exception {
        int port = context.getResources().getInteger(co.miravio.R.integer.miravio_api_port);
        // Retries the bind every 200 ms for up to 60 s, about 300 tries, then rethrows the
        // BindException; any other failure leaves at once.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return new StandInServer(StandInBackend.start(port)).pointAppAt(context);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /**
     * Registers this device on the stand-in as the SMS registration does (v2/register, the code it
     * "sent", v1/confirm, v1/set_operator with the country's first operator) and returns the
     * server's user id. The app's own registration state is not touched.
     */
    public String registerDevice(Context context, String phoneNumber) throws Exception {
        String country = LocaleHelper.getCountry(context);
        JSONObject registered = post(context, "v2/register", new JSONObject().put("phone_number", phoneNumber)
                .put("country", country).put("language", "en"));
        // Only this step is checked for an error field; a later step's failure shows up as a
        // JSONException from getString or getJSONObject.
        if (registered.has("error")) throw new IllegalStateException("v2/register: " + registered);
        // The code comes from the sms test route, so confirm must follow register, the call that
        // makes a code exist for the number.
        JSONObject user = post(context, "v1/confirm", new JSONObject().put("phone_number", phoneNumber)
                .put("confirmation_code", confirmationCode(phoneNumber)));
        JSONObject operators = post(context, "v1/get_operators", new JSONObject().put("language", "en"))
                .getJSONObject("available_operators");
        // The first operator in the server's list is taken, and a circle is added only when the
        // list of circles is not empty.
        JSONObject operator = new JSONObject().put("phone_number", phoneNumber)
                .put("operator", operators.getJSONArray("operators").getJSONObject(0).getString("id"));
        if (operators.getJSONArray("circles").length() > 0) {
            operator.put("circle", operators.getJSONArray("circles").getJSONObject(0).getString("id"));
        }
        post(context, "v1/set_operator", operator);
        // The user id comes from the confirm answer, not from set_operator.
        return user.getString("user_id");
    }

    /** Posts to an endpoint as this device (its hardware id and country), signed; the answer or its error. */
    public JSONObject post(Context context, String endpoint, JSONObject body) throws Exception {
        // The identity fields go into the caller's own object, so the JSONObject passed in is
        // changed; request_timestamp is the current time in milliseconds.
        body.put("hardware_id", DeviceIdHelper.getDeviceId(context)).put("app_id", "co.miravio").put("app_version", 733)
                .put("request_timestamp", System.currentTimeMillis()).put("country_version", LocaleHelper.getCountry(context));
        // The signature is computed over the body with every other field already in it, so it is
        // put last; a field added afterwards would not be covered.
        body.put("signature", StandInBackend.signature(body));
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Closing the stream ends the request body before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return answer(c);
    }

    /** A client as ApiClient builds one, aimed at the stand-in; e.g. for the e-wallet's ApiClientProvider. */
    public JanaApiClient client(Context context) {
        return JanaApiClient.create(baseUrl(), DeviceIdHelper.getDeviceId(context), "co.miravio", 733,
                LocaleHelper.getCountry(context), false);
    }

    public String baseUrl() {
        return backend.baseUrl();
    }

    /** The last confirmation code the stand-in "sent" by SMS to the number. */
    public String confirmationCode(String phoneNumber) throws Exception {
        // The number is URL-encoded into the query, and the route answers with the latest code
        // under confirmation_code.
        return testRoute("sms?phone_number=" + URLEncoder.encode(phoneNumber, "UTF-8"), null).getString("confirmation_code");
    }

    /**
     * Reads or changes the stand-in's state through its test routes: GET with no body ("sms?phone_number=",
     * "counters", "state"), POST with one ("credit" {phone_number, amount}, "admit" {country, count}).
     */
    public JSONObject testRoute(String route, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "_test/" + route).openConnection();
        // Without a body the connection stays a GET; with one, output and POST are set before
        // anything is written.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return answer(c);
    }

    /** The JSON the stand-in answered on the connection, an error's too. */
    private static JSONObject answer(HttpURLConnection c) throws Exception {
        // Status 400 and above is read from the error stream, so error answers still parse as
        // JSON; a body that is not JSON throws JSONException.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    /** What the backend has counted so far for counters whose keys (after k1_browser) start with the given ones. */
    public int countNow(String... keys) throws Exception {
        // For example, countNow("tab", "open") sums every counter whose key starts with
        // browser|tab|open, longer keys such as browser|tab|open|x included.
        String prefix = "browser|" + String.join("|", keys);
        JSONArray counters = testRoute("counters", null).getJSONArray("counters");
        int total = 0;
        for (int i = 0; i < counters.length(); i++) {
            JSONObject counter = counters.getJSONObject(i);
            if (counter.getString("key").startsWith(prefix)) total += counter.getInt("count");
        }
        return total;
    }

    /**
     * Counts fillers until the condition holds (10 s at most): queued counters go out in a batch only
     * once more than ten wait, and those queued while a batch is on its way wait for the next one.
     */
    public void flushCounters(Context context, Callable<Boolean> until) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Eleven fillers, one more than ten, make each round big enough to send a batch; the
            // round repeats while the condition is still false after a 1 s wait.
            for (int i = 0; i < 11; i++) {
                ApiClient.count(context, "test_filler", "flush");
            }
        } while (!AppTests.waitFor(until, 1000) && System.currentTimeMillis() < end);
    }

    public void stop() {
        // Only ApiClient is reset here, and FIBClient's static fields keep the url set in
        // pointAppAt.
        backend.stop();
        ApiClient.setInstance(null);
    }
}
