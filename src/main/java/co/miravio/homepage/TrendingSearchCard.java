/*
 * Builds a home page card of trending search queries laid out in a FlowLayout. initialize loads
 * the searches through TrendingSearchHelper, and getView turns each one into a clickable item,
 * returning empty when none are loaded. Each item gets a click listener that records the item's
 * current position and runs its query through the host activity's SearchActions. It also gets a
 * show listener that logs a view event when the FlowLayout reports the item shown. Both listeners
 * hold the context, and the click listener also holds the activity, only through weak references.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.customviews.FlowLayout;
import co.miravio.customviews.FlowLayoutItem;
import co.miravio.helpers.AppBarHelper.SearchActions;
import co.miravio.helpers.TrendingSearchHelper;
import co.miravio.models.search.TrendingSearch;
import co.miravio.models.search.TrendingSearches;
import java.util.Optional;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TrendingSearchCard extends BaseHomePageCard {

    /**
     * Null until initialize runs, so getView must come after initialize to produce a card.
     */
    private TrendingSearches trendingSearches;
    /**
     * Stays null when the hosting activity does not implement SearchActions, and item clicks then
     * do nothing.
     */
    private SearchActions searchActions = null;

    public TrendingSearchCard(HomePageCardLoadedListener listener) {
        super(listener);
        // The listener and its activity must be non-null here, since the constructor dereferences
        // both.
        final FragmentActivity activity = listener.getActivity();
        if (SearchActions.class.isAssignableFrom(activity.getClass())) {
            searchActions = (SearchActions) activity;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(Context context) {
        Optional<? extends View> viewOptional;
        if (trendingSearches == null || trendingSearches.getSearchList().isEmpty()) {
            viewOptional = Optional.empty();
        } else {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View trendingSearchesCard
                    = mInflater.inflate(R.layout.homepage_card_trending_searches, null);
            FlowLayout trendingSearchesFlowLayout
                    = (FlowLayout) trendingSearchesCard.findViewById(R.id.trending_searches);
            // Shuffling is decided by the loaded data, so the displayed order can differ from the
            // list order.
            trendingSearchesFlowLayout.setShuffleContent(trendingSearches.isShuffled());

            List<FlowLayoutItem> trendingSearchesViewList = new ArrayList<>();
            for (TrendingSearch trendingSearch : trendingSearches.getSearchList()) {
                FlowLayoutItem trendingSearchesItemView
                        = (FlowLayoutItem) mInflater.inflate(R.layout.trending_search_card_item, null);
                ((TextView) trendingSearchesItemView.findViewById(R.id.query_text)).setText(trendingSearch.getQuery());
                // Each item gets its own listener objects bound to its TrendingSearch; they all
                // share searchActions, which may be null.
                TrendingSearchItemViewOnClickListener onClickListener = new TrendingSearchItemViewOnClickListener(context, trendingSearch, searchActions);
                TrendingSearchItemViewOnShowListener onShowListener = new TrendingSearchItemViewOnShowListener(context, trendingSearch);

                trendingSearchesItemView.setOnClickListener(onClickListener);
                trendingSearchesItemView.addOnShowListener(onShowListener);
                trendingSearchesViewList.add(trendingSearchesItemView);
            }
            // Items are handed over as one batch rather than added one by one, so the FlowLayout
            // decides their arrangement and when each is shown.
            trendingSearchesFlowLayout.setChildViews(trendingSearchesViewList);
            trendingSearchesCard.setTag(R.id.tag_homepage_card_priority, getPriority());
            viewOptional = Optional.of(trendingSearchesCard);
        }
        return viewOptional;
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        trendingSearches = TrendingSearchHelper.getTrendingSearches(context);
    }

    @Override
    public boolean shouldShow(Context context) {
        return TrendingSearchHelper.shouldShowHomePageCard(context);
    }

    @Override
    public int getPriority() {
        return HomePageCardType.TRENDING_SEARCH.ordinal();
    }

    static final class TrendingSearchItemViewOnClickListener implements View.OnClickListener {

        WeakReference<Context> contextWeakReference;
        /**
         * With weak references, a click that arrives after the activity is collected is ignored
         * rather than acting on a dead activity.
         */
        WeakReference<SearchActions> searchActionsWeakReference;
        TrendingSearch trendingSearch;

        TrendingSearchItemViewOnClickListener(Context context, TrendingSearch trendingSearch, SearchActions searchActions) {
            contextWeakReference = new WeakReference<>(context);
            searchActionsWeakReference = new WeakReference<>(searchActions);
            this.trendingSearch = trendingSearch;
        }

        @Override
        public void onClick(View view) {
            final Context context = contextWeakReference.get();
            final SearchActions searchActions = searchActionsWeakReference.get();
            // If any piece is missing, the click does nothing: no search runs and nothing is
            // tracked.
            if (context == null || trendingSearch == null || searchActions == null) {
                return;
            }

            // set the index of trending search view based on its index in parent
            final ViewParent parent = view.getParent();
            // The index is the on-screen position, not the position in the loaded list. With
            // shuffling on, a query at list position 0 that lands third in the layout is tracked
            // with index 2.
            if (parent != null && ViewGroup.class.isAssignableFrom(parent.getClass())) {
                final int index = ((ViewGroup) parent).indexOfChild(view);
                trendingSearch.setIndex(index);
            }

            // The click event tracked after the search carries the index set above.
            searchActions.searchAndShow(trendingSearch.getQuery(), false);
            // log the click event
            TrendingSearchHelper.trackEvent(trendingSearch, TrendingSearchHelper.Event.CLICK, context);
        }
    }

    static final class TrendingSearchItemViewOnShowListener implements FlowLayoutItem.OnShowListener {

        WeakReference<Context> contextWeakReference;
        TrendingSearch trendingSearch;

        TrendingSearchItemViewOnShowListener(Context context, TrendingSearch trendingSearch) {
            contextWeakReference = new WeakReference<>(context);
            this.trendingSearch = trendingSearch;
        }

        @Override
        public void onShow() {
            // Only the context is weakly held; the TrendingSearch stays referenced for as long as
            // the listener does.
            final Context context = contextWeakReference.get();
            if (context == null || trendingSearch == null) {
                return;
            }

            TrendingSearchHelper.trackEvent(trendingSearch, TrendingSearchHelper.Event.VIEW, context);
        }
    }
}
