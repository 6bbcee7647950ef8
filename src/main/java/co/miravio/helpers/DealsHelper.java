/*
 * Fetches deals of the day from the API, stores them in DealsDatabase and serves the ones still
 * usable. getValidDealsOfTheDay starts a request once the newest stored deal is 12 hours old, then
 * filters the stored deals through isValid. A shared AtomicBoolean keeps at most one request in
 * flight, and both callbacks clear it. Success also posts DealsOfTheDayRefreshedEvent and calls
 * the optional listener. Deal times are compared as Unix seconds.
 */
package co.miravio.helpers;

import android.content.Context;
import android.text.TextUtils;

import co.miravio.R;
import co.miravio.api.deals.DealsOfTheDayRequest;
import co.miravio.database.DealsDatabase;
import co.miravio.events.DealsOfTheDayRefreshedEvent;
import co.miravio.models.DealOfTheDay;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class DealsHelper {
    private static String TAG = "DealsHelper";
    /**
     * Seconds, not milliseconds: 43200, compared against currentTimeMillis()/1000.
     */
    private static final long TIME_TO_REFRESH = 12 * 60 * 60; // 12 hours
    private static final long DAY_IN_SECONDS = 24 * 60 * 60;
    private static final AtomicBoolean dealsOfTheDayIsRefreshing = new AtomicBoolean(false);

    public static String getDealCategory(DealOfTheDay deals) {
        String category = "";
        String[] parts = deals.getDealUrl().split("/");
        if (parts.length >= 5) {
            category = parts[4];
        }
        return category;
    }

    /**
     * Request deals of the day. If {@param optionalRefreshListener} is not absent, it will be called on
     * success.
     */
    public static void requestDealsOfTheDay(
            final Context context,
            final Optional<DealsOfTheDayRefreshedListener> optionalRefreshListener) {

        JanaApiClient janaClient = ApiClient.getInstance(context);
        // compareAndSet claims the refresh slot atomically. If a request is already running or
        // there is no client, the call does nothing and the listener is never called.
        if (janaClient != null && dealsOfTheDayIsRefreshing.compareAndSet(false, true)) {
            janaClient.sendWithErrorCallback(
                    new DealsOfTheDayRequest(),
                    new JanaApiResponse.ResponseCallback() {
                        @Override
                        public void onResponse(JanaApiResponse response) {
                            DealsOfTheDayRequest.DealsOfTheDayResponse dealsOfTheDayResponse =
                                    (DealsOfTheDayRequest.DealsOfTheDayResponse) response;

                            final ArrayList<DealOfTheDay> dealsOfTheDay =
                                    dealsOfTheDayResponse.getDealsOfTheDay();

                            // A null list skips saving, but the success count, the event and the
                            // listener below still fire.
                            if (dealsOfTheDay != null) {
                                // Save deals of the day to database
                                DealsDatabase dealsDatabase = DealsDatabase.getInstance(context);
                                dealsDatabase.recordDealsOfTheDay(dealsOfTheDay);
                            }
                            ApiClient.count(context, R.string.k2_deals_of_the_day, R.string.k3_dotd_request_success);
                            // Signal that deals of the day have been refreshed
                            EventBus.getDefault().post(new DealsOfTheDayRefreshedEvent());

                            // Inform the listener if it exists
                            if (optionalRefreshListener.isPresent()) {
                                optionalRefreshListener.get().onDealsOfTheDayRefreshed();
                            }

                            // Both callbacks must clear the flag; otherwise no later request could
                            // start.
                            dealsOfTheDayIsRefreshing.set(false);
                        }
                    },
                    new JanaApiResponse.FailureCallback() {
                        @Override
                        public void onFailure() {
                            ApiClient.count(context, R.string.k2_deals_of_the_day, R.string.k3_dotd_request_failure);
                            dealsOfTheDayIsRefreshing.set(false);
                        }
                    }
            );
            // Counted only when a request was actually sent.
            ApiClient.count(context, R.string.k2_deals_of_the_day, R.string.k3_dotd_requested);
        }
    }

    /**
     * False while deals are disabled by the experiment. Otherwise true once the newest stored deal
     * is at least 12 hours old: newest at 1000 and now at 44200 is exactly 43200 apart, so the
     * result is true.
     */
    public static boolean shouldRefreshDealsOfTheDay(Context context) {
        if (!ExperimentHelper.isDealsEnabled(context)) {
            return false;
        }

        DealsDatabase dealsDatabase = DealsDatabase.getInstance(context);
        long latestDealTimestamp = dealsDatabase.getLatestDealOfTheDayTimestamp();
        return (System.currentTimeMillis()/1000) - latestDealTimestamp >= TIME_TO_REFRESH;
    }

    /**
     * A deal qualifies only if it is available, has a non-empty URL, image and title, and is at
     * most 86400 seconds old. A future timestamp gives a negative age and passes.
     */
    private static boolean isValid(DealOfTheDay deal) {
        long timeNow = System.currentTimeMillis() / 1000;

        return deal.isAvailable() &&
                !TextUtils.isEmpty(deal.getDealUrl()) &&
                !TextUtils.isEmpty(deal.getImageUrl()) &&
                !TextUtils.isEmpty(deal.getTitle()) &&
                (timeNow - deal.getTimestamp()) <= DAY_IN_SECONDS;
    }

    public static ArrayList<DealOfTheDay> getValidDealsOfTheDay(Context context) {
        ArrayList<DealOfTheDay> dealsOfTheDayReturn = new ArrayList<>();
        // First we should find out if we need to refresh the deals of the day
        if (shouldRefreshDealsOfTheDay(context)) {
            // This method does not wait for the callback; the database is read straight after the
            // request is issued.
            requestDealsOfTheDay(context, Optional.<DealsOfTheDayRefreshedListener>empty());
        }

        // Load data
        DealsDatabase dealsDatabase = DealsDatabase.getInstance(context);
        List<DealOfTheDay> dealsOfTheDay = dealsDatabase.getDealsOfTheDay();

        // Check to see if deals of the day are valid and add them to the return array
        for (DealOfTheDay deal : dealsOfTheDay) {
            if (isValid(deal)) {
                dealsOfTheDayReturn.add(deal);
            }
        }
        return dealsOfTheDayReturn;
    }

    /**
     * A lighter check than isValid: only the deal URL must be non-empty.
     */
    public static boolean isValidDealOfTheDay(DealOfTheDay dealOfTheDay) {
        return !TextUtils.isEmpty(dealOfTheDay.getDealUrl());
    }

    /**
     * Called only on the success path, after the deals are saved and the event is posted.
     */
    public interface DealsOfTheDayRefreshedListener {
        void onDealsOfTheDayRefreshed();
    }
}
