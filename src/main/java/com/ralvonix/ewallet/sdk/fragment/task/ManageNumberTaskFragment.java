/*
 * Lists the user's stored phone numbers in two headed sections, enabled first and then disabled,
 * each sorted by display name, and opens the add or edit screens from the list. loadNumbers reads
 * everything from AccountStore and rebuilds the adapter. It runs when the view is created, when a
 * phone-details bus event arrives, and after a pull-to-refresh. A pull-to-refresh starts a worker
 * thread (RefreshNumbersRunnable → refreshFromServer) that syncs numbers and then posts
 * ReloadNumbersRunnable back to the main thread. The refreshing flag makes sure only one such
 * worker runs at a time, and loadNumbers clears it.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.adapter.SectionedAdapter;
import com.ralvonix.ewallet.sdk.adapter.SectionedAdapter.Section;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberSyncHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.view.SpacingItemDecoration;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shows user their added numbers, and lets them go to the add/manage numnber page for each.
 */
public class ManageNumberTaskFragment extends TaskFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ManageNumberTaskFragment.class.getSimpleName();

    RecyclerView numberList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton addNumberButton;

    /**
     * Set by onRefresh with compareAndSet and cleared by loadNumbers. While it is true, further
     * swipe gestures start no new thread.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * One shared instance is used for both sorts in loadNumbers. The comparator holds no state, so
     * reusing it is harmless.
     */
    private PhoneNumberComparator comparator = new PhoneNumberComparator();


    @Override
    public int getTitleResId() {
        return R.string.sims;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ewallet_fragment_task_manage_numbers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so phone-details events can arrive
        // even while the view is not shown. loadNumbers does nothing when getContext() is null.
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    @Keep
    @Subscribe
    public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
        Log.i(TAG, "Got phone details updated bus event");
        loadNumbers();
    }

    private void bindViews(View v) {
        numberList = (RecyclerView) v.findViewById(R.id.fragment_task_manage_numbers_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.fragment_task_manage_numbers_swipe_refresh);
        addNumberButton = (FloatingActionButton) v.findViewById(R.id.fragment_task_manage_numbers_add_number);
    }

    private void setupAddButton() {
        addNumberButton.setOnClickListener(new AddNumberClickListener(this));
    }

    final void openAddNumber() {
        Intent intent = new Intent(getContext(), EWalletAddNumberActivity.class);
        startActivity(intent);
    }

    /**
     * Views must be bound before setupRecyclerView and loadNumbers, because both dereference
     * numberList. setupRefresh needs swipeRefreshLayout for the same reason.
     */
    @Override
    public void onFragmentViewCreated(View v, Bundle savedInstanceState) {
        bindViews(v);
        setupRecyclerView();
        setupRefresh();
        loadNumbers();
        setupAddButton();
        // The local list is shown right away, and a server sync is requested only if the helper
        // decides one is due.
        PhoneNumberSyncHelper.syncPhoneNumbersIfDue(getContext());
    }

    private void setupRecyclerView() {
        numberList.setLayoutManager(new LinearLayoutManager(getContext()));
        numberList.addItemDecoration(new SpacingItemDecoration(getContext()));
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Runs on the main thread, since it sets the adapter and the refresh spinner. Callers on other
     * threads reach it only through ReloadNumbersRunnable. When the fragment is detached and
     * getContext() is null, nothing happens at all.
     */
    final void loadNumbers() {
        Context context = getContext();

        if (context != null) {
            AccountStore dao = AccountStore.getInstance(context);
            PhoneNumber[] phoneNumbers = dao.getAllPhoneNumbers();

            List<PhoneNumber> enabledList = new ArrayList<>();
            List<PhoneNumber> disabledList = new ArrayList<>();

            // Each number goes into exactly one list, based on isEnabled. Empty input gives two
            // empty lists.
            for (PhoneNumber number : phoneNumbers) {
                if (number.isEnabled()) {
                    enabledList.add(number);
                } else {
                    disabledList.add(number);
                }
            }

            PhoneNumber[] enabledNumbers = new PhoneNumber[enabledList.size()];
            PhoneNumber[] disabledNumbers = new PhoneNumber[disabledList.size()];

            enabledList.toArray(enabledNumbers);
            disabledList.toArray(disabledNumbers);

            // Each array holds a single enabled state, so the comparator's enabled/disabled
            // branches always fall through to the display-name comparison here.
            Arrays.sort(enabledNumbers, comparator);
            Arrays.sort(disabledNumbers, comparator);

            List<Section> sections = new ArrayList<>();

            // Empty sections are left out, so no header is shown without rows. With no numbers at
            // all, the adapter receives a zero-length section array.
            if (enabledNumbers.length > 0) {
                sections.add(new Section(context.getString(R.string.enabled_numbers), enabledNumbers));
            }

            if (disabledNumbers.length > 0) {
                sections.add(new Section(context.getString(R.string.disabled_numbers), disabledNumbers));
            }

            Section[] sectionArray = new Section[sections.size()];
            sections.toArray(sectionArray);

            // A new SectionedAdapter is built on every load, which replaces the previous rows
            // entirely. NumberViewBinder fills each header and number row.
            numberList.setAdapter(new SectionedAdapter(
                R.layout.ewallet_widget_number_header,
                R.layout.ewallet_widget_number_details,
                sectionArray,
                new NumberViewBinder(this)
            ));

            // Clears both the guard flag and the visible spinner after a successful reload. This
            // lets the next swipe start a new refresh.
            refreshing.set(false);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Only the caller that flips the flag from false to true starts a thread. Overlapping
        // swipes are dropped until loadNumbers resets the flag.
        if (refreshing.compareAndSet(false, true)) {
            new Thread(new RefreshNumbersRunnable(this)).start();
        }
    }

    /**
     * Called on the worker thread started by onRefresh. The sync runs first, then the reload is
     * posted to the main thread, where loadNumbers touches the views.
     */
    final void refreshFromServer() {
        Context context = getContext();
        if (context != null) {
            PhoneNumberSyncHelper.syncPhoneNumbers(context);
            ThreadHelper.runOnMainThread(new ReloadNumbersRunnable(this));
        }
    }

    /**
     * The edit screen receives only the raw number string, under the "phone_number" extra.
     */
    public void openEditNumber(PhoneNumber number) {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, EWalletEditNumberActivity.class);
            intent.putExtra("phone_number", number.getNumber());
            startActivity(intent);
        }
    }

    /**
     * Orders enabled numbers before disabled ones. Within the same state, it orders by nickname,
     * or by the raw number when the nickname is empty.
     */
    private static class PhoneNumberComparator implements Serializable, Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNumbers((PhoneNumber) o1, (PhoneNumber) o2);
        }

        /**
         * Returns a negative value when left sorts first. Two numbers with the same enabled state
         * fall through to the display-name comparison.
         */
        public int compareNumbers(PhoneNumber left, PhoneNumber right) {
            if (left.isEnabled()) {
                if (right.isEnabled()) {
                    return compareDisplayNames(left, right);
                } else {
                    return -1;
                }
            } else {
                if (right.isEnabled()) {
                    return 1;
                } else {
                    return compareDisplayNames(left, right);
                }
            }
        }

        private int compareDisplayNames(PhoneNumber left, PhoneNumber right) {
            // The nickname wins whenever StringUtils.isEmpty reports it as non-empty. Otherwise
            // the raw number is the sort key.
            String leftDisplayName = StringUtils.isEmpty(left.getNickname()) ? left.getNumber() : left.getNickname();
            String rightDisplayName = StringUtils.isEmpty(right.getNickname()) ? right.getNumber() : right.getNickname();
            // This is a case-sensitive String.compareTo. For example, the digit-first key "98765"
            // sorts before the nickname "Home" because '9' (57) is less than 'H' (72), so numbers
            // without nicknames tend to appear ahead of named ones.
            return leftDisplayName.compareTo(rightDisplayName);
        }
    }
}
