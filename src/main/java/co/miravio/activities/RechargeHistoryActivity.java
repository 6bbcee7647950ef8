/*
 * Shows stored top-up records in a list with pull-to-refresh. Each load reads TopupHistoryDatabase
 * on a new thread and posts a TopupRecordsLoadedEvent. EventBus delivers that event on the main
 * thread to onTopupsLoaded, which clears the dialog and spinner and refills the list. A
 * TopupRecordsChangeEvent repeats the load, and a pull first runs a blocking history update on its
 * thread. The activity stays subscribed from onCreate until onDestroy.
 */
package co.miravio.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.adapters.RechargeListArrayAdapter;
import co.miravio.database.model.TopupRecord;
import co.miravio.database.topup.TopupHistoryDatabase;
import co.miravio.events.TopupRecordsChangeEvent;
import co.miravio.events.TopupRecordsLoadedEvent;
import co.miravio.helpers.TopupHistoryHelper;
import co.miravio.utilities.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargeHistoryActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = RechargeHistoryActivity.class.getSimpleName();

    @Bind(R.id.recharge_list) ListView listView;
    @Bind(R.id.activity_recharge_history_swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;

    /**
     * This same list is handed to the adapter in onCreate. setupListItems clears and refills it
     * rather than replacing it, then notifies the adapter.
     */
    protected ArrayList<TopupRecord> items;
    protected RechargeListArrayAdapter adapter;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_history);

        // Must run before listView and swipeRefreshLayout are used below, since the fields are
        // null until bound.
        ButterKnife.bind(this);

        // Registered before getRechargeData starts its thread, so the event posted from that
        // thread already has this subscriber.
        EventBus.getDefault().register(this);

        items = new ArrayList<>();
        adapter = new RechargeListArrayAdapter(this, R.layout.recharge_list_item, items);
        listView.setAdapter(adapter);

        initSwipeRefresh();
        getRechargeData();
        PreferencesManager.setIsHistoryNotifOn(this, false);
    }

    @Override
    protected void onDestroy() {
        hideLoadingState();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopupsChanged(TopupRecordsChangeEvent event) {
        getRechargeData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopupsLoaded(TopupRecordsLoadedEvent event) {
        // The event arrives on the main thread (ThreadMode.MAIN), so the overload can touch views
        // directly.
        onTopupsLoaded(event.getTopups());
    }

    public void onTopupsLoaded(List<TopupRecord> topups) {
        hideLoadingState();
        // Both load paths end here, so the pull-to-refresh spinner is stopped along with the
        // dialog.
        swipeRefreshLayout.setRefreshing(false);
        setupListItems(topups);
    }

    private void initSwipeRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void showLoadingState() {
        // A new dialog is created only when none is showing, so repeated change events do not
        // stack dialogs; its title is empty and it is indeterminate.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "" , getString(R.string.recharge_loading), true);
        }
    }

    public void hideLoadingState() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    private void getRechargeData() {
        TopupHistoryHelper.periodicallyUpdateTopupHistory(this);
        // The dialog shown here is cancelled by onTopupsLoaded once the background read posts its
        // result.
        showLoadingState();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TopupRecord> topups = TopupHistoryDatabase.getInstance(RechargeHistoryActivity.this).getTopupRecords();
                EventBus.getDefault().post(new TopupRecordsLoadedEvent(topups));
            }
        }).start();
    }

    protected void setupListItems(List<TopupRecord> list) {
        // An empty result only switches to the no-history view; items and the adapter keep
        // whatever they held before.
        if (list.size() < 1) {
            findViewById(R.id.recharge_list).setVisibility(View.GONE);
            findViewById(R.id.no_recharge_history).setVisibility(View.VISIBLE);
        } else {
            items.clear();
            items.addAll(list);
            adapter.notifyDataSetChanged();

            findViewById(R.id.recharge_list).setVisibility(View.VISIBLE);
            findViewById(R.id.no_recharge_history).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean baseReturn = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = NavUtils.getParentActivityIntent(this);
                if (intent != null) {
                    // CLEAR_TOP returns to an existing parent instance instead of stacking a new
                    // one; without a declared parent, Up acts like Back.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(this, intent);
                } else {
                    onBackPressed();
                }

                baseReturn = true;
                break;
        }

        return baseReturn ? baseReturn : super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The blocking update runs before the read on the same thread, so the records posted
        // include what it fetched. No dialog is shown because the swipe spinner is already
        // visible.
        final Context appContext = this.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TopupHistoryHelper.updateTopupHistoryBlocking(appContext);
                List<TopupRecord> topups = TopupHistoryDatabase.getInstance(RechargeHistoryActivity.this).getTopupRecords();
                EventBus.getDefault().post(new TopupRecordsLoadedEvent(topups));
            }
        }).start();
    }
}
