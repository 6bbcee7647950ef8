/*
 * Reads news settings from shared preferences and fetches news from a configured URI into a
 * NewsContentPool. refreshNews builds an OkHttp request and enqueues it with a callback from
 * getNewsApiCallback. That callback parses the JSON "news" array into LockscreenNewsContent items,
 * adds them to the pool and fires counter events for success or for each kind of failure. On an
 * I/O failure the callback calls refreshNews again with one fewer retry. isNewsInterval uses a
 * static impression counter, shared by all callers, to decide which impressions show news.
 */
package com.ralvonix.lockscreen.sdk.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvonix.lockscreen.sdk.content.LockscreenNewsContent;
import com.ralvonix.lockscreen.sdk.counters.CounterUtil;
import com.ralvonix.lockscreen.sdk.counters.EventType;
import com.ralvonix.lockscreen.sdk.utils.Clock;
import com.ralvonix.lockscreen.sdk.utils.NewsContentPool;
import com.ralvonix.lockscreen.sdk.utils.SharedPrefs;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsHelper {

    public final static String EPOCH = "1970-01-01 00:00:00";
    /**
     * Pattern used both to parse EPOCH in minDate and to format the pool's last-update time in
     * getLastUpdate.
     */
    public final static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.US);

    /**
     * Counts isNewsInterval calls made while the experiment is on, across every caller in the
     * process. Because it starts at 0, the first such call is a news slot whenever the interval is
     * positive.
     */
    private static final AtomicInteger impressions = new AtomicInteger(0);

    /**
     * Parses EPOCH with dateFormat on every call and returns null if parsing throws, since the
     * exception is swallowed.
     */
    public static Date minDate() {
        Date epoch = null;
        try {
            epoch = dateFormat.parse(EPOCH);
        } catch (ParseException ex) {

        }
        return epoch;
    }

    /**
     * Checks to see if we are in the news experiment.
     *
     * @return true if the news experiment is enabled
     */
    public static boolean isInNewsExperiment(Context context) {
        boolean isInNewsExperiment = SharedPrefs.getBoolean(context, "NEWS_EXPERIMENT_ENABLED", false);
        return isInNewsExperiment;
    }

    /**
     * Advances the impression counter only when the experiment is on, then matches every
     * interval-th impression. With interval 3, counter values 0, 1, 2 and 3 give true, false,
     * false and true. The default interval of -1, or an interval of 0, gives false but still
     * advances the counter.
     */
    public static boolean isNewsInterval(Context context) {
        if (isInNewsExperiment(context)) {
            final int interval = getNewsDisplayInterval(context);
            final int i = impressions.getAndIncrement();
            return interval > 0 && i % interval == 0;
        }
        return false;
    }

    public static int getNewsDisplayInterval(Context ctx) {
        SharedPreferences sharedPrefs = SharedPrefs.getInstance(ctx);
        final int newsInterval = sharedPrefs.getInt("NEWS_DISPLAY_INTERVAL", -1);
        return newsInterval;
    }

    public static String getNewsUri(Context ctx) {
        SharedPreferences sharedPrefs = SharedPrefs.getInstance(ctx);
        final String newsApiUri = sharedPrefs.getString("NEWS_API_URI", null);
        return newsApiUri;
    }

    /**
     * Defaults to 3, so when no value is stored, one request may be followed by up to three more
     * after I/O failures.
     */
    public static int getRetries(Context ctx) {
        SharedPreferences sharedPrefs = SharedPrefs.getInstance(ctx);
        final int retries = sharedPrefs.getInt("NEWS_RETRIES", 3);
        return retries;
    }

    /**
     * Returns "never" when the pool's last update equals the epoch from minDate, otherwise the
     * time formatted with dateFormat. It fills the last-update field of the failure counter
     * events.
     */
    public static String getLastUpdate(NewsContentPool pool) {
        final Date lastUpdate = pool.getLastUpdate();
        if (lastUpdate.compareTo(minDate()) == 0) {
            return "never";
        }
        return dateFormat.format(lastUpdate);
    }

    /**
     * requestStartMillis is the Clock time taken when the request was enqueued, so the success
     * event carries the round-trip time.
     */
    public static Callback getNewsApiCallback(final Context context, final NewsContentPool pool, final int retries, final long requestStartMillis) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only I/O failures retry. Parse failures in onResponse end the refresh without
                // another request.
                CounterUtil.fireNewsRefreshFail(context, EventType.NEWS_REFRESH_FAIL_IO, pool.size(), NewsHelper.getLastUpdate(pool));
                if (retries > 0) {
                    NewsHelper.refreshNews(context, retries - 1, pool);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = true;
                final long time = Clock.getInstance().getTime();
                final long calltimeMillis = time - requestStartMillis;
                ArrayList<LockscreenNewsContent> news = null;
                try {
                    // A malformed body or a missing "news" array lands in the outer catch, adds
                    // nothing to the pool and fires one refresh-fail event.
                    JSONObject j = new JSONObject(response.body().string());
                    JSONArray newsJson = j.getJSONArray("news");
                    news = new ArrayList<>(newsJson.length());
                    int len = newsJson.length();
                    int skipped = 0;
                    // Each bad record is counted and skipped, so one broken item does not discard
                    // the rest of the batch.
                    for (int i = 0; i < len; i++) {
                        try {
                            LockscreenNewsContent newsItem = new LockscreenNewsContent(newsJson.getJSONObject(i));
                            news.add(newsItem);
                        } catch (JSONException e) {
                            CounterUtil.fireNewsRefreshFail(context, EventType.NEWS_BAD_RECORD_JSON_PARSE, pool.size(), NewsHelper.getLastUpdate(pool));
                            skipped++;
                        } catch (ParseException e) {
                            CounterUtil.fireNewsRefreshFail(context, EventType.NEWS_BAD_RECORD_DATE_PARSE, pool.size(), NewsHelper.getLastUpdate(pool));
                            skipped++;
                        }
                    }
                    // Nothing is added if every record failed. An empty array also counts as
                    // failed, since skipped 0 equals length 0.
                    if (skipped == len) {
                        ok = false;
                    }
                } catch (JSONException e) {
                    CounterUtil.fireNewsRefreshFail(context, EventType.NEWS_REFRESH_FAIL_JSON_PARSE, pool.size(), NewsHelper.getLastUpdate(pool));
                    ok = false;
                }
                if (ok) {
                    // Only the items that parsed are added. The success event passes 0 in the slot
                    // between pool size and call time.
                    pool.addMany(news);
                    CounterUtil.fireNewsRefreshOk(context, pool.size(), 0, calltimeMillis);
                }
            }
        };
    }

    /**
     * Does nothing, and fires no event, when no NEWS_API_URI is stored. Otherwise a new
     * OkHttpClient sends the request asynchronously, so results arrive only through the callback.
     * An IllegalStateException from enqueue is reported as a counter event instead of propagating.
     */
    static void refreshNews(final Context context, final int retries, NewsContentPool pool) {

        final String newsApiUri = getNewsUri(context);
        if (newsApiUri != null) {
            final OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder().url(newsApiUri).build();

            try {
                client.newCall(request).enqueue(getNewsApiCallback(context, pool, retries, Clock.getInstance().getTime()));
            } catch (IllegalStateException e) {
                CounterUtil.fireNewsRefreshFail(context, EventType.NEWS_REFRESH_FAIL_ILLEGALSTATE, pool.size(), getLastUpdate(pool));

            }
        }
    }

    /**
     * Entry point that starts a refresh with the retry budget from getRetries.
     */
    public static void refreshNews(final Context context, NewsContentPool pool) {
        refreshNews(context, getRetries(context), pool);
    }

}
