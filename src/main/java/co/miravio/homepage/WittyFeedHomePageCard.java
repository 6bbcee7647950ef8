/*
 * Builds a home page card that shows cached feed content items in a non-scrolling list of up to
 * three entries, with a show-more link that appends up to three more. loadViewAsync either
 * requests fresh content, which later arrives through onContentRefreshed, or, when the cache was
 * refreshed recently, runs initialize via runOnBgThread and builds the view via runOnUiThread. On
 * both paths, initialize loads and filters cached items into wittyFeedItems. getView then copies
 * the first batch into displayItems, the list the adapter reads, and the result goes to
 * notifyCardLoaded. Clicks and views on items are counted and reported through the inner
 * ContentClickListener.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.adapters.HomeScreenContentAdapter;
import co.miravio.content.WittyFeedHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.content.ContentItem;
import co.miravio.models.content.WittyFeedContentItem;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

public class WittyFeedHomePageCard extends BaseHomePageCard implements WittyFeedHelper.WittyFeedContentRefreshedListener {

    private static final String TAG = WittyFeedHomePageCard.class.getSimpleName();

    /**
     * Replaced on every getView, so showMoreHomescreenContent notifies whichever adapter was built
     * last.
     */
    private HomeScreenContentAdapter contentAdapter;
    /**
     * Null until initialize runs. Holds the full filtered list, of which at most the first six
     * items reach the screen through this class.
     */
    private List<WittyFeedContentItem> wittyFeedItems;
    /**
     * Final and shared with the adapter, so it is changed in place under its own lock rather than
     * replaced.
     */
    private final List<WittyFeedContentItem> displayItems = new ArrayList<>();

    public WittyFeedHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(final Context context) {
        Optional<? extends View> viewOptional;
        // An empty result is counted as a no-display event before returning empty.
        if (wittyFeedItems == null || wittyFeedItems.size() == 0) {
            ApiClient.count(context, new int[]{R.string.k2_homescreen_content, R.string.k3_wittyfeed, R.string.k4_no_display});
            viewOptional = Optional.empty();
        } else {
            LayoutInflater mInflater = LayoutInflater.from(context);
            CardView wittyFeedCards
                    = (CardView) mInflater.inflate(R.layout.homepage_card_wittyfeed, null);

            RecyclerView contentList = (RecyclerView) wittyFeedCards.findViewById(R.id.homescreen_content_list);
            // With vertical scrolling disabled here and nested scrolling off below, the list
            // itself never scrolls vertically.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            contentList.setLayoutManager(layoutManager);
            contentList.setNestedScrollingEnabled(false);

            final TextView showMoreTextView
                    = (TextView) wittyFeedCards.findViewById(R.id.homescreen_content_show_more);
            showMoreTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads wittyFeedItems at click time, so it uses whatever list the latest
                    // initialize loaded. The link is then hidden so a second click cannot append
                    // the same items again.
                    showMoreHomescreenContent(context, wittyFeedItems);
                    showMoreTextView.setVisibility(View.GONE);
                }
            });
            // For example, five items give an initial batch of three, and two items give a batch
            // of two with no show-more link.
            int initialItemCount = Math.min(3, wittyFeedItems.size());
            synchronized (displayItems) {
                // Each getView call clears displayItems before adding. Building the view again,
                // for example after onContentRefreshed, replaces the batch in the same
                // list.
                displayItems.clear();
                displayItems.addAll(wittyFeedItems.subList(0, initialItemCount));
            }
            // The link is made visible only when a fourth item exists for the show-more step.
            if (wittyFeedItems.size() > 3) {
                showMoreTextView.setVisibility(View.VISIBLE);
            }
            ContentClickListener contentItemClickListener = new ContentClickListener(context);
            contentAdapter = new HomeScreenContentAdapter(context, displayItems, contentItemClickListener);
            contentList.setAdapter(contentAdapter);
            wittyFeedCards.setTag(R.id.tag_homepage_card_priority, getPriority());
            viewOptional = Optional.of(wittyFeedCards);
        }
        return viewOptional;
    }

    private void showMoreHomescreenContent(Context context, List<WittyFeedContentItem> contentItems) {
        // Nothing is appended unless there are more than three items and an adapter exists. The
        // insert position of 3 assumes displayItems still holds the initial three. For eight
        // items, toIndex is six, so positions 3, 4 and 5 are added as three insertions starting at
        // 3. For five items, toIndex is five and two are inserted.
        if (contentItems != null && contentItems.size() > 3 && contentAdapter != null) {
            int toIndex = Math.min(6, contentItems.size());
            synchronized (displayItems) {
                displayItems.addAll(contentItems.subList(3, toIndex));
            }
            // Only notify for newly added items
            contentAdapter.notifyItemRangeInserted(3, toIndex - 3);
        }
        // The show-more click is counted even when the guard above added nothing.
        ApiClient.count(context, new int[]{R.string.k2_homescreen_content, R.string.k3_wittyfeed, R.string.k4_show_more_click});
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void loadViewAsync(final Context context) {
        final Context appContext = context.getApplicationContext();
        // check if we should fetch data from wittyfeed servers
        // if we have a recently fetched cache, no need to fetch again
        if (!WittyFeedHelper.refreshedCacheRecently(context)) {
            // This card is passed as the refresh listener, so on this path the view is built later
            // in onContentRefreshed instead of here.
            WittyFeedHelper.requestContent(context, Optional.of(this));
        }
        // if we do have a refreshedCache, use it
        else {
            runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    // Reading and filtering the cache happen in the background runnable; only view
                    // building is posted back.
                    initialize(appContext);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Optional<? extends View> viewOptional
                                    = getView(appContext);
                            if (viewOptional.isPresent()) {
                                // An empty view means the listener is not notified at all.
                                notifyCardLoaded(viewOptional.get());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void initialize(Context context) {
        // Replaces the list on each call, and getView sees the new list only when it runs
        // afterwards.
        wittyFeedItems
                = WittyFeedHelper.getFilteredItems(context, WittyFeedHelper.getCachedData(context));
    }

    @Override
    public boolean shouldShow(Context context) {
        return WittyFeedHelper.isInExperiment(context);
    }

    @Override
    public int getPriority() {
        return HomePageCardType.WITTYFEED_CONTENT.ordinal();
    }

    @Override
    public void onContentRefreshed() {
        // Returns without rebuilding when the listener or its activity is gone. initialize runs on
        // whichever thread delivered the refresh, while getView is posted through runOnUiThread.
        HomePageCardLoadedListener listener = getListener();
        if (listener == null) {
            return;
        }
        Context activity = listener.getActivity();
        if (activity == null) {
            return;
        }
        final Context appContext = activity.getApplicationContext();
        // Display new content
        initialize(appContext);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Optional<? extends View> viewOptional
                        = getView(appContext);
                if (viewOptional.isPresent()) {
                    notifyCardLoaded(viewOptional.get());
                }
            }
        });
    }

    /**
     * An inner, non-static class, so it can reach the card's getListener when an event arrives.
     */
    private class ContentClickListener implements HomeScreenContentAdapter.HomeScreenContentItemOnClickListener {

        private Context context;

        ContentClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onHomeScreenContentItemClick(ContentItem contentItem) {
            WittyFeedContentItem wittyFeedContentItem
                    = WittyFeedHelper.castToWittyFeedContentItem(contentItem);
            // Items that do not convert to a WittyFeedContentItem are ignored and not counted.
            if (wittyFeedContentItem != null) {
                HomePageCardLoadedListener listener = getListener();
                if (listener == null) {
                    return;
                }
                // Load the url
                listener.loadUrl(wittyFeedContentItem.getContentUrl());
                ApiClient.count(context, new String[]{context.getString(R.string.k2_homescreen_content),
                        context.getString(R.string.k3_wittyfeed), context.getString(R.string.k4_click),
                        wittyFeedContentItem.getContentCategory(), wittyFeedContentItem.getContentId()});
                AdEventsManager.getInstance().addEvent(context, 2, 7, 1, 6);
            }
        }

        @Override
        public void onHomeScreenContentItemView(ContentItem contentItem) {
            WittyFeedContentItem wittyFeedContentItem
                    = WittyFeedHelper.castToWittyFeedContentItem(contentItem);
            if (wittyFeedContentItem != null) {
                // Only experiment variant 1 records the item as seen, but every variant still
                // counts the view and adds the ad event.
                if (ExperimentHelper.getExperimentVariant(context,
                        "browser_wittyfeed_refresh_content_list")
                        == 1) {
                    // Mark this content as seen
                    WittyFeedHelper.addIDToSeenList(context, wittyFeedContentItem.getContentId());
                }
                ApiClient.count(context, new String[]{context.getString(R.string.k2_homescreen_content),
                        context.getString(R.string.k3_wittyfeed), context.getString(R.string.k4_view),
                        wittyFeedContentItem.getContentCategory(), wittyFeedContentItem.getContentId()});
                AdEventsManager.getInstance().addEvent(context, 1, 7, 1, 6);
            }
        }
    }
}
