/*
 * Manages the daily sun-sign horoscope. It fetches the user's prediction over HTTP, caches it as
 * JSON in preferences, renders either a snippet or a sign picker in a top-bar layout, posts at
 * most one notification a day, and periodically refreshes the API credential used to authorize
 * fetches. Preferences are the shared state: the chosen sign, the credential, the cached
 * prediction, and the last-fetched, last-notified, last-seen and credential-fetched timestamps. A
 * fetch stamps the last-fetched time only after it has parsed the response, and the notification
 * path compares that stamp with today's date, so today's fetch must succeed before today's
 * notification can fire.
 */
package co.miravio.utilities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.HoroscopeActivity;
import co.miravio.adapters.SunSignAdapter;
import co.miravio.constants.NotificationType;
import co.miravio.notifications.BrowserNotification;

import com.pelsatro.client.api.FIBClient;
import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.content.HoroscopeCredentials;
import com.pelsatro.client.api.content.HoroscopeCredentialsResponse;
import com.ralvonix.lockscreen.sdk.utils.Strings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HoroscopeHelper {

    /**
     * Must stay declared before SIGN_MAP: static fields initialise in textual order, and
     * getSignMap iterates this array, which would otherwise still be null.
     */
    public static HoroscopeSign[] ALL_SIGNS = HoroscopeSign.values();

    /**
     * Maps each lowercase sign key to its enum value, e.g. "leo" maps to LEO; the stored sun sign
     * is used as the lookup key.
     */
    public static HashMap<String, HoroscopeSign> SIGN_MAP = getSignMap();

    /**
     * Both hours are exclusive bounds in isGoodTimeToShowNotification, so only hours 9 through 21
     * qualify.
     */
    int GCM_NOTIFICATION_HOUR_START = 8;
    int GCM_NOTIFICATION_HOUR_END = 22;

    /**
     * Static, so at most one credential request is in flight across all instances;
     * updateCredentials sets it with compareAndSet and clears it on every outcome.
     */
    static final AtomicBoolean credentialsIsRefreshing = new AtomicBoolean(false);

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    Context context;

    /**
     * onFailure can fire synchronously on the caller's thread when no sign is stored; otherwise
     * both callbacks run on OkHttp's background thread.
     */
    public interface HoroscopeAPIListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * Each key matches a field name in the cached prediction JSON; LUCK's key supplies the snippet
     * text.
     */
    public enum PredictionType {
        LUCK("luck", "Luck"),
        PROFESSION("profession", "Profession"),
        EMOTIONS("emotions", "Emotions"),
        PERSONAL_LIFE("personal_life", "Personal Life"),
        HEALTH("health", "Health");

        private String key;
        private String label;

        private PredictionType(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * signkey is the lowercase form stored as the user's sign, used both in SIGN_MAP and in the
     * API path; iconID is the drawable shown in the snippet.
     */
    public enum HoroscopeSign {
        ARIES("aries", "Aries", R.drawable.aries),
        TAURUS("taurus", "Taurus", R.drawable.taurus),
        GEMINI("gemini", "Gemini", R.drawable.gemini),
        CANCER("cancer", "Cancer", R.drawable.cancer),
        LEO("leo", "Leo", R.drawable.leo),
        VIRGO("virgo", "Virgo", R.drawable.virgo),
        LIBRA("libra", "Libra", R.drawable.libra),
        SCORPIO("scorpio", "Scorpio", R.drawable.scorpio),
        SAGITTARIUS("sagittarius", "Sagittarius", R.drawable.sagittarius),
        CAPRICORN("capricorn", "Capricorn", R.drawable.capricorn),
        AQUARIUS("aquarius", "Aquarius", R.drawable.aquarius),
        PISCES("pisces", "Pisces", R.drawable.pisces);

        public String signkey;
        public String signName;
        public int iconID;

        HoroscopeSign(String signKey, String signName, int iconID) {
            this.signkey = signKey;
            this.signName = signName;
            this.iconID = iconID;
        }

        public String getSignKey() {
            return this.signkey;
        }

        public String getSignName() {
            return this.signName;
        }

        public int getIconID() {
            return this.iconID;
        }
    }

    public HoroscopeHelper(Context context) {
        this.context = context;
    }

    private static HashMap<String, HoroscopeSign> getSignMap() {
        HashMap<String, HoroscopeSign> signMap = new HashMap<>();
        for (HoroscopeSign sign : ALL_SIGNS) {
            signMap.put(sign.getSignKey(), sign);
        }
        return signMap;
    }

    private OkHttpClient client = new OkHttpClient();

    /**
     * Returns without calling the listener when offline, when the feature is disabled, or when no
     * sign is stored. It fetches at most once per local date, comparing the date of the stored
     * last-fetched time with today's date.
     */
    public void refreshHoroscopeInBackground(final HoroscopeAPIListener listener) {
        if (!NetworkHelper.isNetworkConnected(context) || !HoroscopeHelper.isHoroscopeEnabled(context) ||
                PreferencesManager.getHoroscopeSign(context) == null) {
            return;
        }
        String lastFetchedDate = Timestamp.getLocalDateFromTimestamp(
                PreferencesManager.getHoroscopeLastFetched(context));
        if (!Timestamp.getLocalDate().equals(lastFetchedDate)) {
            refreshSunSignHoroscope(listener);
        }
    }

    /**
     * The sign is lowercased and appended to the configured URL, e.g. "Leo" becomes .../leo. The
     * POST carries an empty JSON body and the stored credential as its Authorization header.
     */
    public void refreshSunSignHoroscope(final HoroscopeAPIListener listener) {
        final String sunSign = PreferencesManager.getHoroscopeSign(context);
        if (sunSign == null || Strings.isBlank(sunSign)) {
            listener.onFailure();
            return;
        }
        final RequestBody body = RequestBody.create(JSON, "");
        Request request = new Request.Builder()
                .url(context.getString(R.string.horoscope_api_url) + sunSign.toLowerCase())
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("Authorization", PreferencesManager.getHoroscopeCredential(context))
                .build();
        // enqueue returns at once, and the listener hears the result later on OkHttp's dispatcher
        // thread, so listeners must not touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status counts as a failure; the cached prediction and timestamp stay
                // as they were.
                if (!response.isSuccessful()) {
                    listener.onFailure();
                    return;
                }
                try {
                    JSONObject jsonRes = new JSONObject(response.body().string());
                    // Only the "prediction" object is cached, as text; a body without it throws
                    // JSONException and counts as a failure.
                    JSONObject predictionsObject = jsonRes.getJSONObject("prediction");
                    PreferencesManager.setHoroscopePrediction(context, predictionsObject.toString());
                } catch (JSONException e) {
                    listener.onFailure();
                    return;
                }
                // Stamped only after the prediction is saved, so a failed parse leaves the date
                // unchanged and the next background refresh tries again.
                PreferencesManager.setHoroscopeLastFetched(context, System.currentTimeMillis());
                listener.onSuccess();
            }
        });
    }

    /**
     * All three must hold: a sign is chosen, at least one fetch has succeeded, and cached JSON is
     * present.
     */
    public static boolean canShowSunSignPrediction(Context context) {
        return PreferencesManager.getHoroscopeSign(context) != null &&
                PreferencesManager.getHoroscopeLastFetched(context) > 0 &&
                getHoroscopePrediction(context) != null;
    }

    public static String getHoroscopePrediction(Context context) {
        return PreferencesManager.getHoroscopePrediction(context);
    }

    public static String getHoroscopePredictionSnippet(Context context) {
        HashMap<String, String> predictionsMap = getPredictionData(context);
        // Returns an empty string when the cache is missing or unparseable; if the JSON has no
        // "luck" key, the map lookup gives null instead.
        return (predictionsMap == null)? "" : predictionsMap.get(PredictionType.LUCK.getKey());
    }

    /**
     * Any exception while reading or parsing the cache is swallowed and yields null, which callers
     * treat as no data.
     */
    public static HashMap<String, String> getPredictionData(Context context) {
        HashMap<String, String> predictionsMap = null;
        try {
            String predictions = getHoroscopePrediction(context);
            predictionsMap = convertJson(predictions);
        } catch (Exception ignored) {}

        return predictionsMap;
    }

    /**
     * Flattens only the top level: each key becomes a map entry, with its value read through
     * getString.
     */
    private static HashMap<String, String> convertJson(String jsonString) throws JSONException {
        HashMap<String,String> map = new HashMap<>();
        JSONObject jObject = new JSONObject(jsonString);
        Iterator<?> keys = jObject.keys();
        while(keys.hasNext()) {
            String key = (String) keys.next();
            String value = jObject.getString(key);
            map.put(key, value);
        }
        return map;
    }

    /**
     * Replaces whatever topBar held. The headline joins the horoscope label with today's readable
     * date, and the sign is found in SIGN_MAP by its stored key.
     */
    public static void showSunSignSnippet(LinearLayout topBar, final Activity activity) {
        topBar.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.horoscope_snippet, null, true);
        topBar.addView(view);
        TextView headline = (TextView) topBar.findViewById(R.id.horoscope_title);
        headline.setText(activity.getString(R.string.horoscope) + " - " + Timestamp.getReadableLocalDateString());
        final String sunSign = PreferencesManager.getHoroscopeSign(activity);
        ImageView imageView = (ImageView) view.findViewById(R.id.sun_sign_snippet_icon);
        HoroscopeSign sign = SIGN_MAP.get(sunSign);
        imageView.setImageDrawable(activity.getResources().getDrawable(sign.getIconID()));
        ((TextView) view.findViewById(R.id.sign_type)).setText(activity.getString(R.string.sun_sign));
        ((TextView) view.findViewById(R.id.sign_name)).setText(sign.getSignName());
        ((TextView) view.findViewById(R.id.daily_prediction_snippet)).setText(getHoroscopePredictionSnippet(activity));
        view.findViewById(R.id.read_more_horoscope).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, HoroscopeActivity.class);
                activity.startActivity(intent);
            }
        });

    }

    public static String getHoroscopeNotificationTitle(Context context) {
        return context.getString(R.string.horoscope_notification_title, Timestamp.getReadableLocalDateString());
    }

    /**
     * Joins the luck snippet, an ellipsis, and the read-more text in parentheses, e.g. "Good
     * things ahead... (" + read_more + ")".
     */
    public static String getHoroscopeNotificationText(Context context) {
        return getHoroscopePredictionSnippet(context) + "... (" +
                context.getString(R.string.read_more) + ")";
    }

    /**
     * Swaps topBar's content for a grid of signs; the adapter receives the activity for both of
     * its arguments.
     */
    public static void showSunSignSelector(LinearLayout topBar, final Activity activity) {
        topBar.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sun_sign_selector, null, true);
        topBar.addView(view);
        GridView gridView = (GridView) view.findViewById(R.id.sun_sign_grid);
        TextView headline = (TextView) topBar.findViewById(R.id.horoscope_title);
        headline.setText(activity.getString(R.string.daily_horoscope));
        gridView.setAdapter(new SunSignAdapter(activity,activity));
    }

    /**
     * Off when the user has hidden the feature, when no credential is stored, or when the
     * experiment variant is 0.
     */
    public static boolean isHoroscopeEnabled(Context context) {
        return !PreferencesManager.isHoroscopeHidden(context) &&
                !Strings.isBlank(PreferencesManager.getHoroscopeCredential(context)) &&
                getHoroscopeExperimentVariant(context) != 0;
    }

    public static int getHoroscopeExperimentVariant(Context context) {
        return ExperimentHelper.getExperimentVariant(context, context.getString(R.string.browser_horoscopes));
    }

    //-------------------------------notification-------------------------------------//
    private boolean isGoodTimeToShowNotification() {
        // The comparisons are strict: hours 8 and 22 give false, while hours 9 and 21 give true.
        int currentHour = Timestamp.getCurrentLocalHour();
        return currentHour > GCM_NOTIFICATION_HOUR_START && GCM_NOTIFICATION_HOUR_END > currentHour;
    }

    /**
     * Fires at most once per local date, and only when today's prediction has been fetched and the
     * user has not already seen it today.
     */
    public void handleHoroscopeNotification() {
        if (!isGoodTimeToShowNotification() || !canShowSunSignPrediction(context) ||
                !isHoroscopeEnabled(context)) {
            return;
        }
        String currentDate = Timestamp.getLocalDate();
        String lastFetchedDate = Timestamp.getLocalDateFromTimestamp(
                PreferencesManager.getHoroscopeLastFetched(context));
        String lastNotifiedDate = Timestamp.getLocalDateFromTimestamp(
                PreferencesManager.getHoroscopeLastNotified(context));
        String lastSeenDate = Timestamp.getLocalDateFromTimestamp(
                PreferencesManager.getHoroscopeLastSeen(context));
        if (currentDate.equals(lastFetchedDate) && !currentDate.equals(lastNotifiedDate) &&
                !currentDate.equals(lastSeenDate)) {
            createNotification();
        }
    }

    public void createNotification() {
        // Recorded first, so the day counts as notified even when the notification instance or
        // manager is unavailable. handleHoroscopeNotification therefore will not try again until
        // the next date.
        PreferencesManager.setHoroscopeLastNotified(context, System.currentTimeMillis());
        // Get Horoscope Notification Instance
        BrowserNotification horoscopeNotification = NotificationType.HOROSCOPE_NOTIFICATION.getNotificationInstance();
        if (horoscopeNotification == null) return;
        // Get Android Notification Service
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(ns);
        if (notificationManager == null) return;
        // Extras identifying the notification type
        Bundle extras = new Bundle();
        // The extras name the notification type under message_key for the builder.
        extras.putString("message_key", NotificationType.HOROSCOPE_NOTIFICATION.toString());
        Notification notification = horoscopeNotification.getBuilder(context, extras).build();
        if (horoscopeNotification != null) {
            // Posting with the instance's fixed id means a later horoscope notification replaces
            // an earlier one still shown; a view count is then reported.
            notificationManager.notify(horoscopeNotification.getNotificationId(),notification);
            ApiClient.count(context, context.getString(R.string.k2_notification),
                    NotificationType.HOROSCOPE_NOTIFICATION.toString(), context.getString(R.string.k4_view));
        }
    }

    //------------------------------Horoscope Credentials------------------------------------//
    public static void updateCredentialsIfNecessary(Context context) {
        // The time is stamped before the request is sent, so a failed request is not retried until
        // the five-hour interval has passed again.
        if (isItTimeToHoroscopeCredentials(context)) {
            updateCredentialsUpdatedTime(context);
            updateCredentials(context);
        }
    }

    protected static boolean isItTimeToHoroscopeCredentials(Context context) {
        // 5 × 3,600,000 ms = 18,000,000 ms. For example, a last fetch at 10,000,000 ms makes the
        // check true once the clock passes 28,000,000 ms.
        long horoscopeCredentialUpdateInterval = 5 * AlarmManager.INTERVAL_HOUR; // 5 hours
        long lastDate = PreferencesManager.getHoroscopeCredentialLastFetched(context);
        return (lastDate + horoscopeCredentialUpdateInterval < System.currentTimeMillis());
    }

    private static void updateCredentialsUpdatedTime(Context context) {
        PreferencesManager.setHoroscopeCredentialLastFetched(context, System.currentTimeMillis());
    }

    private static void updateCredentials(final Context context) {
        // compareAndSet lets only one caller through, and others return at once while a request is
        // pending. Every path below resets the flag, including the one with no client.
        if (credentialsIsRefreshing.compareAndSet(false, true)) {
            FIBClient client = ApiClient.getFibClient(context);
            if (client == null) {
                credentialsIsRefreshing.set(false);
            } else {
                client.doRequest(new HoroscopeCredentials(), new FIBResponse.Callback() {
                    @Override
                    public void onResponse(FIBResponse response) {
                        credentialsIsRefreshing.set(false);
                        // The cast expects this response type for a HoroscopeCredentials request;
                        // the stored token becomes the Authorization header for later fetches.
                        HoroscopeCredentialsResponse hRes = (HoroscopeCredentialsResponse) response;
                        PreferencesManager.setHoroscopeCredential(context, hRes.getApiToken());
                    }
                }, new FIBResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        credentialsIsRefreshing.set(false);
                    }
                });
            }
        }
    }
}
