/*
 * Keeps the trending search queries in one JSON preference and serves them to the home page card
 * and the banner. loadTrendingSearches refreshes that preference from the server when the stored
 * copy is outdated. Every reader rebuilds a TrendingSearchQueries from the same string, so every
 * display sees whatever was stored last. Loads, views and clicks are all counted under the
 * trending_search counter.
 */
package co.miravio.helpers;

import android.content.Context;

import co.miravio.api.search.TrendingSearchesRequest;
import co.miravio.models.search.TrendingSearch;
import co.miravio.models.search.TrendingSearchQueries;
import co.miravio.models.search.TrendingSearches;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.api.JanaApiClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

/**
 * Fetches the trending search queries (v1/trending_searches), keeps them in preferences as JSON
 * and hands them to the home page card and the search banner.
 */
public class TrendingSearchHelper {

    private static final String TRENDING_SEARCHES_KEY = "co.miravio.trending_search_queries";
    private static final String COUNTER_KEY = "trending_search";
    private static final int HOME_PAGE_CARD_SIZE = 10;
    private static final Random random = new Random();

    public enum Event {
        CLICK,
        VIEW;

        public String getLabel() {
            // Locale.US keeps the label stable whatever the device's default locale; under a
            // Turkish locale, for example, lowercasing CLICK would give a dotless i.
            return toString().toLowerCase(Locale.US);
        }
    }

    /**
     * Blocking; asks the server only when the stored queries are older than their time to live.
     */
    public static void loadTrendingSearches(Context context) {
        // When the stored queries are fresh no request is made at all, so calling this often costs
        // only a preference read.
        if (!getStoredQueries(context).isOutdated()) {
            return;
        }
        JanaApiClient client = ApiClient.getInstance(context);
        // Without a client the method returns without counting a failure, so the old stored
        // queries stay as they are.
        if (client == null) {
            return;
        }
        TrendingSearchesRequest.TrendingSearchResponse response =
                (TrendingSearchesRequest.TrendingSearchResponse) client.execute(new TrendingSearchesRequest()).getResponse();
        // A missing response, an unsuccessful one, or one without queries is counted as a load
        // failure and leaves the stored JSON untouched.
        if (response == null || !response.isSuccessful() || response.getQueries() == null) {
            ApiClient.count(context, COUNTER_KEY, "load", "failure");
            return;
        }

        TrendingSearchQueries queries = new TrendingSearchQueries();
        queries.setQueries(new ArrayList<>(response.getQueries()));
        queries.setSource(response.getSource());
        // The last-updated time is the server's timestamp, not the device clock.
        queries.setLastUpdated(response.getTimestamp());
        JSONObject json = queries.toJSON();
        if (json != null) {
            SharedPrefs.putString(context, TRENDING_SEARCHES_KEY, json.toString());
        }
        // The success count carries how many queries arrived, for example "12" for twelve.
        ApiClient.count(context, COUNTER_KEY, "load", "success", String.valueOf(queries.getQueries().size()));
    }

    private static TrendingSearchQueries getStoredQueries(Context context) {
        return new TrendingSearchQueries(SharedPrefs.getString(context, TRENDING_SEARCHES_KEY));
    }

    /**
     * The stored queries for the home page card, at most HOME_PAGE_CARD_SIZE, shown shuffled.
     */
    public static TrendingSearches getTrendingSearches(Context context) {
        TrendingSearchQueries queries = getStoredQueries(context);
        List<TrendingSearch> searches = new ArrayList<>();
        for (String query : queries.getQueries()) {
            // Stops after HOME_PAGE_CARD_SIZE items: with 25 stored queries, only the first 10 in
            // stored order go on the card.
            if (searches.size() >= HOME_PAGE_CARD_SIZE) {
                break;
            }
            // Card items get index -1, so their tracked events carry "-1" as the position, unlike
            // banner picks.
            searches.add(new TrendingSearch(query, queries.getSource(),
                    TrendingSearches.DisplayLocation.HOME_PAGE_CARD, -1));
        }
        return new TrendingSearches(searches, TrendingSearches.DisplayLocation.HOME_PAGE_CARD,
                queries.getSource(), true);
    }

    /**
     * One stored query picked at random for the banner, or empty when none is stored.
     */
    public static Optional<TrendingSearch> getTrendingSearchForBanner(Context context) {
        TrendingSearchQueries queries = getStoredQueries(context);
        // The empty check is what keeps nextInt from getting a zero bound, which would throw.
        if (queries.isEmpty()) {
            return Optional.empty();
        }
        List<String> list = queries.getQueries();
        // The index is the query's position in the stored list, for example 3 of 8, and is
        // reported with the banner's events.
        int index = random.nextInt(list.size());
        return Optional.of(new TrendingSearch(list.get(index), queries.getSource(),
                TrendingSearches.DisplayLocation.BANNER, index));
    }

    public static boolean shouldShowHomePageCard(Context context) {
        return !getStoredQueries(context).isEmpty();
    }

    /**
     * Counts a view or click with where it was shown, the query's source, the query and its
     * position.
     */
    public static void trackEvent(TrendingSearch trendingSearch, Event event, Context context) {
        // The event label comes first, so a card view is counted as "view", then the card's label,
        // and ends in "-1".
        ApiClient.count(context,
                COUNTER_KEY,
                event.getLabel(),
                trendingSearch.getDisplayLocation().getLabel(),
                trendingSearch.getSource(),
                trendingSearch.getQuery(),
                String.valueOf(trendingSearch.getIndex()));
    }
}
