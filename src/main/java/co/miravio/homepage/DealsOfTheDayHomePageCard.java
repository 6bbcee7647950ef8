/*
 * Builds a home page card with a sideways-scrolling row of deals of the day, taken from the valid
 * deals that DealsHelper has stored. loadViewAsync takes one of two paths. If a refresh is due, it
 * asks DealsHelper to fetch deals and passes this card as the refresh listener. Otherwise it loads
 * the stored deals on a background thread. Both paths then build the view on the UI thread and
 * hand it to notifyCardLoaded. The dealOfTheDayList field is shared between initialize, which
 * fills it, and getView, which reads it, so initialize must run first or there is no card.
 */
package co.miravio.homepage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import co.miravio.R;
import co.miravio.adapters.DealsOfTheDayAdapter;
import co.miravio.helpers.DealsHelper;
import co.miravio.managers.AdEventsManager;
import co.miravio.models.DealOfTheDay;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;

import java.util.List;

public class DealsOfTheDayHomePageCard extends BaseHomePageCard
        implements DealsOfTheDayAdapter.DealsOfTheDayOnClickListener, DealsHelper.DealsOfTheDayRefreshedListener {

    /**
     * Null until initialize runs, and getView treats null as having nothing to show.
     */
    private List<DealOfTheDay> dealOfTheDayList;

    public DealsOfTheDayHomePageCard(HomePageCardLoadedListener listener) {
        super(listener);
    }

    @SuppressLint("InflateParams")
    @Override
    public Optional<? extends View> getView(Context context) {
        // Returning empty for a null or empty list means neither load path calls notifyCardLoaded
        // for a card without deals.
        if (dealOfTheDayList == null || dealOfTheDayList.size() == 0) {
            return Optional.empty();
        }

        View card = LayoutInflater.from(context).inflate(R.layout.homepage_card_deals_of_the_day, null);
        card.setVisibility(View.VISIBLE);
        DealsOfTheDayAdapter adapter = new DealsOfTheDayAdapter(context, dealOfTheDayList, this);

        RecyclerView dealsRecyclerView =
                (RecyclerView) card.findViewById(R.id.deals_of_the_day);
        // Horizontal and not reversed, so deals scroll sideways in list order. Nested scrolling is
        // turned off for this row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        dealsRecyclerView.setLayoutManager(layoutManager);
        dealsRecyclerView.setNestedScrollingEnabled(false);

        dealsRecyclerView.setAdapter(adapter);
        // Stores the priority, the position of DEALS_OF_THE_DAY in HomePageCardType, on the view
        // itself under the priority tag.
        card.setTag(R.id.tag_homepage_card_priority, getPriority());
        return Optional.of(card);
    }

    @Override
    public boolean canInitializeInForeground() {
        return false;
    }

    @Override
    public void initialize(Context context) {
        dealOfTheDayList = DealsHelper.getValidDealsOfTheDay(context);
    }

    @Override
    public boolean shouldShow(Context context) {
        return ExperimentHelper.isDealsEnabled(context);
    }

    @Override
    public int getPriority() {
        return HomePageCardType.DEALS_OF_THE_DAY.ordinal();
    }

    @Override
    public void loadViewAsync(final Context context) {
        if (!shouldShow(context)) {
            return;
        }

        // When a refresh is due nothing is loaded here, and the card appears only once DealsHelper
        // calls onDealsOfTheDayRefreshed.
        if (DealsHelper.shouldRefreshDealsOfTheDay(context)) {
            DealsHelper.requestDealsOfTheDay(context, Optional.of(this));
        } else {
            // Only the application context is carried into the background work and the later view
            // building.
            final Context appContext = context.getApplicationContext();
            runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    // initialize reads the stored deals off the UI thread, and the view is then
                    // inflated back on the UI thread.
                    initialize(appContext);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Optional<? extends View> view = getView(appContext);
                            if (view.isPresent()) {
                                notifyCardLoaded(view.get());
                            }
                        }
                    });
                }
            });
        }
    }


    @Override
    public void onDealsOfTheDayClick(Context context, DealOfTheDay dealOfTheDay) {
        // Without a listener the click does nothing at all, including the counting below.
        HomePageCardLoadedListener listener = getListener();
        if (listener != null) {
            listener.loadUrl(dealOfTheDay.getDealUrl());

            String dealCategory = DealsHelper.getDealCategory(dealOfTheDay);
            // Counts the click under the deals key with the click key, and uses the deal's
            // category as the last field.
            ApiClient.count(context,
                    new String[]{
                            context.getString(R.string.k2_deals_of_the_day),
                            context.getString(R.string.k3_click),
                            dealCategory
                    });
            AdEventsManager.getInstance().addEvent(context, 2, 5, 2, 2);
        }
    }

    @Override
    public void onDealsOfTheDayRefreshed() {
        HomePageCardLoadedListener listener = getListener();
        if (listener == null) {
            return;
        }

        // The card is skipped quietly when either the listener or its activity is gone. initialize
        // runs on whatever thread DealsHelper calls back on, and only the view building is posted
        // to the UI thread.
        Context activity = listener.getActivity();
        if (activity == null) {
            return;
        }

        final Context appContext = activity.getApplicationContext();
        initialize(appContext);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Optional<? extends View> view = getView(appContext);
                if (view.isPresent()) {
                    notifyCardLoaded(view.get());
                }
            }
        });
    }
}
