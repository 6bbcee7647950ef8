/*
 * Shows one combined activity list of top-up records, user credits and airtime gifts read from
 * TransactionDao. It reloads on bus events for each of those kinds. When the view is created,
 * syncs of balance, credit history and gift history run if due, with a one-week interval, along
 * with an account sync. Pull-to-refresh starts a worker thread (RefreshHistoryRunnable →
 * refreshFromServer) that syncs everything and then posts ReloadHistoryRunnable to the main
 * thread. The refreshing flag keeps a second swipe from starting another worker while one is in
 * progress.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.TransactionHistoryAdapter;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.AirtimeGiftHelper;
import com.ralvonix.ewallet.sdk.helper.BalanceSyncHelper;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.CreditHistoryHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionHistoryFragment extends TaskFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Interval passed to the if-due sync helpers. 604800000 equals 7 × 24 × 60 × 60 × 1000
     * milliseconds, that is, one week.
     */
    private static final long ONE_WEEK = 604800000L;

    private RecyclerView historyRecycler;
    SwipeRefreshLayout swipeRefreshLayout;
    private View emptyView;

    /**
     * Guards onRefresh with compareAndSet so that only one refresh thread starts from the false
     * state.
     */
    AtomicBoolean refreshing = new AtomicBoolean(false);

    @Override
    public int getTitleResId() {
        return R.string.activity;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ewallet_fragment_task_history;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    private void bindViews(View v) {
        historyRecycler = (RecyclerView) v.findViewById(R.id.fragment_task_history_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_task_history_swipe_refresh);
        emptyView = v.findViewById(R.id.fragment_task_history_empty_view);
    }

    @Keep
    @Subscribe
    public void onTopupStatusChanged(TopupStatusUpdatedBusEvent event) {
        loadHistory();
    }

    @Keep
    @Subscribe
    public void onUserCreditReceived(UserCreditReceivedBusEvent event) {
        loadHistory();
    }

    @Keep
    @Subscribe
    public void onAirtimeGiftPosted(AirtimeGiftBusEvent event) {
        loadHistory();
    }

    @Override
    public void onFragmentViewCreated(View v, Bundle savedInstanceState) {
        bindViews(v);
        setupRefresh();
        loadHistory();
        BalanceSyncHelper.syncBalanceIfDue(getContext(), ONE_WEEK);
        CreditHistoryHelper.syncCreditHistoryIfDue(getContext(), ONE_WEEK);
        AirtimeGiftHelper.fetchAirtimeGiftHistoryIfDue(getContext(), ONE_WEEK);
        AccountHelper.syncAccountIfDue(getContext());
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Rebuilds the list from the local store only, with no network calls. It does nothing when the
     * fragment is detached.
     */
    final void loadHistory() {
        Context context = getContext();

        if (context != null) {
            TransactionDao dao = TransactionDao.getInstance(context);
            List transactions = new ArrayList<>();

            // The raw list mixes three record types in append order: top-ups, then credits, then
            // gifts. This method applies no sorting.
            transactions.addAll(Arrays.asList(dao.getTopupRecords()));
            transactions.addAll(Arrays.asList(dao.getUserCredits()));
            transactions.addAll(Arrays.asList(dao.getAirtimeGifts()));

            // The empty view is toggled, but the recycler is still given an adapter, even when the
            // list is empty.
            if (transactions.size() == 0) {
                showEmpty();
            } else {
                hideEmpty();
            }

            // A new layout manager and adapter are set on every load, replacing the previous
            // contents.
            historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            historyRecycler.setAdapter(new TransactionHistoryAdapter(context, transactions));
        }
    }

    @Override
    public void onRefresh() {
        // Only the caller that flips the flag from false to true starts a thread, so overlapping
        // swipes are dropped.
        if (refreshing.compareAndSet(false, true)) {
            new Thread(new RefreshHistoryRunnable(this)).start();
        }
    }

    /**
     * Runs on the worker thread started by onRefresh. The four syncs run in sequence, and the
     * reload is then posted to the main thread, where loadHistory touches the views.
     */
    final void refreshFromServer() {
        Context context = getContext();
        if (context != null) {
            AccountHelper.syncAccount(context);
            // These calls pass 0L where the if-due variants in onFragmentViewCreated pass
            // ONE_WEEK.
            CreditHistoryHelper.fetchCreditHistory(context, 0L);
            BalanceSyncHelper.syncBalance(context, 0L);
            AirtimeGiftHelper.fetchAirtimeGiftHistory(context, 0L);
            ThreadHelper.runOnMainThread(new ReloadHistoryRunnable(this));
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }
}
