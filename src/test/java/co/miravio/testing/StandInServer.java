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

import org.json.JSONObject;

import standin.backend.StandInBackend;

/**
 * Test support: runs the stand-in backend (stubs/backend) on a free port of 127.0.0.1 and points the
 * app's clients at it. Usage: {@code server = StandInServer.start(context); ... server.stop();}
 */
public final class StandInServer {
    private final StandInBackend backend;

    private StandInServer(StandInBackend backend) {
        this.backend = backend;
    }

    /** Starts the stand-in and points ApiClient (and the older FIBClient) at it. */
    public static StandInServer start(Context context) throws Exception {
        StandInServer server = new StandInServer(StandInBackend.start(0));
        ApiClient.setInstance(server.client(context));
        // FIBClient keeps its base url in static fields: build the cached one first, then re-point them.
        ApiClient.getFibClient(context);
        FIBClient.getInstance(context, server.baseUrl(), DeviceIdHelper.getDeviceId(context), "co.miravio", 733,
                LocaleHelper.getCountry(context), false);
        return server;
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
        return testRoute("sms?phone_number=" + URLEncoder.encode(phoneNumber, "UTF-8"), null).getString("confirmation_code");
    }

    /**
     * Reads or changes the stand-in's state through its test routes: GET with no body ("sms?phone_number=",
     * "counters", "state"), POST with one ("credit" {phone_number, amount}, "admit" {country, count}).
     */
    public JSONObject testRoute(String route, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + "_test/" + route).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        in.close();
        return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
    }

    public void stop() {
        backend.stop();
        ApiClient.setInstance(null);
    }
}
