package standin.backend;

import static standin.backend.StandInBackend.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.backend.StandInBackend.ApiError;
import standin.backend.StandInBackend.Route;
import standin.backend.Store.Phone;
import standin.backend.Store.User;

/**
 * The e-wallet SDK's endpoints (user/, operator/, topup/, history/, fcm/, batch/counter). Calls
 * after user/confirm carry the session token it hands out.
 */
class WalletApi {
    private final Store store;

    WalletApi(Store store) {
        this.store = store;
    }

    void addTo(Map<String, Route> r) {
        r.put("user/login", req -> {
            String phone = BrowserApi.validPhone(req.optString("phone_number"));
            store.sendCode(phone);
            return obj("phone_number", phone);
        });
        r.put("user/confirm", this::confirm);
        r.put("user/get_balance", req -> balance(session(req)));
        r.put("user/add_number", req -> {
            User u = session(req);
            String phone = BrowserApi.validPhone(req.optString("phone_number"));
            notOthers(u, phone);
            store.sendCode(phone);
            return obj("phone_number", phone);
        });
        r.put("user/confirm_add_number", req -> {
            User u = session(req);
            String phone = req.optString("phone_number");
            if (!store.checkCode(phone, req.optString("confirmation_code"))) {
                throw new ApiError("InvalidConfirmationCode", "The code does not match");
            }
            notOthers(u, phone);
            store.addPhone(u, phone);
            store.sentCodes.remove(phone);
            return new JSONObject();
        });
        r.put("user/update_number", this::updateNumber);
        r.put("user/get_phone_numbers", req -> {
            User u = session(req);
            JSONArray phones = new JSONArray();
            for (Phone p : u.phones.values()) phones.put(phoneDetails(u, p));
            return obj("phones", phones);
        });
        r.put("operator/get", this::getOperator);
        r.put("operator/set", this::setOperator);
        r.put("fcm/add_token", req -> {
            session(req).fcmTokens.put(req.optString("host_app"), req.optString("fcm_token"));
            return new JSONObject();
        });
        r.put("batch/counter", req -> {
            session(req);
            JSONArray counters = req.optJSONArray("counters");
            for (int i = 0; counters != null && i < counters.length(); i++) {
                BrowserApi.count(store, counters.optJSONObject(i), req.optString("country"), 1);
            }
            return new JSONObject();
        });
        r.put("history/credit_history", req -> obj("credits", page(session(req).walletCredits, req)));
        r.put("history/gifting_history", req -> obj("airtime_gifts", page(session(req).gifts, req)));
        r.put("history/topup_history", req -> obj("topups", page(session(req).walletTopups, req)));
        r.put("topup/get_products", this::products);
        r.put("topup/request_topup", this::requestTopup);
    }

    private User session(JSONObject req) throws ApiError {
        String userId = store.sessions.get(req.optString("session_token"));
        if (userId == null) throw new ApiError("UserNotFoundException", "No such session");
        return store.users.get(userId);
    }

    private void notOthers(User u, String phone) throws ApiError {
        User owner = store.userByPhone(phone);
        if (owner != null && owner != u) throw new ApiError("PhoneNumberAlreadyRegisteredException", "Number taken");
    }

    private JSONObject confirm(JSONObject req) throws Exception {
        String phone = req.optString("phone_number");
        if (!store.checkCode(phone, req.optString("confirmation_code"))) {
            throw new ApiError("InvalidConfirmationCode", "The code does not match");
        }
        store.sentCodes.remove(phone);
        User u = store.userByPhone(phone);
        if (u == null) {
            u = store.newUser("w", req.optString("country"), phone);
            String welcome = store.seed.optJSONObject("wallet").optString("signup_credit", "0");
            if (new BigDecimal(welcome).signum() > 0) credit(store, u, welcome, "signup", "Welcome credit");
        }
        String token = store.token(32);
        store.sessions.put(token, u.id);
        return obj("session_token", token, "user_id", u.id, "currency_code", u.currency,
                "operator_selection_required", u.phones.get(phone).operator == null);
    }

    /** Adds money to the wallet and records it in the credit history. */
    static void credit(Store store, User u, String amount, String source, String message) {
        BigDecimal value = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        u.walletBalance = u.walletBalance.add(value);
        u.walletUpdatedAt = Store.now();
        u.walletCredits.add(obj("created_at", u.walletUpdatedAt, "accounting_id", "cr-" + store.token(12),
                "source_client", source, "currency", u.currency, "amount", value.toPlainString(), "message", message));
    }

    private static JSONObject balance(User u) {
        return obj("currency_code", u.currency, "amount", u.walletBalance.toPlainString(),
                "balance_timestamp", u.walletUpdatedAt > 0 ? u.walletUpdatedAt : u.registeredAt);
    }

    /** Records after "since" (ms), oldest first, at most "limit" of them. */
    private static JSONArray page(List<JSONObject> records, JSONObject req) {
        long since = req.optLong("since", 0);
        int limit = req.optInt("limit", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (JSONObject record : records) {
            if (record.optLong("created_at") > since && out.length() < limit) out.put(record);
        }
        return out;
    }

    private JSONObject phoneDetails(User u, Phone p) {
        JSONObject op = p.operator == null ? null : store.operator(u.country, p.operator);
        String name = op == null ? null : op.optString("name");
        return obj("phone_number", p.number, "nickname", p.nickname, "enabled", p.enabled,
                "operator_data", obj("mobile_brand", name, "operator_id", p.operator, "operator_name", name,
                        "circle_id", p.circle, "circle_name", store.circleName(u.country, p.circle)));
    }

    private Phone ownPhone(User u, String number) throws ApiError {
        Phone p = u.phones.get(number);
        if (p == null) throw new ApiError("TargetNumberNotFoundException", "That number is not on this account");
        return p;
    }

    private JSONObject updateNumber(JSONObject req) throws Exception {
        User u = session(req);
        JSONObject details = req.optJSONObject("phone_number");
        Phone p = ownPhone(u, details == null ? null : details.optString("phone_number"));
        if (details.has("nickname")) p.nickname = details.isNull("nickname") ? null : details.optString("nickname");
        if (details.has("enabled")) p.enabled = details.optBoolean("enabled", true);
        JSONObject data = details.optJSONObject("operator_data");
        if (data != null && !data.isNull("operator_id")) {
            String circle = data.isNull("circle_id") ? null : data.optString("circle_id", null);
            p.operator = BrowserApi.checkOperator(store, u.country, data.optString("operator_id"), circle).optString("id");
            p.circle = circle;
        }
        return new JSONObject();
    }

    private JSONObject getOperator(JSONObject req) {
        String country = req.optString("country");
        User owner = store.userByPhone(req.optString("phone_number"));
        Phone p = owner == null ? null : owner.phones.get(req.optString("phone_number"));
        return obj("available_operators", BrowserApi.availableOperators(store.country(country)),
                "current_operator", obj("operator_id", p == null ? null : p.operator, "circle_id", p == null ? null : p.circle));
    }

    private JSONObject setOperator(JSONObject req) throws Exception {
        User u = session(req);
        Phone p = ownPhone(u, req.optString("phone_number"));
        String circle = req.isNull("circle") ? null : req.optString("circle", null);
        p.operator = BrowserApi.checkOperator(store, u.country, req.optString("operator"), circle).optString("id");
        p.circle = circle;
        return obj("phone_details", phoneDetails(u, p));
    }

    private JSONObject products(JSONObject req) throws Exception {
        String number = req.optString("phone_number");
        User owner = store.userByPhone(number);
        Phone p = owner == null ? null : owner.phones.get(number);
        JSONObject op = p == null || p.operator == null ? null : store.operator(owner.country, p.operator);
        if (op == null) throw new ApiError("TargetNumberNotFoundException", "The number's operator is not known");
        JSONArray products = new JSONArray();
        JSONArray seedProducts = op.optJSONArray("products");
        for (int i = 0; seedProducts != null && i < seedProducts.length(); i++) {
            JSONObject s = seedProducts.optJSONObject(i);
            products.put(obj("product_id", s.optString("product_id"), "plan_type", s.optString("plan_type"),
                    "value", obj("amount", s.optDouble("amount"), "currency_code", owner.currency),
                    "data", obj("bytes", s.optLong("bytes")),
                    "validity", obj("millis", s.optLong("validity_days") * Store.DAY_MS)));
        }
        return obj("mobile_brand", op.optString("name"), "phone_number", number, "products", products);
    }

    private JSONObject requestTopup(JSONObject req) throws Exception {
        User u = session(req);
        String key = req.optString("idempotency_key");
        if (u.topupsByKey.containsKey(key)) return balance(u);
        String number = req.optString("phone_number");
        User owner = store.userByPhone(number);
        if (owner == null) throw new ApiError("TargetNumberNotFoundException", "That number is not known");
        if (owner != u && owner.country != null && !owner.country.equals(u.country)) {
            throw new ApiError("InternationalGiftingException", "Top-ups abroad are not offered");
        }
        JSONObject product = store.product(owner.country, req.optString("product_code"));
        if (product == null) throw new ApiError("TargetNumberNotFoundException", "No such product for that number");
        BigDecimal cost = new BigDecimal(String.valueOf(product.optDouble("amount"))).setScale(2, RoundingMode.HALF_UP);
        if (u.walletBalance.compareTo(cost) < 0) throw new ApiError("InsufficientBalanceException", "Not enough money in the wallet");
        u.walletBalance = u.walletBalance.subtract(cost);
        u.walletUpdatedAt = Store.now();
        boolean talktime = "talktime".equals(product.optString("plan_type"));
        JSONObject topup = obj("airtime_id", "tp-" + store.token(12), "user_id", u.id,
                "product_code", product.optString("product_id"), "status", "success",
                "source_app", req.optString("source_app"), "phone_number", number, "created_at", u.walletUpdatedAt,
                "topup_cost", cost.toPlainString(), "topup_currency", u.currency,
                "talktime_value", talktime ? cost.toPlainString() : null, "byte_value", product.optLong("bytes"));
        u.walletTopups.add(topup);
        u.topupsByKey.put(key, topup);
        return balance(u);
    }
}
