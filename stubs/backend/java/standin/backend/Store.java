package standin.backend;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in backend's state, kept in memory: devices, users and their phones, confirmation codes
 * sent, sessions, the waitlists, data usage, recharges, lucky points, wallet money, counters and
 * reports. The catalogue (countries, operators, circles, plan types, products, policies and content)
 * comes from the seed data file. Callers hold the store's lock (StandInBackend serialises requests).
 */
class Store {
    static final long DAY_MS = 86400000L;

    final JSONObject seed;
    final SecureRandom random = new SecureRandom();

    final Map<String, Device> devices = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    /** phone number -> id of the user who owns it */
    final Map<String, String> phoneOwners = new HashMap<>();
    /** phone number -> the last confirmation code "sent" to it by SMS */
    final Map<String, String> sentCodes = new HashMap<>();
    /** wallet session token -> user id */
    final Map<String, String> sessions = new HashMap<>();
    /** country -> queued entries, in joining order */
    final Map<String, List<Waiting>> waitlists = new HashMap<>();
    /** country -> how many at the head of its queue may register */
    final Map<String, Integer> admitted = new HashMap<>();
    /** counter keys joined by '|' (with the country after a '#') -> count */
    final Map<String, Integer> counters = new TreeMap<>();
    /** experiment name + '|' + variant -> exposures reported */
    final Map<String, Integer> exposures = new TreeMap<>();
    /** endpoint -> payloads reported (device state, browsing and ad events) */
    final Map<String, List<JSONObject>> reports = new TreeMap<>();
    /** horoscope API tokens issued */
    final Map<String, String> horoscopeTokens = new HashMap<>();
    /** search queries seen by the suggestion API -> count */
    final Map<String, Integer> searches = new HashMap<>();
    /** referral code -> clicks on its link */
    final Map<String, Integer> referralClicks = new HashMap<>();

    static class Device {
        String hardwareId;
        String country;
        String userId;
        String pendingPhone;
        String pendingNewPhone;
        String gcmToken;
        String pushyToken;
        String horoscopeToken;
    }

    static class Phone {
        String number;
        String nickname;
        boolean enabled = true;
        String operator;
        String circle;
        String planType;
    }

    static class User {
        String id;
        String country;
        String phone;
        long registeredAt;
        final Map<String, Phone> phones = new LinkedHashMap<>();
        String referralCode;
        String referrerCode;
        // data usage
        final Map<Long, long[]> chunks = new LinkedHashMap<>(); // client timestamp -> {bytes, received at}
        long balance;
        long earnedPeriodStart = -1;
        long earnedInPeriod;
        final List<Recharge> recharges = new ArrayList<>();
        // lucky browser
        final Map<Long, LinkedHashSet<String>> visits = new TreeMap<>();
        final List<Credit> credits = new ArrayList<>();
        boolean precredited;
        // wallet
        String currency;
        BigDecimal walletBalance = BigDecimal.ZERO.setScale(2);
        long walletUpdatedAt;
        final List<JSONObject> walletCredits = new ArrayList<>();
        final List<JSONObject> walletTopups = new ArrayList<>();
        final List<JSONObject> gifts = new ArrayList<>();
        final Map<String, JSONObject> topupsByKey = new HashMap<>();
        final Map<String, String> fcmTokens = new HashMap<>();
    }

    static class Recharge {
        String airtimeId;
        long timeSeconds;
        long bytes;
        long talktime;
        String status;
    }

    static class Credit {
        long timestamp;
        long day;
        int pageIndex;
        int points;
    }

    static class Waiting {
        String phone;
        String email;
        String hardwareId;
    }

    Store(JSONObject seed) {
        this.seed = seed;
        JSONObject countries = seed.optJSONObject("countries");
        for (Iterator<String> it = countries.keys(); it.hasNext(); ) {
            String c = it.next();
            admitted.put(c, countries.optJSONObject(c).optInt("waitlist_admitted", 0));
        }
    }

    static JSONObject readSeed(String path) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    // ---- devices, users, phones

    Device device(JSONObject req) {
        String id = req.optString("hardware_id", "unknown");
        Device d = devices.get(id);
        if (d == null) {
            d = new Device();
            d.hardwareId = id;
            devices.put(id, d);
        }
        String country = req.optString("country_version", null);
        if (d.country == null && country != null && !country.isEmpty()) d.country = country;
        return d;
    }

    User user(Device d) {
        return d.userId == null ? null : users.get(d.userId);
    }

    User userByPhone(String phone) {
        String id = phoneOwners.get(phone);
        return id == null ? null : users.get(id);
    }

    User newUser(String idPrefix, String country, String phone) {
        User u = new User();
        u.id = idPrefix + token(12);
        u.country = country;
        u.registeredAt = now();
        u.currency = country(country).optString("currency_code", "USD");
        users.put(u.id, u);
        if (phone != null) addPhone(u, phone);
        return u;
    }

    Phone addPhone(User u, String number) {
        Phone p = u.phones.get(number);
        if (p == null) {
            p = new Phone();
            p.number = number;
            u.phones.put(number, p);
            phoneOwners.put(number, u.id);
        }
        if (u.phone == null) u.phone = number;
        return p;
    }

    void movePhone(User u, String from, String to) {
        Phone p = u.phones.remove(from);
        phoneOwners.remove(from);
        if (p == null) p = new Phone();
        p.number = to;
        u.phones.put(to, p);
        phoneOwners.put(to, u.id);
        u.phone = to;
    }

    /** Issues a new 4-digit code for the phone and "sends" it (the test route reads it back). */
    String sendCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sentCodes.put(phone, code);
        return code;
    }

    boolean checkCode(String phone, String code) {
        return phone != null && code != null && code.equals(sentCodes.get(phone));
    }

    String token(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    String referralCode(User u) {
        if (u.referralCode == null) u.referralCode = token(6).toUpperCase();
        return u.referralCode;
    }

    // ---- catalogue

    /** The seed's entry for a country, or its "*" entry for countries it doesn't list. */
    JSONObject country(String code) {
        JSONObject countries = seed.optJSONObject("countries");
        JSONObject c = code == null ? null : countries.optJSONObject(code);
        return c != null ? c : countries.optJSONObject("*");
    }

    boolean isListedCountry(String code) {
        return code != null && seed.optJSONObject("countries").has(code);
    }

    JSONObject operator(String country, String operatorId) {
        JSONArray ops = country(country).optJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            if (ops.optJSONObject(i).optString("id").equals(operatorId)) return ops.optJSONObject(i);
        }
        return null;
    }

    boolean hasCircle(String country, String circleId) {
        JSONArray circles = country(country).optJSONArray("circles");
        for (int i = 0; i < circles.length(); i++) {
            if (circles.optJSONObject(i).optString("id").equals(circleId)) return true;
        }
        return false;
    }

    String circleName(String country, String circleId) {
        JSONArray circles = country(country).optJSONArray("circles");
        for (int i = 0; i < circles.length(); i++) {
            if (circles.optJSONObject(i).optString("id").equals(circleId)) return circles.optJSONObject(i).optString("name");
        }
        return null;
    }

    /** Finds a top-up product of any operator of the country by its id, with its operator added. */
    JSONObject product(String country, String productId) {
        JSONArray ops = country(country).optJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            JSONArray products = ops.optJSONObject(i).optJSONArray("products");
            for (int j = 0; products != null && j < products.length(); j++) {
                if (products.optJSONObject(j).optString("product_id").equals(productId)) return products.optJSONObject(j);
            }
        }
        return null;
    }

    /** Variants are handed out per user (or device) from the seed's list for each experiment. */
    JSONObject experimentData(String who) {
        JSONObject experiments = seed.optJSONObject("experiments");
        JSONObject data = new JSONObject();
        for (Iterator<String> it = experiments.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray variants = experiments.optJSONArray(name);
            int bucket = Math.abs((who + "|" + name).hashCode() % variants.length());
            StandInBackend.put(data, name, variants.optInt(bucket));
        }
        return data;
    }

    JSONObject policy() {
        return seed.optJSONObject("data_policy");
    }

    JSONObject lucky() {
        return seed.optJSONObject("lucky_browser");
    }

    static long now() {
        return System.currentTimeMillis();
    }
}
