package standin.backend;

import static standin.backend.StandInBackend.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.backend.StandInBackend.ApiError;
import standin.backend.StandInBackend.Route;

/**
 * The outside APIs the app calls by a fixed URL (each set in values/api.xml), served under the same
 * paths: the sun-sign horoscope API (POST v1/sun_sign_prediction/daily/{sign}, Authorization = a
 * token from get_horoscope_api_token), opensearch suggestions (GET su?wd= and complete/search?q=) and the story feed
 * (GET api/story/latest_stories). Also the referral links the app shares (GET r/{code}).
 */
class OutsideApis {
    private static final String HOROSCOPE = "v1/sun_sign_prediction/daily/";

    static class Answer {
        final int status;
        final String type;
        final String body;

        Answer(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Store store;

    OutsideApis(Store store) {
        this.store = store;
    }

    void addTo(Map<String, Route> r) {
        // The app's backend hands out the token the horoscope API accepts.
        r.put("get_horoscope_api_token", req -> {
            Store.Device d = store.device(req);
            if (store.user(d) == null) throw new ApiError("DeviceNotFound", "This device is not registered");
            if (d.horoscopeToken != null) store.horoscopeTokens.remove(d.horoscopeToken);
            d.horoscopeToken = "hs-" + store.token(24);
            store.horoscopeTokens.put(d.horoscopeToken, d.hardwareId);
            return obj("api_token", d.horoscopeToken);
        });
    }

    boolean isOutside(String path) {
        return path.startsWith(HOROSCOPE) || path.equals("su") || path.equals("complete/search")
                || path.equals("api/story/latest_stories") || path.startsWith("r/");
    }

    Answer handle(String method, String path, Map<String, String> query, String authorization) {
        if (path.startsWith(HOROSCOPE)) return horoscope(path.substring(HOROSCOPE.length()).toLowerCase(Locale.US), authorization);
        if (path.equals("su")) return json(suggestions(query.getOrDefault("wd", "")).toString());
        if (path.equals("complete/search")) return json(suggestions(query.getOrDefault("q", "")).toString());
        if (path.startsWith("r/")) return referral(path.substring(2), query);
        return json(stories(query).toString());
    }

    private static Answer json(String body) {
        return new Answer(200, "application/json; charset=utf-8", body);
    }

    private Answer horoscope(String sign, String authorization) {
        if (authorization == null || !store.horoscopeTokens.containsKey(authorization)) {
            return new Answer(401, "application/json", obj("status", false, "msg", "Unauthorized").toString());
        }
        JSONObject horoscope = store.seed.optJSONObject("horoscope");
        if (!BrowserApi.contains(horoscope.optJSONArray("signs"), sign)) {
            return new Answer(400, "application/json", obj("status", false, "msg", "Unknown sign " + sign).toString());
        }
        SimpleDateFormat format = new SimpleDateFormat("d-M-yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date());
        // Each part of the day's reading is drawn from the seed's phrases by sign and date.
        JSONObject phrases = horoscope.optJSONObject("phrases");
        JSONObject prediction = new JSONObject();
        for (Iterator<String> it = phrases.keys(); it.hasNext(); ) {
            String part = it.next();
            JSONArray options = phrases.optJSONArray(part);
            StandInBackend.put(prediction, part, options.optString(Math.abs((sign + date + part).hashCode() % options.length())));
        }
        String name = sign.substring(0, 1).toUpperCase(Locale.US) + sign.substring(1);
        return json(obj("status", true, "sun_sign", name, "prediction_date", date, "prediction", prediction).toString());
    }

    /** Opensearch answer [query, [suggestions]]: seed phrases starting with the query, then ones with a word starting with it. */
    private JSONArray suggestions(String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        JSONArray phrases = store.seed.optJSONArray("suggestions");
        for (int i = 0; i < phrases.length() && !q.isEmpty(); i++) {
            String p = phrases.optString(i);
            String lower = p.toLowerCase(Locale.ROOT);
            if (lower.startsWith(q)) first.add(p);
            else if (lower.contains(" " + q)) then.add(p);
        }
        first.addAll(then);
        return new JSONArray().put(query).put(new JSONArray(first.subList(0, Math.min(10, first.size()))));
    }

    private JSONObject stories(Map<String, String> query) {
        String lang = query.getOrDefault("lang", "english");
        int limit = 10;
        try {
            limit = Integer.parseInt(query.getOrDefault("latest_limit", "10"));
        } catch (NumberFormatException ignored) {
        }
        List<JSONObject> matching = new ArrayList<>();
        JSONArray stories = store.seed.optJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            if (lang.equals(stories.optJSONObject(i).optString("lang", "english"))) matching.add(stories.optJSONObject(i));
        }
        matching.sort((a, b) -> Long.compare(b.optLong("published"), a.optLong("published")));
        JSONArray latest = new JSONArray();
        for (JSONObject s : matching.subList(0, Math.min(limit, matching.size()))) {
            latest.put(obj("story_id", s.optString("story_id"), "story_title", s.optString("story_title"),
                    "story_url", s.optString("story_url"), "default_cover_image", s.optString("default_cover_image"),
                    "short_desc", s.optString("short_desc"), "cat_name", s.optString("cat_name")));
        }
        return obj("latest", latest);
    }

    private Answer referral(String code, Map<String, String> query) {
        boolean known = false;
        for (Store.User u : store.users.values()) known |= code.equals(u.referralCode);
        if (!known) return new Answer(404, "text/html; charset=utf-8", "<html><body>Unknown invitation</body></html>");
        store.referralClicks.merge(code, 1, Integer::sum);
        return new Answer(200, "text/html; charset=utf-8", "<html><body><h1>Get MiraVio</h1><p>Invitation code "
                + code + "</p></body></html>");
    }
}
