/*
 * Exercises the wallet's main screen end to end against the StandInServer, through a
 * WalletTestSupport that logs in, credits the account and is closed after each test. The top-up
 * test reads the balance header and buys the 50.00 product. It then checks the new balance on
 * screen and on the server, and the history tab after a swipe. The number test adds a number
 * through the three-page flow, edits it, and checks the list after swipes. The helpers find
 * products and rows by their text in the lists.
 */
package com.ralvonix.ewallet.sdk;

import static com.ralvonix.ewallet.sdk.WalletTestSupport.chooseOperator;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.enterCode;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.enterNumber;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.laidOut;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.page;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.texts;
import static com.ralvonix.ewallet.sdk.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

/**
 * The wallet home as WalletSDK.startWallet opens it, against the stand-in backend: the
 * balance header, a top-up (products, confirm, request, balance updated), the history with a
 * swipe to refresh, and adding and editing a number.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletHomeTest {

    /**
     * Holds the logged-in session and server for one test; tearDown closes it.
     */
    private WalletTestSupport wallet;
    /**
     * The wallet's main activity, whose pager tabs the tests use as 0 top-up, 1 history and 2
     * numbers.
     */
    private EWalletMainActivity home;

    @Before
    public void setUp() throws Exception {
        wallet = new WalletTestSupport();
        wallet.login();
        wallet.credit("50");
        WalletSDK.startWallet(wallet.context);
        // startWallet only requests the activity, and startNext builds the one it asked for.
        home = wallet.startNext(EWalletMainActivity.class);
    }

    @After
    public void tearDown() {
        wallet.close();
    }

    @Test
    public void topUpThenTheHistoryShowsIt() throws Exception {
        TextView header = (TextView) home.findViewById(R.id.activity_main_header_balance);
        // 60.00 is the 50 credited in setUp plus 10 the account already held, which the history
        // later lists as a 10.00 credit; the header fills in asynchronously, hence the wait.
        waitFor(() -> inr("60.00").equals(header.getText().toString()));

        // The products of the number's operator, each button enabled while the balance covers it.
        RecyclerView products = (RecyclerView) home.findViewById(R.id.fragment_task_topup_product_recyclerview);
        // Two products for the number's operator, priced 50.00 and 49.00, both enabled while 60.00
        // covers them.
        waitFor(() -> products.getAdapter().getItemCount() == 2);
        Button talktime = productButton(products, inr("50.00"));
        Button data = productButton(products, inr("49.00"));
        assertTrue(talktime.isEnabled() && data.isEnabled());

        // Buying the 50.00 product leaves 60.00 - 50.00 = 10.00, less than either price, which the
        // disabled checks below rely on.
        talktime.performClick();
        // The confirmation is a DialogFragment found by its tag, added only after the click is
        // processed.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("topup_confirmation_dialog") != null);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("topup_confirmation_dialog");
        // The success view is fetched before OK is clicked, so the wait can watch it become
        // visible.
        View success = dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_success);
        dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_ok).performClick();
        waitFor(() -> success.getVisibility() == View.VISIBLE && inr("10.00").equals(header.getText().toString()));
        // The server's user record holds the same balance as the header, as a plain decimal string
        // without currency.
        assertEquals("10.00", wallet.user().getString("wallet_balance"));

        // Insufficient balance: neither product can be bought with what is left.
        assertFalse(productButton(products, inr("49.00")).isEnabled());
        assertFalse(productButton(products, inr("50.00")).isEnabled());
        dialog.getDialog().findViewById(R.id.dialog_topup_confirmation_success_ok).performClick();

        // History: the two credits were synced on opening; a swipe brings the top-up.
        ((ViewPager) home.findViewById(R.id.activity_main_view_pager)).setCurrentItem(1);
        RecyclerView history = (RecyclerView) home.findViewById(R.id.fragment_task_history_recycler);
        // Before any refresh only the two credits are listed, the 10.00 already held and the 50.00
        // from setUp.
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        // The swipe brings in the top-up made above, so afterwards the rows hold the recharge and
        // both credits.
        swipe((SwipeRefreshLayout) home.findViewById(R.id.fragment_task_history_swipe_refresh), history);
        List<String> rows = texts(laidOut(history));
        assertTrue(rows.contains(home.getString(R.string.recharge_received)));
        assertTrue(rows.contains(home.getString(R.string.s_credit_received, inr("50.00"))));
        assertTrue(rows.contains(home.getString(R.string.s_credit_received, inr("10.00"))));
    }

    @Test
    public void addANumberThenEditIt() throws Exception {
        ((ViewPager) home.findViewById(R.id.activity_main_view_pager)).setCurrentItem(2);
        RecyclerView numbers = (RecyclerView) home.findViewById(R.id.fragment_task_manage_numbers_recycler);
        // The adapter is set only after the list loads, so both its presence and its two items are
        // waited for.
        waitFor(() -> numbers.getAdapter() != null && numbers.getAdapter().getItemCount() == 2);

        // Add number: number, code, operator.
        home.findViewById(R.id.fragment_task_manage_numbers_add_number).performClick();
        EWalletAddNumberActivity add = wallet.startNext(EWalletAddNumberActivity.class);
        // Typed as ten digits, while the server knows the number as 919876500000, the form that
        // confirmationCode and formatPhoneNumber are given.
        enterNumber(add, "9876500000");
        enterCode(add, wallet.server.confirmationCode("919876500000"));
        waitFor(() -> page(add) == 2);
        chooseOperator(add, "vodafone", "mh");

        // Back on the list a swipe shows both numbers from the server.
        swipe((SwipeRefreshLayout) home.findViewById(R.id.fragment_task_manage_numbers_swipe_refresh), numbers);
        // Rows show numbers as formatPhoneNumber formats them, so the expected text is built the
        // same way.
        String added = StringUtils.formatPhoneNumber(home, "919876500000");
        assertTrue(texts(laidOut(numbers)).contains(added));

        // Edit number: nickname, disabled, operator kept.
        clickRow(numbers, added);
        EWalletEditNumberActivity edit = wallet.startNext(EWalletEditNumberActivity.class);
        waitFor(() -> edit.findViewById(R.id.activity_edit_number_operator_holder).getVisibility() == View.VISIBLE);
        ((EditText) edit.findViewById(R.id.activity_edit_number_nickname)).setText("Work");
        // Clicking the switch turns the number off, which the list later shows under disabled
        // numbers.
        edit.findViewById(R.id.activity_edit_number_active_switch).performClick();
        edit.findViewById(R.id.activity_edit_number_update_button).performClick();
        waitFor(edit::isFinishing);

        // The server kept the change: a swipe reloads it under the disabled numbers.
        swipe((SwipeRefreshLayout) home.findViewById(R.id.fragment_task_manage_numbers_swipe_refresh), numbers);
        List<String> rows = texts(laidOut(numbers));
        // The last three texts are read as the disabled-numbers header, then the nickname, then
        // one more text after it.
        assertEquals(home.getString(R.string.disabled_numbers), rows.get(rows.size() - 3));
        assertEquals("Work", rows.get(rows.size() - 2));
    }

    private static String inr(String amount) {
        // Formats like the app's own amounts, so comparisons follow its currency format rather
        // than a fixed symbol.
        return StringUtils.formatCurrency(new BigDecimal(amount), "INR");
    }

    private static Button productButton(RecyclerView products, String price) {
        laidOut(products);
        // Only the list's current child views are searched, matching the product button's exact
        // text; when nothing matches, an AssertionError is thrown.
        for (int i = 0; i < products.getChildCount(); i++) {
            Button button = (Button) products.getChildAt(i).findViewById(R.id.widget_topup_product_button);
            if (price.equals(button.getText().toString())) return button;
        }
        throw new AssertionError("no product at " + price);
    }

    /** A pull on the list: the layout shows its spinner and calls its listener, the tab's fragment. */
    private void swipe(SwipeRefreshLayout layout, RecyclerView list) throws Exception {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // The listener is the fragment whose view contains this very layout instance, so only
            // the tab that owns the swipe is refreshed.
            if (fragment instanceof SwipeRefreshLayout.OnRefreshListener && fragment.getView() != null
                    && fragment.getView().findViewById(layout.getId()) == layout) {
                // The current adapter is remembered because the wait treats a different adapter as
                // proof that the reload finished.
                RecyclerView.Adapter before = list.getAdapter();
                // Setting refreshing first mirrors the spinner of a real pull, so the wait can see
                // it turn off again.
                layout.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
                waitFor(() -> !layout.isRefreshing() && list.getAdapter() != before);
                return;
            }
        }
        throw new AssertionError("no fragment listens to the swipe");
    }

    private static void clickRow(RecyclerView list, String text) {
        // Only the rendered rows are searched; the value view of the first row whose texts include
        // the given text is clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(text)) {
                row.findViewById(R.id.widget_sectioned_recycler_item_value).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
