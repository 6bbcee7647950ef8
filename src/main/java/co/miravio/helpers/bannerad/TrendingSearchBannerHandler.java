/*
 * Shows a trending search query as a banner instead of an ad. initialize fetches one query, and
 * getView inflates the banner layout with that query and records a VIEW event. A click records a
 * CLICK event and runs the search in the activity. It then fetches another query on a background
 * thread and writes it into the banner's text view on the UI thread. The shared
 * trendingSearchOption field decides canShow, getView and click handling.
 */
package co.miravio.helpers.bannerad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.activities.BaseTabActivity;
import co.miravio.helpers.ThreadHelper;
import co.miravio.helpers.TrendingSearchHelper;
import co.miravio.models.search.TrendingSearch;
import java.util.Optional;

import java.lang.ref.WeakReference;

/**
 * Banner helper that shows a trending search query
 */
public class TrendingSearchBannerHandler extends
        BaseBannerHandler {
    /**
     * Replaced on each click by updateSuggestedSearchAsync. When the replacement is empty, canShow
     * turns false and later clicks do nothing.
     */
    private Optional<TrendingSearch> trendingSearchOption;

    public TrendingSearchBannerHandler(
            WeakReference<BaseTabActivity> activityReference,
            int placement) {
        super(activityReference, placement);
        trendingSearchOption = Optional.empty();
    }

    /**
     * The view passed in is used as the root for finding the query text view, so it has to be the
     * banner or a view that contains it.
     */
    @Override
    public void onClick(final View v) {
        Optional<BaseTabActivity> activityOption = getActivity();
        if (activityOption.isPresent() && trendingSearchOption.isPresent()) {
            TrendingSearch trendingSearch = trendingSearchOption.get();
            BaseTabActivity activity = activityOption.get();

            TrendingSearchHelper.trackEvent(trendingSearch,
                    TrendingSearchHelper.Event.CLICK,
                    activity);

            // The search runs before the replacement query is fetched, so the query the user
            // tapped is the one searched.
            activity.searchAndShow(trendingSearch.getQuery(), false);

            // Update the search query banner with another query
            ThreadHelper.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    updateSuggestedSearchAsync(v);
                }
            });
        }
    }

    /**
     * Runs on a background thread. The fetch happens there, and only the text change moves to the
     * UI thread.
     */
    private void updateSuggestedSearchAsync(final View target) {
        Context context = target.getContext();
        if (context == null) {
            return;
        }

        this.trendingSearchOption = TrendingSearchHelper.getTrendingSearchForBanner(context);
        // When no new query comes back, the banner keeps showing the old text while the field is
        // now empty.
        if (trendingSearchOption.isPresent()) {
            ThreadHelper.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    TextView bannerQueryTextView =
                            (TextView) target.findViewById(R.id.trending_search_banner_query);
                    // The field is checked again because it can change between posting this
                    // runnable and running it. findViewById returns null when the view does not
                    // contain the query text view.
                    if (bannerQueryTextView != null &&
                            trendingSearchOption.isPresent()) {
                        bannerQueryTextView.setText(
                                trendingSearchOption.get().getQuery()
                        );
                    }
                }
            });
        }
    }

    @Override
    public void initialize() {
        Optional<BaseTabActivity> activityOption = getActivity();
        if (activityOption.isPresent()) {
            // The lookup runs on whatever thread calls initialize. Its result alone decides
            // whether canShow returns true.
            this.trendingSearchOption = TrendingSearchHelper
                    .getTrendingSearchForBanner(activityOption.get());
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<View> getView() {
        Optional<BaseTabActivity> activityOption = getActivity();
        if (!activityOption.isPresent() || !trendingSearchOption.isPresent()) {
            return Optional.empty();
        }

        // The layout is inflated with no parent, so it gets no layout params here; the caller
        // supplies them when adding the view. This is why InflateParams is suppressed.
        View trendingSearchBanner = LayoutInflater
                .from(activityOption.get())
                .inflate(R.layout.trending_search_banner, null);
        final TextView bannerQueryTextView = (TextView) trendingSearchBanner
                .findViewById(R.id.trending_search_banner_query);
        bannerQueryTextView.setText(trendingSearchOption.get().getQuery());

        // Every call inflates a fresh view and records another VIEW event, so each call counts as
        // one view.
        TrendingSearchHelper.trackEvent(trendingSearchOption.get(),
                TrendingSearchHelper.Event.VIEW,
                activityOption.get());
        return Optional.of(trendingSearchBanner);
    }

    @Override
    public boolean canShow() {
        return trendingSearchOption.isPresent();
    }
}
