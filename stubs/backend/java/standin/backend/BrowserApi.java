package standin.backend;

import static standin.backend.StandInBackend.obj;
import static standin.backend.StandInBackend.put;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.backend.StandInBackend.ApiError;
import standin.backend.StandInBackend.Route;
import standin.backend.Store.Credit;
import standin.backend.Store.Device;
import standin.backend.Store.Phone;
import standin.backend.Store.Recharge;
import standin.backend.Store.User;
import standin.backend.Store.Waiting;

/**
 * The browser's endpoints: v1/ and v2/ (co.miravio.api and com.ralvonix.apiclient requests) and the
 * unprefixed ones of com.pelsatro.client that built code still sends.
 */
class BrowserApi {
    private static final int PRECREDIT_POINTS = 2;
    private static final int PAGE_LOADS_FOR_PRECREDIT = 2;

    private final Store store;

    BrowserApi(Store store) {
        this.store = store;
    }

    void addTo(Map<String, Route> r) {
        r.put("v1/batch", this::batch);
        r.put("batch", this::batch);
        for (String report : new String[]{"device_info", "network_info", "history", "ad_imp", "search"}) {
            String path = "v1/device_state/" + report;
            r.put(path, req -> report(path, req));
        }
        r.put("v1/experiments", req -> obj("experiment_data", experiments(store.device(req))));
        r.put("v1/experiment_meta_data", req -> obj("experiment_meta_data",
                store.seed.optJSONObject("experiment_meta_data").optJSONObject(req.optString("experiment_name"))));
        r.put("v1/minimum_supported_version", req -> store.seed.optJSONObject("versions"));

        r.put("v2/register", this::register);
        r.put("v1/resend_confirmation_code", this::resendCode);
        r.put("v1/confirm", this::confirm);
        r.put("v1/request_new_number", this::requestNewNumber);
        r.put("confirm_new_number", this::confirmNewNumber);
        r.put("v2/verify_registration", req -> {
            Device d = store.device(req);
            return obj("registration_valid", d.userId != null && d.userId.equals(req.optString("ewallet_id")));
        });
        r.put("v1/get_operators", this::getOperators);
        r.put("v1/set_operator", this::setOperator);
        r.put("v1/set_plan_type", this::setPlanType);
        r.put("v1/get_operator_data", this::getOperatorData);

        r.put("v1/check_queue_status", this::checkQueueStatus);
        r.put("v1/add_to_queue", this::addToQueue);
        r.put("v1/waitlist_position", this::waitlistPosition);

        r.put("v2/get_data_usage", req -> usage(requireUser(req), true));
        r.put("v1/get_rewards", req -> {
            User u = requireUser(req);
            JSONObject answer = usage(u, true);
            put(answer, "reward_value", pointsSince(u, today()));
            return answer;
        });
        r.put("v2/report_recent_data_usage", req -> reportUsage(req, false));
        r.put("get_data_usage", req -> prepay(requireUser(req), usage(requireUser(req), false)));
        r.put("report_recent_data_usage", req -> reportUsage(req, true));
        r.put("v2/get_recharge_history", this::rechargeHistory);

        r.put("v1/lucky_browser_fetch_settings", req -> obj("settings", store.lucky()));
        r.put("v1/lucky_browser_sync_page_visits", this::syncPageVisits);
        r.put("v1/lucky_browser_sync_credits", this::syncCredits);

        r.put("v1/get_popular_sites", req -> obj("popular_sites", byCountry("popular_sites", req.optString("country"))));
        r.put("v1/get_deals_of_the_day", this::deals);
        r.put("v1/get_beautiful_ads_cpi_list", this::cpiList);
        r.put("v1/trending_searches", req -> obj("trending_searches", store.seed.optJSONArray("trending_searches"),
                "source", "stand-in"));
        r.put("v1/get_referral_code", req -> obj("rcode", store.referralCode(requireUser(req))));
        r.put("v1/set_google_cloud_messaging_token", req -> {
            store.device(req).gcmToken = req.optString("gcm_token");
            return new JSONObject();
        });
        r.put("set_pushy_token", req -> {
            store.device(req).pushyToken = req.optString("pushy_token");
            return new JSONObject();
        });
    }

    // ---- counters, reports, experiments

    private JSONObject batch(JSONObject req) {
        JSONObject calls = req.optJSONObject("batched_calls");
        JSONArray counters = calls == null ? null : calls.optJSONArray("counter");
        for (int i = 0; counters != null && i < counters.length(); i++) {
            JSONObject c = counters.optJSONObject(i);
            count(store, c, c.optString("country", ""), c.optInt("count", 1));
        }
        JSONArray experiments = calls == null ? null : calls.optJSONArray("experiment");
        for (int i = 0; experiments != null && i < experiments.length(); i++) {
            JSONObject e = experiments.optJSONObject(i);
            store.exposures.merge(e.optString("experiment_name") + "|" + e.optInt("expected_variant"), 1, Integer::sum);
        }
        return new JSONObject();
    }

    /** Adds one counter row (key1..key6, nulls ending it) to the stored counts. */
    static void count(Store store, JSONObject keys, String country, int count) {
        StringBuilder key = new StringBuilder();
        for (int k = 1; k <= 6 && keys.has("key" + k) && !keys.isNull("key" + k); k++) {
            if (k > 1) key.append('|');
            key.append(keys.optString("key" + k));
        }
        if (country != null && !country.isEmpty()) key.append('#').append(country);
        store.counters.merge(key.toString(), count, Integer::sum);
    }

    private JSONObject report(String path, JSONObject req) {
        JSONObject entry = obj("hardware_id", req.optString("hardware_id"), "received_at", Store.now());
        for (String field : new String[]{"device_info", "network_info", "payload", "version"}) {
            if (req.has(field)) put(entry, field, req.opt(field));
        }
        store.reports.computeIfAbsent(path, k -> new ArrayList<>()).add(entry);
        return new JSONObject();
    }

    private JSONObject experiments(Device d) {
        return store.experimentData(d.userId != null ? d.userId : d.hardwareId);
    }

    // ---- registration

    static String validPhone(String raw) throws ApiError {
        String phone = raw == null ? "" : raw.replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+?[0-9]{7,15}")) throw new ApiError("InvalidPhoneNumber", "Not a valid phone number");
        return phone;
    }

    private User requireUser(JSONObject req) throws ApiError {
        User u = store.user(store.device(req));
        if (u == null) throw new ApiError("DeviceNotFound", "This device is not registered");
        return u;
    }

    private String country(JSONObject req, Device d) throws ApiError {
        String country = req.optString("country", d.country);
        if (country == null || country.isEmpty() || !store.country(country).optBoolean("supported", true)) {
            throw new ApiError("InvalidCountry", "The service is not offered in " + country);
        }
        if ("CN".equals(country) != "CN".equals(req.optString("country_version"))) {
            throw new ApiError("ChinaUserNotUsingCorrectVersion", "Install the version made for your country");
        }
        return country;
    }

    private boolean isClosed(String country) {
        return store.country(country).optBoolean("registration_closed", false);
    }

    private int queueIndex(Device d, String country) {
        List<Waiting> queue = store.waitlists.get(country);
        for (int i = 0; queue != null && i < queue.size(); i++) {
            if (d.hardwareId.equals(queue.get(i).hardwareId)) return i;
        }
        return -1;
    }

    private boolean mayRegister(Device d, String country) {
        int index = queueIndex(d, country);
        return !isClosed(country) || (index >= 0 && index < store.admitted.getOrDefault(country, 0));
    }

    private JSONObject register(JSONObject req) throws Exception {
        Device d = store.device(req);
        String phone = validPhone(req.optString("phone_number"));
        String country = country(req, d);
        User current = store.user(d);

        if (req.has("ewallet_id")) {
            // Wallet form: the wallet already confirmed the number and made the user.
            User u = store.users.get(req.optString("ewallet_id"));
            if (u == null) throw new ApiError("UserNotFoundException", "No wallet user with that id");
            User owner = store.userByPhone(phone);
            if (owner != null && owner != u) throw new ApiError("PhoneNumberAlreadyRegistered", "Number taken");
            if (current == null && !mayRegister(d, country)) throw new ApiError("DailyRegistrationClosed", "Registration is closed today");
            store.addPhone(u, phone);
            d.userId = u.id;
            d.country = country;
            String referrer = req.optString("referrer_code", null);
            if (u.referrerCode == null && referrer != null && !referrer.equals(u.referralCode)) u.referrerCode = referrer;
            return obj("rcode", store.referralCode(u), "experiment_data", experiments(d));
        }

        if (current != null) {
            if (!phone.equals(current.phone)) throw new ApiError("AccountAlreadyExists", "This device already has an account");
            if (current.phones.get(phone).operator == null) {
                throw new ApiError("MissingPhoneData", "Choose the operator", "phone_number", phone);
            }
            throw new ApiError("RegistrationComplete", "Already registered", "user_id", current.id, "phone_number", phone,
                    "lucky_browser_precredited", current.precredited, "user_prepaid", false,
                    "experiment_data", experiments(d));
        }
        if (!mayRegister(d, country)) throw new ApiError("DailyRegistrationClosed", "Registration is closed today");
        d.pendingPhone = phone;
        d.country = country;
        store.sendCode(phone);
        return obj("phone_number", phone, "country", country);
    }

    private JSONObject resendCode(JSONObject req) throws Exception {
        Device d = store.device(req);
        String phone = req.optString("phone_number");
        if (!phone.equals(d.pendingPhone) && !phone.equals(d.pendingNewPhone)) {
            throw new ApiError("InvalidPhoneNumber", "No code is pending for that number");
        }
        store.sendCode(phone);
        return new JSONObject();
    }

    private JSONObject confirm(JSONObject req) throws Exception {
        Device d = store.device(req);
        String phone = req.optString("phone_number");
        if (!phone.equals(d.pendingPhone) || !store.checkCode(phone, req.optString("confirmation_code"))) {
            throw new ApiError("InvalidConfirmationCode", "The code does not match");
        }
        User u = store.userByPhone(phone);
        if (u == null) u = store.newUser("u", d.country, phone);
        d.userId = u.id;
        d.pendingPhone = null;
        store.sentCodes.remove(phone);
        return confirmed(d, u, u.phones.get(phone));
    }

    private JSONObject confirmed(Device d, User u, Phone p) {
        return obj("user_id", u.id, "operator", p.operator, "circle", p.circle,
                "lucky_browser_precredited", u.precredited, "experiment_data", experiments(d));
    }

    private JSONObject requestNewNumber(JSONObject req) throws Exception {
        User u = requireUser(req);
        Device d = store.device(req);
        String phone = validPhone(req.optString("new_phone_number", req.optString("phone_number")));
        User owner = store.userByPhone(phone);
        if (owner != null && owner != u) throw new ApiError("PhoneNumberAlreadyRegistered", "Number taken");
        d.pendingNewPhone = phone;
        store.sendCode(phone);
        return obj("phone_number", phone, "country", u.country);
    }

    private JSONObject confirmNewNumber(JSONObject req) throws Exception {
        User u = requireUser(req);
        Device d = store.device(req);
        String phone = req.optString("new_phone_number", req.optString("phone_number"));
        if (!phone.equals(d.pendingNewPhone) || !store.checkCode(phone, req.optString("confirmation_code"))) {
            throw new ApiError("InvalidConfirmationCode", "The code does not match");
        }
        // The new number starts without an operator: the user picks it again.
        u.phones.remove(u.phone);
        store.phoneOwners.remove(u.phone);
        u.phone = null;
        Phone p = store.addPhone(u, phone);
        u.phone = phone;
        d.pendingNewPhone = null;
        store.sentCodes.remove(phone);
        return confirmed(d, u, p);
    }

    // ---- operators

    static JSONObject availableOperators(JSONObject country) {
        JSONArray operators = new JSONArray();
        JSONArray ops = country.optJSONArray("operators");
        for (int i = 0; i < ops.length(); i++) {
            operators.put(obj("id", ops.optJSONObject(i).optString("id"), "name", ops.optJSONObject(i).optString("name")));
        }
        return obj("operators", operators, "circles", country.optJSONArray("circles"));
    }

    private JSONObject getOperators(JSONObject req) throws Exception {
        User u = requireUser(req);
        Phone p = u.phones.get(u.phone);
        JSONObject country = store.country(u.country);
        JSONObject op = p.operator == null ? null : store.operator(u.country, p.operator);
        // The client reads current_operator's ids as strings: an id not yet known is left out.
        JSONObject current = new JSONObject();
        if (p.operator != null) put(current, "operator_id", p.operator);
        if (p.circle != null) put(current, "circle_id", p.circle);
        return obj("available_operators", availableOperators(country),
                "aircom_plan_types", op != null ? op.optJSONArray("plan_types") : country.optJSONArray("plan_types"),
                "current_operator", current);
    }

    /** Checks the operator and circle against the country's catalogue. */
    static JSONObject checkOperator(Store store, String country, String operator, String circle) throws ApiError {
        JSONObject op = store.operator(country, operator);
        boolean needsCircle = store.country(country).optJSONArray("circles").length() > 0;
        if (op == null || (circle != null ? !store.hasCircle(country, circle) : needsCircle)) {
            throw new ApiError("OperatorCircleNotFound", "Unknown operator or circle", "operator_id", operator, "circle_id", circle);
        }
        return op;
    }

    private Phone ownPhone(User u, String number) throws ApiError {
        Phone p = u.phones.get(number);
        if (p == null) throw new ApiError("InvalidPhoneNumber", "That number is not this user's");
        return p;
    }

    private JSONObject setOperator(JSONObject req) throws Exception {
        User u = requireUser(req);
        Phone p = ownPhone(u, req.optString("phone_number"));
        String circle = req.isNull("circle") ? null : req.optString("circle", null);
        JSONObject op = checkOperator(store, u.country, req.optString("operator"), circle);
        p.operator = op.optString("id");
        p.circle = circle;
        String plan = req.optString("aircom_plan_type", null);
        if (plan != null && contains(op.optJSONArray("plan_types"), plan)) p.planType = plan;
        return obj("aircom_plan_types", op.optJSONArray("plan_types"), "topup_info", op.optJSONObject("topup_info"));
    }

    private JSONObject setPlanType(JSONObject req) throws Exception {
        User u = requireUser(req);
        Phone p = ownPhone(u, req.optString("phone_number"));
        JSONObject op = p.operator == null ? null : store.operator(u.country, p.operator);
        String plan = req.optString("aircom_plan_type");
        if (op == null || !contains(op.optJSONArray("plan_types"), plan)) {
            throw new ApiError("InvalidPlanType", "The operator has no plan " + plan);
        }
        p.planType = plan;
        return new JSONObject();
    }

    private JSONObject getOperatorData(JSONObject req) throws Exception {
        User u = requireUser(req);
        Phone p = ownPhone(u, req.optString("phone_number"));
        JSONObject op = p.operator == null ? null : store.operator(u.country, p.operator);
        return obj("phone_number", p.number, "operator_id", p.operator, "circle_id", p.circle,
                "operator_name", op == null ? null : op.optString("name"), "circle_name", store.circleName(u.country, p.circle));
    }

    static boolean contains(JSONArray list, String value) {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optString(i).equals(value)) return true;
        }
        return false;
    }

    // ---- waitlist

    private JSONObject checkQueueStatus(JSONObject req) throws Exception {
        Device d = store.device(req);
        String country = req.optString("country");
        return obj("is_registration_closed", !mayRegister(d, country),
                "is_registered", d.userId != null,
                "is_in_queue", queueIndex(d, country) >= 0);
    }

    private JSONObject addToQueue(JSONObject req) throws Exception {
        Device d = store.device(req);
        String country = req.optString("country");
        String phone = validPhone(req.optString("phone_number"));
        if (store.userByPhone(phone) != null) throw new ApiError("PhoneNumberAlreadyRegistered", "Number taken");
        List<Waiting> queue = store.waitlists.computeIfAbsent(country, k -> new ArrayList<>());
        for (Waiting w : queue) {
            if (w.phone.equals(phone) || w.hardwareId.equals(d.hardwareId)) {
                throw new ApiError("AlreadyInQueueException", "Already in the queue");
            }
        }
        if (mayRegister(d, country)) throw new ApiError("AlreadyEligibleToRegException", "Registration is open");
        Waiting w = new Waiting();
        w.phone = phone;
        w.email = req.optString("email");
        w.hardwareId = d.hardwareId;
        queue.add(w);
        return position(d, country);
    }

    private JSONObject waitlistPosition(JSONObject req) throws Exception {
        return position(store.device(req), req.optString("country"));
    }

    private JSONObject position(Device d, String country) {
        int index = queueIndex(d, country);
        int size = store.waitlists.containsKey(country) ? store.waitlists.get(country).size() : 0;
        return obj("position_in_line", index + 1, "num_behind", index < 0 ? 0 : size - index - 1,
                "eligible_to_register", mayRegister(d, country));
    }

    // ---- data usage, balance and recharges

    private long periodStart(User u) {
        long period = store.policy().optInt("period_days", 30) * Store.DAY_MS;
        long now = Store.now();
        return u.registeredAt + ((now - u.registeredAt) / period) * period;
    }

    private static int asInt(long value) {
        return (int) Math.min(value, Integer.MAX_VALUE);
    }

    /** The balance answer: every byte count an int, as the clients read them. */
    private JSONObject usage(User u, boolean rewards) {
        JSONObject policy = store.policy();
        long start = periodStart(u);
        long used = 0;
        for (long[] chunk : u.chunks.values()) if (chunk[1] >= start) used += chunk[0];
        long periodEnd = start + policy.optInt("period_days", 30) * Store.DAY_MS;
        JSONObject answer = obj("balance", asInt(u.balance),
                "used_in_given_period", asInt(used),
                "minimum_topup", policy.optInt("minimum_topup_bytes"),
                "minimum_topup_currency", policy.optInt("minimum_topup_currency"),
                "max_in_given_period", policy.optInt("max_in_given_period_bytes"),
                "days_left_in_period", (int) ((periodEnd - Store.now() + Store.DAY_MS - 1) / Store.DAY_MS),
                "points_multiplier", policy.optInt("points_multiplier", 1),
                "rewards_won_period", pointsSince(u, start));
        if (rewards) {
            int max = store.lucky().optInt("max_points_per_day");
            put(answer, "reward_daily_limit", max);
            put(answer, "rewards_left_today", Math.max(0, max - pointsSince(u, today())));
        }
        return answer;
    }

    /** Adds the older client's prepay fields, granting the period's prepay once if the policy has one. */
    private JSONObject prepay(User u, JSONObject answer) {
        long prepay = store.policy().optLong("prepay_bytes", 0);
        long start = periodStart(u);
        long received = 0;
        for (Recharge r : u.recharges) if ("prepay".equals(r.airtimeId.split("-")[0]) && r.timeSeconds * 1000 >= start) received += r.bytes;
        if (prepay > 0 && received == 0) {
            recharge(u, "prepay", prepay, 0, Store.now() / 1000);
            received = prepay;
        }
        Phone p = u.phones.get(u.phone);
        put(answer, "max_prepay_data_amount", asInt(prepay));
        put(answer, "total_prepay_for_period", asInt(received));
        put(answer, "received_prepay", received > 0);
        // The older client reads plan_type as a string: left out while no plan is chosen.
        if (p != null && p.planType != null) put(answer, "plan_type", p.planType);
        put(answer, "recurring_prepay_expiration_date", null);
        put(answer, "has_prepay_completed", prepay > 0 && answer.optLong("used_in_given_period") >= prepay);
        return answer;
    }

    private JSONObject reportUsage(JSONObject req, boolean older) throws Exception {
        User u = requireUser(req);
        JSONObject policy = store.policy();
        int rechargesBefore = u.recharges.size();
        JSONArray acknowledged = new JSONArray();
        JSONArray chunks = req.optJSONArray("chunks");
        for (int i = 0; chunks != null && i < chunks.length(); i++) {
            JSONObject chunk = chunks.optJSONObject(i);
            Object sentTimestamp = chunk.opt("timestamp");
            long timestamp = chunk.optLong("timestamp");
            if (!u.chunks.containsKey(timestamp)) {
                long bytes = chunk.optLong("cellular_bytes_sent") + chunk.optLong("cellular_bytes_received")
                        + chunk.optLong("wifi_bytes_sent") + chunk.optLong("wifi_bytes_received")
                        + chunk.optLong("bytes_sent") + chunk.optLong("bytes_received");
                u.chunks.put(timestamp, new long[]{bytes, Store.now()});
                earn(u, bytes);
            }
            acknowledged.put(sentTimestamp);
        }
        long minimum = policy.optLong("minimum_topup_bytes");
        while (minimum > 0 && u.balance >= minimum) {
            u.balance -= minimum;
            Phone p = u.phones.get(u.phone);
            boolean talktime = p != null && "talktime".equals(p.planType);
            recharge(u, "data", talktime ? 0 : minimum, talktime ? policy.optInt("minimum_topup_currency") : 0, Store.now() / 1000);
        }
        JSONObject answer = usage(u, false);
        put(answer, "timestamps", acknowledged);
        put(answer, "is_first_topup", rechargesBefore == 0 && !u.recharges.isEmpty());
        put(answer, "topup_amount", policy.optInt("minimum_topup_currency"));
        return older ? prepay(u, answer) : answer;
    }

    /** Usage earns balance up to the period's maximum. */
    private void earn(User u, long bytes) {
        long start = periodStart(u);
        if (u.earnedPeriodStart != start) {
            u.earnedPeriodStart = start;
            u.earnedInPeriod = 0;
        }
        long earned = Math.max(0, Math.min(bytes, store.policy().optLong("max_in_given_period_bytes") - u.earnedInPeriod));
        u.earnedInPeriod += earned;
        u.balance += earned;
    }

    private void recharge(User u, String kind, long bytes, long talktime, long timeSeconds) {
        Recharge r = new Recharge();
        r.airtimeId = kind + "-" + store.token(10);
        r.timeSeconds = timeSeconds;
        r.bytes = bytes;
        r.talktime = talktime;
        r.status = "success";
        u.recharges.add(r);
    }

    private JSONObject rechargeHistory(JSONObject req) throws Exception {
        User u = requireUser(req);
        JSONArray topups = new JSONArray();
        for (Recharge r : u.recharges) {
            topups.put(obj("airtime_id", r.airtimeId, "time", r.timeSeconds, "byte_value", r.bytes,
                    "talktime_value", r.talktime, "status", r.status));
        }
        return obj("topups", topups);
    }

    // ---- lucky browser: the app's own rules (LuckyBrowserHelper), replayed on the visits it uploads

    private static long today() {
        long now = Store.now();
        return now - now % Store.DAY_MS;
    }

    private JSONObject syncPageVisits(JSONObject req) throws Exception {
        User u = requireUser(req);
        JSONArray visits = req.optJSONArray("page_urls");
        for (int i = 0; visits != null && i < visits.length(); i++) {
            JSONObject v = visits.optJSONObject(i);
            visit(u, v.optLong("timestamp_day"), v.optString("url"));
        }
        return new JSONObject();
    }

    private void visit(User u, long day, String url) {
        LinkedHashSet<String> urls = u.visits.computeIfAbsent(day, k -> new LinkedHashSet<>());
        if ("about:blank".equals(url) || !urls.add(url)) return;
        int visitsToday = urls.size();
        JSONObject settings = store.lucky();
        if (!u.precredited) {
            if (visitsToday >= PAGE_LOADS_FOR_PRECREDIT) {
                credit(u, day, -1, PRECREDIT_POINTS);
                u.precredited = true;
            }
            return;
        }
        long seed = pageLoadSeed(u.id, day, visitsToday);
        if (!isSeedWinner(seed, creditsOnDay(u, day), settings)) return;
        for (Credit c : u.credits) if (c.day == day && c.pageIndex == visitsToday) return;
        int pointsToday = pointsSince(u, day);
        int max = settings.optInt("max_points_per_day");
        if (pointsToday >= max) return;
        credit(u, day, visitsToday, Math.min(pointsWon(seed), max - pointsToday));
    }

    private void credit(User u, long day, int pageIndex, int points) {
        long now = Store.now();
        Credit c = new Credit();
        c.timestamp = Math.max(day, Math.min(now, day + Store.DAY_MS - 1));
        c.day = day;
        c.pageIndex = pageIndex;
        c.points = points;
        u.credits.add(c);
        // A recharge each time the points since the last recharge reach points_per_topup.
        int perTopup = store.lucky().optInt("points_per_topup");
        long lastRecharge = 0;
        for (Recharge r : u.recharges) lastRecharge = Math.max(lastRecharge, r.timeSeconds * 1000);
        if (perTopup > 0 && pointsSince(u, lastRecharge) >= perTopup) {
            recharge(u, "lucky", store.lucky().optLong("topup_bytes"), store.lucky().optLong("topup_talktime"),
                    c.timestamp / 1000 + 1);
        }
    }

    private static int pointsSince(User u, long timestamp) {
        int points = 0;
        for (Credit c : u.credits) if (c.timestamp >= timestamp) points += c.points;
        return points;
    }

    private static int creditsOnDay(User u, long day) {
        int n = 0;
        for (Credit c : u.credits) if (c.timestamp - c.timestamp % Store.DAY_MS == day) n++;
        return n;
    }

    static long randomSeed(String userId, long day) {
        long seed = 96517;
        for (int i = 0; i < userId.length(); i++) seed = seed * 64433 + userId.charAt(i);
        String dayString = String.valueOf(day);
        for (int i = 0; i < dayString.length(); i++) seed = seed * 36319 + dayString.charAt(i);
        return Math.abs(seed);
    }

    static long pageLoadSeed(String userId, long day, int pageLoad) {
        long seed = randomSeed(userId, day);
        String n = String.valueOf(pageLoad);
        for (int i = 0; i < n.length(); i++) seed = seed * 82237 + n.charAt(i) * 347;
        return Math.abs(seed);
    }

    static boolean isSeedWinner(long seed, int prizesToday, JSONObject settings) {
        seed = Math.abs(seed * 9463);
        int chance = (int) (settings.optInt("base_win_probability") * Math.pow((float) settings.optDouble("win_decay_rate"), prizesToday));
        return seed % 100 < chance;
    }

    static int pointsWon(long seed) {
        int v = (int) (Math.abs(seed * 3701) % 100);
        return v < 20 ? 1 : v < 45 ? 2 : v < 65 ? 3 : v < 80 ? 4 : v < 90 ? 5 : v < 95 ? 6 : v < 97 ? 7 : v < 98 ? 8 : v < 99 ? 9 : 10;
    }

    private JSONObject syncCredits(JSONObject req) throws Exception {
        User u = requireUser(req);
        JSONArray credits = new JSONArray();
        for (Credit c : u.credits) {
            credits.put(obj("timestamp", c.timestamp, "page_index", c.pageIndex, "point_value", c.points));
        }
        return obj("credits", credits);
    }

    // ---- content

    private JSONArray byCountry(String section, String country) {
        JSONObject byCountry = store.seed.optJSONObject(section);
        JSONArray list = byCountry.optJSONArray(country);
        return list != null ? list : byCountry.optJSONArray("*");
    }

    private JSONObject deals(JSONObject req) {
        // Deals of the day carry the day they are for, in seconds.
        int day = (int) (today() / 1000);
        JSONArray deals = new JSONArray();
        JSONArray seedDeals = store.seed.optJSONArray("deals");
        for (int i = 0; i < seedDeals.length(); i++) {
            JSONObject d = seedDeals.optJSONObject(i);
            deals.put(obj("title", d.optString("title"), "description", d.optString("description"),
                    "deal_url", d.optString("deal_url"), "image_url", d.optString("image_url"),
                    "availability", d.optBoolean("availability", true), "timestamp", day));
        }
        return obj("deals_of_the_day", deals);
    }

    private JSONObject cpiList(JSONObject req) {
        JSONArray categories = new JSONArray();
        JSONArray urls = req.optJSONArray("urls");
        JSONObject known = store.seed.optJSONObject("url_categories");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            String url = urls.optString(i);
            String host = url.replaceFirst("^[a-z]+://", "").replaceFirst("[/:?#].*$", "");
            for (Iterator<String> it = known.keys(); it.hasNext(); ) {
                String domain = it.next();
                if (host.equals(domain) || host.endsWith("." + domain)) {
                    categories.put(obj("url", url, "categories", known.optJSONArray(domain)));
                    break;
                }
            }
        }
        return obj("cpi_list", store.seed.optJSONArray("cpi_list"), "categories", categories);
    }
}
