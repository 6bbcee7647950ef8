/*
 * Sets up a browser tab's home page inside a ZenView. It shows a row of popular sites, up to four
 * favorites that skip any site already among the popular ones, a horizontal deals list, a saved
 * reward-video card, a one-time tutorial card and a content feed. setupViews runs each part once,
 * in order. Popular sites are read from the local database first, and the network is asked only
 * when that cache is empty or its first entry is over a day old. The helper also receives icon,
 * menu and deal clicks, and its editing flag decides whether tapping a favorite opens it.
 */
package co.miravio.helpers;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.adapters.DealsOfTheDayAdapter;
import co.miravio.adapters.WebsiteAdapter;
import co.miravio.ads.AdController;
import co.miravio.ads.ZenAdLocation;
import co.miravio.api.popularsites.PopularSitesRequest;
import co.miravio.content.WittyFeedHelper;
import co.miravio.customviews.ZenView;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.fragments.TabInstance;
import co.miravio.managers.AdEventsManager;
import co.miravio.managers.BalanceManager;
import co.miravio.managers.RewardManager;
import co.miravio.models.DealOfTheDay;
import co.miravio.models.FavoriteWebsiteItem;
import co.miravio.models.WebsiteResource;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.IconsHelper;
import co.miravio.utilities.UrlUtils;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements the three listener interfaces so the website adapters, the deals adapter and the
 * favorites popup menu all call back into this one object.
 */
public class HomePageHelper implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, DealsOfTheDayAdapter.DealsOfTheDayOnClickListener {

    private static final String TAG = HomePageHelper.class.getSimpleName();

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, compared against the age of the first cached
     * popular site.
     */
    private static final long POPULAR_REFRESH_TIME = 24 * 60 * 60 * 1000;

    /**
     * Caps both how many popular sites are kept from a response and how many grid columns are
     * used.
     */
    public static final int POPULAR_SITES_SIZE = 5;
    private static final int MINIMUM_ICON_SIZE = 32;

    /**
     * Cleared and refilled in place by populateFavoriteWebsites rather than reassigned, so it
     * stays the same list object that setupFavoritesViews handed to favoritesAdapter.
     */
    private List<WebsiteResource> favoriteWebsiteResources = new ArrayList<>();
    /**
     * Replaced from the database or a network response, and read by getPopularWebsites to decide
     * which favorites to hide.
     */
    private List<WebsiteResource> popularWebsiteResources = new ArrayList<>();
    LinkCollectionDatabase db;

    private WebsiteAdapter favoritesAdapter;
    private WebsiteAdapter popularAdapter;

    private GridView popularWebsitesGrid;
    private GridView favoriteWebsitesGrid;

    private TabInstance tab;
    private FragmentActivity activity;

    private CardView boostedCard;

    private CardView popularCard;
    private CardView favoritesCard;

    private View favoritesMenu;
    private View favoritesDoneEditing;

    /**
     * Set by the menu's edit item and cleared by the done button; while true, websiteOnClick
     * ignores taps on favorites.
     */
    private boolean editingFavorites = false;
    private ZenView zenView;

    /**
     * Only stores references and opens the database; no views are looked up until setupViews.
     */
    public HomePageHelper(TabInstance tab, FragmentActivity activity, ZenView zenView) {
        this.tab = tab;
        this.activity = activity;
        db = LinkCollectionDatabase.getInstance(activity);

        this.zenView = zenView;

    }

    /**
     * Popular sites load before favorites, so the favorites can be filtered against whatever
     * popular list is in memory at that moment.
     */
    public void setupViews() {

        handlePopularWebsitesCard();
        handleFavoriteWebsitesCard();

        AdController.getInstance(activity).showInTabOnLoad(tab, ZenAdLocation.HOME_PAGE_AD);

        handleDealsOfTheDay();

        handleBoostedCard();

        handleContentCard(zenView);

        handleLuckyBrowserTutorial(zenView);


    }

    /**
     * The card shows only while the feature is enabled and the tutorial is not yet acknowledged;
     * pressing the button stores the acknowledgement, so later setups hide it.
     */
    private void handleLuckyBrowserTutorial(final ZenView view) {
        final View tutorialCardView = view.findViewById(R.id.widget_lucky_browser_tutorial_card);
        if (LuckyBrowserHelper.isLuckyBrowserEnabled(activity) && !LuckyBrowserHelper.hasAcknowledgedTutorial(activity)) {
            Button gotItButton = (Button) view.findViewById(R.id.widget_lucky_browser_tutorial_button);
            gotItButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LuckyBrowserHelper.setAcknowledgedTutorial(activity, true);
                    tutorialCardView.setVisibility(View.GONE);
                }
            });
            tutorialCardView.setVisibility(View.VISIBLE);
        } else {
            tutorialCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Three cases: an empty cache sends a request and draws the grid when it answers; a fresh
     * cache draws and returns; a stale cache draws the cached sites, then sends a request without
     * redrawing. For example, a first entry stamped 25 hours ago gives elapsed 90,000,000 >
     * 86,400,000, so the cache is refreshed.
     */
    private void handlePopularWebsitesCard() {

        JanaApiClient janaApiClient = ApiClient.getInstance(activity);

        PopularSitesRequest request = new PopularSitesRequest(LocaleHelper.getCountry(activity),
                LocaleHelper.getLanguage());

        popularCard = (CardView) zenView.findViewById(R.id.popular_card);

        popularWebsiteResources = db.getPopularWebsites(activity);

        boolean redraw = false;

        if (popularWebsiteResources.size() == 0) {
            redraw = true;
            ApiClient.count(activity, R.string.k2_popular_sites,
                    R.string.k3_cache_empty);
        } else {
            populatePopularWebsitesCard();
            WebsiteResource firstPopularWebsite = popularWebsiteResources.get(0);
            // Only the first entry's timestamp is used as the age of the whole cached list.
            long elapsed = Clock.getInstance().getMillis() - firstPopularWebsite.getTimestamp();

            if (elapsed <= POPULAR_REFRESH_TIME) {
                ApiClient.count(activity, R.string.k2_popular_sites,
                        R.string.k3_cache_hit);
                return;
            } else {
                ApiClient.count(activity, R.string.k2_popular_sites,
                        R.string.k3_cache_refresh);
            }
        }

        ApiClient.count(activity, R.string.k2_popular_sites,
                R.string.k3_request);

        // A final copy of redraw so the anonymous callback can read it.
        final boolean grr = redraw;
        janaApiClient.sendWithErrorCallback(request, new JanaApiResponse.ResponseCallback() {


            @Override
            public void onResponse(JanaApiResponse response) {
                PopularSitesRequest.PopularSitesResponse popularSitesResponse =
                        (PopularSitesRequest.PopularSitesResponse) response;

                if (popularSitesResponse.isSuccessful()) {

                    ApiClient.count(activity, R.string.k2_popular_sites,
                            R.string.k3_request_success);

                    // Keeps at most the first five sites: a response of 8 gives subList(0, 5), and
                    // a response of 3 keeps all 3. They are written to the database even when
                    // redraw is false.
                    popularWebsiteResources = popularSitesResponse.getPopularSites();
                    int popularSitesSize = popularSitesResponse.getPopularSites().size();

                    popularWebsiteResources = popularSitesResponse.getPopularSites()
                            .subList(0, Math.min(POPULAR_SITES_SIZE, popularSitesSize));
                    db.replacePopularWebsites(popularWebsiteResources);
                }

                // Only the empty-cache case redraws; a stale-cache refresh shows the stored sites
                // on the next setup. On an unsuccessful response, the redraw runs with the
                // still-empty list.
                if (grr) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            populatePopularWebsitesCard();
                        }
                    });
                }
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                // Hides the popular card on failure, including the stale case where cached sites
                // were already drawn.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popularCard.setVisibility(View.GONE);
                        ApiClient.count(activity, R.string.k2_popular_sites,
                                R.string.k3_request_failure);
                    }
                });

            }
        });
    }

    private void populatePopularWebsitesCard() {
        // popularSize is the visible count, at most five, and also the column count, so every icon
        // sits in one row.
        int popularSize = Math.min(POPULAR_SITES_SIZE, popularWebsiteResources.size());

        // the last visible slot becomes a search shortcut
        if (popularSize > 0 && ExperimentHelper.useNewSearchBar(activity)) {
            // Overwrites the entry at index popularSize − 1 in the in-memory list, e.g. index 4
            // when five sites are shown. The database copy written earlier keeps the real site.
            WebsiteResource searchEngineResource = new WebsiteResource(activity.getString(R.string.search),
                    UrlUtils.getBaseSearchUrl(activity), R.drawable.popular_seach_icon,
                    Clock.getInstance().getMillis());
            popularWebsiteResources.set(popularSize - 1, searchEngineResource);
        }

        popularAdapter = new WebsiteAdapter("popular", activity, popularWebsiteResources,
                R.layout.homepage_icon, this);

        popularWebsitesGrid = (GridView) zenView.findViewById(R.id.homepage_popular_websites_grid);

        popularWebsitesGrid.setNumColumns(popularSize);
        popularWebsitesGrid.setAdapter(popularAdapter);

        if (popularAdapter.isEmpty()) {
            popularCard.setVisibility(View.GONE);
        } else {
            popularCard.setVisibility(View.VISIBLE);

            // Rebuilds the favorites so that any favorite now shown among the popular sites is
            // dropped.
            handleFavoriteWebsitesCard();
        }

    }

    private void handleFavoriteWebsitesCard() {
        favoritesCard = (CardView) zenView.findViewById(R.id.homepage_favorites_card);
        // The card is shown first; populateFavoriteWebsites hides it again if no favorite survives
        // filtering.
        favoritesCard.setVisibility(View.VISIBLE);

        setupFavoritesViews();
        populateFavoriteWebsites();
    }

    /**
     * The card appears only when a saved boosted reward exists and an ad is available. If a reward
     * is saved but the ad isn't ready, an ad load starts and the code falls through to the hidden
     * case.
     */
    private void handleBoostedCard() {

        boostedCard = (CardView) zenView.findViewById(R.id.homescreen_boosted_card);

        if (RewardManager.hasSavedBoosted(activity)) {
            if (RewardManager.isAdAvailable(activity)) {
                boostedCard.setVisibility(View.VISIBLE);

                TextView videoCountBadge = (TextView) boostedCard.findViewById(R.id.video_count_badge);


                // The badge shows how many rewards are left today, formatted with the English
                // locale.
                videoCountBadge.setText(String.format(Locale.ENGLISH, "%d",
                        BalanceManager.getRewardsLeftToday(activity)));

                // setOutlineProvider exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    videoCountBadge.setOutlineProvider(null);
                }

                Button playVideosButton = (Button) boostedCard.findViewById(R.id.play_button);

                playVideosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ApiClient.count(activity,
                                R.string.k2_boosted_watch_later, R.string.k3_homepage,
                                R.string.k4_cta_click);
                        AdEventsManager.getInstance().addEvent(activity, 2, 1, 1, 9);
                        RewardManager.showSavedBoostedReward(activity);
                    }
                });

                ApiClient.count(activity,
                        R.string.k2_boosted_watch_later, R.string.k3_homepage,
                        R.string.k4_shown);
                AdEventsManager.getInstance().addEvent(activity, 1, 1, 1, 9);
                // Returning here skips the "no display" count and the hiding below.
                return;
            } else {
                ApiClient.count(activity,
                        R.string.k2_boosted_watch_later, R.string.k3_homepage,
                        R.string.k4_ad_not_ready);
                RewardManager.loadAd(activity);
            }
        }

        ApiClient.count(activity,
                R.string.k2_boosted_watch_later, R.string.k3_homepage,
                R.string.k4_no_display);
        boostedCard.setVisibility(View.GONE);


    }

    /**
     * Runs on every handleFavoriteWebsitesCard call, so a new adapter is built over the same
     * favorites list each time. The done button's background is tinted blue with a multiply
     * filter.
     */
    private void setupFavoritesViews() {
        favoritesAdapter = new WebsiteAdapter("favorites", activity, favoriteWebsiteResources,
                R.layout.homepage_icon, this);
        favoriteWebsitesGrid = (GridView) zenView.findViewById(R.id.homepage_favorite_websites_gird);
        favoriteWebsitesGrid.setAdapter(favoritesAdapter);
        favoritesMenu = zenView.findViewById(R.id.homepage_favorites_menu);
        favoritesMenu.setOnClickListener(this);
        favoritesDoneEditing = zenView.findViewById(R.id.homepage_edit_favorites_done);
        favoritesDoneEditing.setOnClickListener(this);
        favoritesDoneEditing.getBackground().setColorFilter(activity.getResources().getColor(R.color.blue),
                PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Reads favorites in database order, skips removed ones and any whose name matches a popular
     * site, and stops at four. For example, A(removed), B(popular), C, D, E, F yields C, D, E, F,
     * breaking when the size reaches 4.
     */
    private void populateFavoriteWebsites() {
        favoriteWebsiteResources.clear();
        List<FavoriteWebsiteItem> favoriteWebsiteItems = db.getFavorites();

        HashSet<String> popularWebsiteSet = getPopularWebsites();

        for (FavoriteWebsiteItem f : favoriteWebsiteItems) {
            // The favorite's name is compared against names derived from the popular URLs by
            // UrlUtils.getWebsiteName.
            if (!f.isRemoved() && !popularWebsiteSet.contains(f.getName())) {
                int dimension = (int) activity.getResources().getDimension(R.dimen.home_page_icon_image_size);
                Bitmap b = IconsHelper.getBitmap(f.getName(), f.getUrl(), activity,
                        dimension, dimension, MINIMUM_ICON_SIZE);
                // Favorites get timestamp 0, since only popular entries use timestamps for cache
                // age.
                favoriteWebsiteResources.add(new WebsiteResource(f.getName(), f.getTitle(), f.getUrl(), b, 0));
                if (favoriteWebsiteResources.size() >= 4) {
                    break;
                }
            }
        }

        if (favoriteWebsiteResources.size() == 0) {
            favoritesCard.setVisibility(View.GONE);
        } else {
            favoritesCard.setVisibility(View.VISIBLE);
        }

        if (favoritesAdapter != null) {
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The tag is the name string given to each WebsiteAdapter. In edit mode, favorite taps do
     * nothing while popular taps still open the site, and each open is counted with the tag and
     * the site name.
     */
    public void websiteOnClick(View v, WebsiteResource websiteResource, String favorites) {
        if (!(favorites.equals("favorites") && editingFavorites)) {
            tab.onIconClicked(websiteResource.getWebsiteUrl());
            ApiClient.count(activity, "homepage", "click",
                    favorites, websiteResource.getWebsiteName());
        }
    }

    // listeners for menu in top corner and dismiss edit mode
    @Override
    public void onClick(View v) {
        // The corner menu opens a popup whose item clicks come back to onMenuItemClick.
        if (v.getId() == R.id.homepage_favorites_menu) {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            MenuInflater menuInflater = popupMenu.getMenuInflater();
            menuInflater.inflate(R.menu.favorite_websites_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        } else if (v.getId() == R.id.homepage_edit_favorites_done) {
            // Leaving edit mode notifies the adapter so its items redraw.
            editingFavorites = false;
            favoritesDoneEditing.setVisibility(View.GONE);
            favoritesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Only the edit item is handled; other items return false and are not consumed.
        switch (item.getItemId()) {
            case R.id.favorite_websites_edit:
                editingFavorites = true;
                favoritesDoneEditing.setVisibility(View.VISIBLE);
                favoriteWebsitesGrid.getAdapter();
                favoritesAdapter.notifyDataSetChanged();
                return true;
        }
        return false;
    }

    /**
     * Deletes the favorite by name, then rebuilds the list, so a favorite that was beyond the
     * four-item limit can move into the freed slot.
     */
    public void websiteEditFavoritesOnClick(WebsiteResource websiteResource) {
        db.removeFromFavorites(websiteResource.getWebsiteName());
        populateFavoriteWebsites();
        favoritesAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a set of site names from the URLs of the current popular list, including the search
     * shortcut if populatePopularWebsitesCard replaced a slot.
     */
    private HashSet<String> getPopularWebsites() {
        HashSet<String> popularWebsiteSet = new HashSet<>();
        for (WebsiteResource w : popularWebsiteResources) {
            popularWebsiteSet.add(UrlUtils.getWebsiteName(w.getWebsiteUrl()));
        }
        return popularWebsiteSet;
    }

    public boolean isEditingFavorites() {
        return editingFavorites;
    }


    /**
     * With no valid deals, the container's visibility is left as it is. Otherwise the deals go
     * into a horizontal list with nested scrolling turned off.
     */
    public void handleDealsOfTheDay() {

        ArrayList<DealOfTheDay> dealsOfTheDay = DealsHelper.getValidDealsOfTheDay(activity);
        if (dealsOfTheDay.size() > 0) {
            zenView.findViewById(R.id.deals_of_the_day_container).setVisibility(View.VISIBLE);

            DealsOfTheDayAdapter adapter = new DealsOfTheDayAdapter(activity, dealsOfTheDay, this);
            RecyclerView dealsRecyclerView = (RecyclerView) zenView.findViewById(R.id.deals_of_the_day);
            dealsRecyclerView.setLayoutManager(
                    new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            dealsRecyclerView.setNestedScrollingEnabled(false);
            dealsRecyclerView.setAdapter(adapter);
        }
    }


    @Override
    public void onDealsOfTheDayClick(DealOfTheDay dealOfTheDay) {
        // Opens the deal in the home page's own view, then counts the click by deal category.
        zenView.loadUrl(dealOfTheDay.getDealUrl());

        String dealCategory = DealsHelper.getDealCategory(dealOfTheDay);
        ApiClient.count(activity, activity.getString(R.string.k2_deals_of_the_day),
                activity.getString(R.string.k3_click), dealCategory);

        AdEventsManager.getInstance().addEvent(activity, 2, 5, 2, 2);
    }

    /**
     * Uses the view passed in rather than the field; setupViews passes the field.
     */
    public void handleContentCard(ZenView zenView) {
        new WittyFeedHelper(activity, zenView).initHomescreenContent();
    }


}
