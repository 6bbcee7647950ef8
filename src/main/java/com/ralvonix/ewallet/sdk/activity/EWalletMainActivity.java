/*
 * Hosts the main wallet screen: a toolbar with an up button, a header showing the balance, and a
 * tabbed pager of three task fragments for top-up, transaction history and number management.
 * onCreate finds the views, builds the pager and toolbar, then calls updateBalance once directly.
 * After that, updateBalance runs again for each BalanceUpdatedBusEvent posted while the activity
 * is between onResume and onPause. Changing pages hides the soft keyboard, and permission results
 * go on to PermissionHelper.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.fragment.task.ManageNumberTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TopupTaskFragment;
import com.ralvonix.ewallet.sdk.fragment.task.TransactionHistoryFragment;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.PermissionHelper;
import com.squareup.otto.Subscribe;

public class EWalletMainActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    private static final String logTag = EWalletMainActivity.class.getSimpleName();
    /**
     * The fragments are created once per activity instance and reused by the adapter; array order
     * sets both tab order and tab titles.
     */
    private final TaskFragment[] taskFragments = new TaskFragment[]{
            new TopupTaskFragment(),
            new TransactionHistoryFragment(),
            new ManageNumberTaskFragment()
    };
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TaskPagerAdapter pagerAdapter;
    private TextView balanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_activity_main);
        // findViews must run before the setup calls below, which dereference the view fields.
        findViews();
        setupViewPager();
        setupToolbar();
        // Called with a null event so the header shows the stored balance at once; the method
        // never reads its argument.
        updateBalance(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering only while resumed means balance events posted while paused are not
        // delivered to this activity.
        BusHelper.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so each resume and pause cycle registers and
        // unregisters exactly once.
        BusHelper.getBus().unregister(this);
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow is handled in onOptionsItemSelected as a back press.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        boolean retValue;
        switch (itemId) {
            // The toolbar's up arrow reports android.R.id.home; it acts like the back button and
            // the event is consumed.
            case android.R.id.home:
                onBackPressed();
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.activity_main_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.home_view_pager_tab_strip);
        viewPager = (ViewPager) findViewById(R.id.activity_main_view_pager);
        balanceView = (TextView) findViewById(R.id.activity_main_header_balance);
    }

    @Subscribe
    @Keep
    public void updateBalance(BalanceUpdatedBusEvent event) {
        final Balance balance = AccountStore.getInstance(this).getBalance(AccountHelper.getCurrencyCode(this));
        if (balance == null) {
            balanceView.setText(null);
        } else {
            balanceView.setText(StringUtils.formatCurrency(balance.getBalance(), balance.getCurrency()));
        }
        AccountHelper.refreshBalance(this, AccountHelper.getCurrencyCode(this));
    }

    private void setupViewPager() {
        pagerAdapter = new TaskPagerAdapter(this, getSupportFragmentManager(), taskFragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Hides the keyboard so input opened on one tab doesn't stay over the next.
        hideKeyboard();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void hideKeyboard() {
        // The focused view's window token is needed to dismiss the keyboard; with no focused view
        // the method does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Every permission result, whatever its request code, goes to PermissionHelper unchanged.
        PermissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Serves pages from a fixed array of TaskFragment instances, so getItem returns the same
     * object each time for a given position; the count and titles also come from that array.
     */
    private static class TaskPagerAdapter extends FragmentStatePagerAdapter {
        protected TaskFragment[] fragments;
        protected Context context;

        public TaskPagerAdapter(Context context, FragmentManager fragmentManager, TaskFragment[] fragments) {
            super(fragmentManager);
            this.context = context;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            if (position > fragments.length) {
                return null;
            }
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position > fragments.length) {
                return super.getPageTitle(position);
            }
            // Titles are string resources looked up through the stored context; for example,
            // position 1 yields the title resource of TransactionHistoryFragment.
            return context.getString(fragments[position].getTitleResId());
        }
    }
}
