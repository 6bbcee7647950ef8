package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the app's backend (the server behind the miravio_api_* settings), for the e-wallet
 * SDK's calls to the same host, and for the outside APIs the app calls by URL (horoscope, search
 * suggestions, the story feed). Bound to 127.0.0.1 only.
 *
 * Every API call is a POST of a JSON object, signed as SignedJanaApiRequest / SignedFIBRequest sign
 * it; the answer is a JSON object, or HTTP 400 with {"error":{"name":..,"message":..}} under the
 * names JanaApiError and WalletApiException map. GET /_test/... routes let tests read what the
 * server "sent" (confirmation codes) and stored (counters, state).
 *
 * Start: stubs/backend/start.sh [port], or StandInBackend.start(port) (0 = any free port).
 */
public class StandInBackend {

    /** One endpoint: takes the request body (device common fields included), returns the answer. */
    interface Route {
        JSONObject handle(JSONObject req) throws Exception;
    }

    /** An error answer: HTTP 400 with the error object the clients map by name. */
    static class ApiError extends Exception {
        final String name;
        final JSONObject extra;

        ApiError(String name, String message, Object... extra) {
            super(message);
            this.name = name;
            this.extra = obj(extra);
        }
    }

    final Store store;
    final Map<String, Route> routes = new HashMap<>();
    private final OutsideApis outside;
    private HttpServer server;

    StandInBackend(JSONObject seed) {
        store = new Store(seed);
        new BrowserApi(store).addTo(routes);
        new WalletApi(store).addTo(routes);
        outside = new OutsideApis(store);
        outside.addTo(routes);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("standin.port", 8080);
        StandInBackend backend = start(port);
        System.out.println("Stand-in backend listening on " + backend.baseUrl());
    }

    /** Starts on 127.0.0.1:port (0 picks a free port) with the seed data file. */
    public static StandInBackend start(int port) throws IOException, JSONException {
        StandInBackend backend = new StandInBackend(Store.readSeed(seedPath()));
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    /** The seed file: -Dstandin.seed, else stubs/backend/seed.json under the working directory or a parent. */
    static String seedPath() {
        String path = System.getProperty("standin.seed");
        if (path != null) return path;
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/backend/seed.json");
            if (f.isFile()) return f.getPath();
        }
        return "stubs/backend/seed.json";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base url the clients append their endpoints to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    // ---- HTTP

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            byte[] raw = read(ex);
            synchronized (store) {
                if (path.startsWith("_test/")) {
                    body = testRoute(path.substring(6), query, raw).toString();
                } else if (outside.isOutside(path)) {
                    OutsideApis.Answer a = outside.handle(ex.getRequestMethod(), path, query,
                            ex.getRequestHeaders().getFirst("Authorization"));
                    status = a.status;
                    type = a.type;
                    body = a.body;
                } else {
                    body = api(path, raw).toString();
                }
            }
        } catch (ApiError e) {
            status = "EndpointNotFound".equals(e.name) ? 404 : 400;
            JSONObject error = e.extra;
            put(error, "name", e.name);
            put(error, "message", e.getMessage());
            body = obj("error", error).toString();
        } catch (Exception e) {
            status = 500;
            body = obj("error", obj("name", "ServerError", "message", String.valueOf(e))).toString();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject api(String path, byte[] raw) throws Exception {
        Route route = routes.get(path);
        if (route == null) throw new ApiError("EndpointNotFound", "No endpoint " + path);
        JSONObject req;
        try {
            req = new JSONObject(new String(raw, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new ApiError("BadJSONError", "The request body is not a JSON object");
        }
        checkSignature(req);
        return route.handle(req);
    }

    private static byte[] read(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // ---- signature: lowercase hex SHA1 over the sorted keys, each followed by its value

    static void checkSignature(JSONObject req) throws Exception {
        String sent = req.optString("signature", null);
        JSONObject unsigned = new JSONObject(req.toString());
        unsigned.remove("signature");
        if (sent == null || !sent.equals(signature(unsigned))) {
            throw new ApiError("InvalidSignatureException", "The request signature does not match");
        }
    }

    public static String signature(JSONObject json) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest(digest, json);
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) hex.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
        return hex.toString();
    }

    private static void digest(MessageDigest digest, Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            Collections.sort(keys);
            for (String key : keys) {
                digest.update(key.getBytes(StandardCharsets.UTF_8));
                digest(digest, o.get(key));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) digest(digest, a.get(i));
        } else {
            digest.update(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- test routes

    private JSONObject testRoute(String name, Map<String, String> query, byte[] raw) throws Exception {
        JSONObject body = raw.length > 0 ? new JSONObject(new String(raw, StandardCharsets.UTF_8)) : new JSONObject();
        switch (name) {
            case "sms": {
                // The last confirmation code "sent" to a phone number.
                String phone = query.get("phone_number");
                String code = store.sentCodes.get(phone);
                if (code == null) throw new ApiError("EndpointNotFound", "No code was sent to " + phone);
                return obj("phone_number", phone, "confirmation_code", code);
            }
            case "counters": {
                JSONArray list = new JSONArray();
                for (Map.Entry<String, Integer> e : store.counters.entrySet()) {
                    list.put(obj("key", e.getKey(), "count", e.getValue()));
                }
                return obj("counters", list);
            }
            case "credit": {
                // Adds money to a wallet user's balance, as a payment into the wallet would.
                Store.User u = store.userByPhone(body.optString("phone_number"));
                if (u == null) throw new ApiError("UserNotFoundException", "No user has that number");
                WalletApi.credit(store, u, body.optString("amount"), "stand-in", body.optString("message", "Credit"));
                return obj("amount", u.walletBalance.toPlainString());
            }
            case "admit": {
                // Lets the next people in a country's waitlist register.
                String country = body.optString("country");
                store.admitted.put(country, store.admitted.getOrDefault(country, 0) + body.optInt("count", 1));
                return obj("admitted", store.admitted.get(country));
            }
            case "close": {
                // Closes a country's registration, as the service does when it is full.
                put(store.country(body.optString("country")), "registration_closed", true);
                return obj("closed", body.optString("country"));
            }
            case "versions": {
                // Publishes a release: the minimum and suggested versions v1/minimum_supported_version answers.
                JSONObject versions = store.seed.getJSONObject("versions");
                for (Iterator<String> it = body.keys(); it.hasNext(); ) {
                    String key = it.next();
                    put(versions, key, body.get(key));
                }
                return versions;
            }
            case "state": {
                JSONObject users = new JSONObject();
                for (Store.User u : store.users.values()) {
                    put(users, u.id, obj("phone", u.phone, "balance", u.balance, "recharges", u.recharges.size(),
                            "credits", u.credits.size(), "wallet_balance", u.walletBalance.toPlainString(),
                            "fcm_tokens", new JSONObject(u.fcmTokens)));
                }
                JSONObject reports = new JSONObject();
                for (Map.Entry<String, List<JSONObject>> e : store.reports.entrySet()) put(reports, e.getKey(), e.getValue().size());
                JSONObject waitlists = new JSONObject();
                for (Map.Entry<String, List<Store.Waiting>> e : store.waitlists.entrySet()) {
                    JSONArray phones = new JSONArray();
                    for (Store.Waiting w : e.getValue()) phones.put(w.phone);
                    put(waitlists, e.getKey(), phones);
                }
                return obj("devices", store.devices.size(), "users", users, "reports", reports, "waitlists", waitlists,
                        "exposures", new JSONObject(new HashMap<String, Object>(store.exposures)));
            }
            default:
                throw new ApiError("EndpointNotFound", "No test route " + name);
        }
    }

    // ---- JSON helpers (org.json's put throws a checked exception)

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
