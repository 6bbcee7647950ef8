/*
 * Shows up to five popular websites as a single row of icons on the home page, backed by a list
 * cached in LinkCollectionDatabase. initialize uses the cache when its first entry is at most a
 * day old. When the cache is older, it refreshes on a new thread; when the cache is empty, it
 * blocks on a network request. Each refresh asks the API for sites for the device's country and
 * language, keeps the first five and replaces the cached list. getView builds the grid and may
 * swap the last slot for a search entry, and clicks are counted and passed to the listener through
 * weak references.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import co.miravio.R;
import co.miravio.adapters.WebsiteAdapter;
import co.miravio.api.popularsites.PopularSitesRequest;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.helpers.LocaleHelper;
import co.miravio.models.WebsiteResource;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;
import co.miravio.utilities.UrlUtils;

import app.logging.Logger;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

import java.lang.ref.WeakReference;
import java.util.List;

public class PopularWebsitesHomePageCard extends BaseHomePageCard {
    /**
     * Also used by FavouriteWebsitesHomePageCard, which caps its own list at one fewer entry than
     * this.
     */
    public static final int POPULAR_SITES_SIZE = 5;
    /**
     * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000.
     */
    private static final long POPULAR_REFRESH_TIME = 1000 * 60 * 60 * 24; // 1 day.
    private static final String TAG = PopularWebsitesHomePageCard.class.getSimpleName();

    /**
     * Set by initialize. It is null when the cache was empty and the blocking refresh failed, and
     * getView treats that as no card.
     */
    private List<WebsiteResource> popularWebsiteResources;

    public PopularWebsitesHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(Context context) {
        if (popularWebsiteResources == null || popularWebsiteResources.size() == 0) {
            return Optional.empty();
        }

        CardView card = (CardView) LayoutInflater.from(context).inflate(R.layout.homepage_card_popular_sites, null);
        populatePopularWebsitesCard(context, card, popularWebsiteResources);
        return Optional.of(card);
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        LinkCollectionDatabase database = LinkCollectionDatabase.getInstance(context);
        popularWebsiteResources = database.getPopularWebsites(context);

        if (popularWebsiteResources.size() != 0) {
            WebsiteResource firstResource = popularWebsiteResources.get(0);
            Clock clock = Clock.getInstance();
            // Check if time has expired
            if (clock.getMillis() - firstResource.getTimestamp() <= POPULAR_REFRESH_TIME) {
                ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_cache_hit);
            } else {
                ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_cache_refresh);
                // Refresh Sites in background.
                refreshPopularSitesAsync(context, null);
            }
        } else {
            ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_cache_empty);
            // Here initialize waits on the network request and keeps only what it returns, which
            // is null on any failure.
            popularWebsiteResources = refreshPopularSitesBlocking(context, null);
        }
    }

    /**
     * Runs the blocking refresh on a new thread and drops its result. The new list reaches a card
     * only through the database on a later initialize, or through the listener when one is given.
     */
    private void refreshPopularSitesAsync(final Context context, final PopularWebsitesRefreshedListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                refreshPopularSitesBlocking(context, listener);
            }
        }).start();
    }

    private List<WebsiteResource> refreshPopularSitesBlocking(Context context,
                                                              PopularWebsitesRefreshedListener listener) {
        ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_request);
        JanaApiClient c = ApiClient.getInstance(context);
        // With no API client there is no request and the result is null; only the request attempt
        // has been counted.
        if (c == null) {
            return null;
        }

        PopularSitesRequest.PopularSitesResponse popularSitesResponse = c.execute(new PopularSitesRequest(
                LocaleHelper.getCountry(context),
                LocaleHelper.getLanguage()
        )).getResponse();

        if (!popularSitesResponse.isSuccessful()) {
            Logger.error(TAG, "Failed to update popular websites database");
            ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_request_failure);
            return null;
        }

        ApiClient.count(context, R.string.k2_popular_sites, R.string.k3_request_success);
        List<WebsiteResource> popularResources = popularSitesResponse.getPopularSites();
        List<WebsiteResource> popularSites =
                popularResources.subList(0, Math.min(POPULAR_SITES_SIZE, popularResources.size()));
        // The trimmed list replaces the cached popular websites before the listener, if any, is
        // told.
        LinkCollectionDatabase.getInstance(context).replacePopularWebsites(popularSites);

        if (listener != null) {
            listener.onSitesRefreshed(popularSites);
        }
        return popularSites;
    }

    private void populatePopularWebsitesCard(Context context, CardView card, List<WebsiteResource> popularWebsites) {
        GridView popularGrid = (GridView) card.findViewById(R.id.homepage_card_popular_sites_grid);
        // For example, 3 cached sites give 3 columns, and more than 5 give 5.
        int numPopularSites = Math.min(POPULAR_SITES_SIZE, popularWebsites.size());
        if ((numPopularSites > 0) && (ExperimentHelper.useNewSearchBar(context))) {
            WebsiteResource search = new WebsiteResource(
                    context.getString(R.string.search), // Site Name,
                    UrlUtils.getBaseSearchUrl(context), // Site Url,
                    R.drawable.popular_seach_icon, // Site Icon
                    true, // isSearch flag
                    Clock.getInstance().getMillis() // Timestamp
            );
            // Overwrites the last shown slot in the list that was passed in, so the card's stored
            // list now holds the search entry. With 5 sites, the fifth site is replaced and not
            // shown.
            popularWebsites.set(numPopularSites - 1, search);
        }

        WebsiteAdapter.WebsiteAdapterCallbacks popularWebsiteOnClickHandler = new PopularWebsiteOnClickHandler(context, getListener());
        WebsiteAdapter popularAdapter = new WebsiteAdapter("popular", context, popularWebsites, R.layout.homepage_icon, popularWebsiteOnClickHandler);
        // One column per site puts all icons in a single row.
        popularGrid.setNumColumns(numPopularSites);
        popularGrid.setAdapter(popularAdapter);
    }

    @Override
    public boolean shouldShow(Context context) {
        return true;
    }

    @Override
    public int getPriority() {
        return HomePageCardType.POPULAR_WEBSITES.ordinal();
    }

    /**
     * Holds the context and listener weakly, so the adapter that keeps this handler does not keep
     * them alive. A cleared reference only skips the counting or the page load.
     */
    static final class PopularWebsiteOnClickHandler implements WebsiteAdapter.WebsiteAdapterCallbacks {
        WeakReference<Context> contextWeakReference;
        WeakReference<HomePageCardLoadedListener> loadedListenerWeakReference;

        PopularWebsiteOnClickHandler(Context c, HomePageCardLoadedListener listener) {
            contextWeakReference = new WeakReference<>(c);
            loadedListenerWeakReference = new WeakReference<>(listener);
        }

        @Override
        public void onWebsiteClicked(WebsiteResource websiteResource) {
            Context c = contextWeakReference.get();
            if (c != null) {
                // Counts every click with the site name, and a click on the search entry is
                // counted a second time under the search icon key.
                ApiClient.count(c,
                        c.getString(R.string.k2_homepage),
                        c.getString(R.string.k3_click),
                        "popular", websiteResource.getWebsiteName());
                if (websiteResource.isSearch()) {
                    ApiClient.count(c, R.string.k2_homepage_search_icon, R.string.k3_click);
                }
            }

            HomePageCardLoadedListener listener = loadedListenerWeakReference.get();
            if (listener != null) {
                listener.loadUrl(websiteResource.getWebsiteUrl());
            }
        }

        @Override
        public void onWebsiteDeleted(WebsiteResource website) {

        }
    }

    /**
     * Called with the trimmed list after a successful refresh, but both refresh calls in this
     * class pass null for it.
     */
    interface PopularWebsitesRefreshedListener {
        void onSitesRefreshed(List<WebsiteResource> popularWebsites);
    }
}
