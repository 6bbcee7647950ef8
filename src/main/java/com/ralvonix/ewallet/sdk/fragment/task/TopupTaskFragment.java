/*
 * Top-up screen. A spinner of enabled numbers drives a list of top-up products for the selected
 * number's brand. Local products are shown if the brand's products were updated within three days;
 * otherwise a fetch is started and its result comes back through ProductFetchCallback. The last
 * chosen number is kept in preferences and restored when the spinner is filled. Bus events for
 * phone details and balance changes refresh the numbers and products, and choosing a product opens
 * a non-cancelable confirmation dialog.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.TopupAdapter;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.dialog.TopupConfirmationDialog;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberSyncHelper;
import com.ralvonix.ewallet.sdk.helper.TopupPacksHelper;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.view.KeyViewSpinner;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides the top up functionality.
 */
public class TopupTaskFragment extends TaskFragment implements TopupAdapter.OnProductSelectedListener {
    private static final String TAG = TopupTaskFragment.class.getSimpleName();
    /**
     * Preference key for the last number chosen in the spinner. It is written on each selection
     * and read when the spinner is populated.
     */
    private static final String LAST_SELECTED_TOPUP_NUMBER = "com.ralvonix.ewallet.sdk.LAST_SELECTED_TOPUP_NUMBER";
    /**
     * Products older than this many milliseconds are refetched. 259200000 equals 3 × 24 × 60 × 60
     * × 1000, that is, three days.
     */
    private static final long THREE_DAYS = 259200000L;

    /**
     * Package-visible so SpinnerSelectionListener can read the selected key.
     */
    KeyViewSpinner numberSpinner;
    private RecyclerView productRecycler;
    private View loadingView;
    private View noProductsView;
    private View noNumbersView;
    private TopupAdapter productAdapter;
    private TopupConfirmationDialog confirmationDialog;

    @Override
    public int getTitleResId() {
        return R.string.recharge;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.ewallet_fragment_task_topup;
    }

    private void bindViews(View v) {
        numberSpinner = (KeyViewSpinner) v.findViewById(R.id.fragment_task_topup_number_spinner);
        productRecycler = (RecyclerView) v.findViewById(R.id.fragment_task_topup_product_recyclerview);
        loadingView = v.findViewById(R.id.fragment_task_topup_products_loading);
        noProductsView = v.findViewById(R.id.fragment_task_topup_products_none_found);
        noNumbersView = v.findViewById(R.id.fragment_task_topup_no_numbers);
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

    void saveLastSelectedNumber(String number) {
        PreferenceHelper.putString(getContext(), LAST_SELECTED_TOPUP_NUMBER, number);
    }

    private String loadLastSelectedNumber() {
        return PreferenceHelper.getString(getContext(), LAST_SELECTED_TOPUP_NUMBER);
    }

    @Keep
    @Subscribe
    public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
        // Numbers are reloaded before the product refresh, so the refresh reads the spinner's
        // newly set key.
        loadNumbers();
        refreshProductsForSelection();
    }

    @Keep
    @Subscribe
    public void onBalanceUpdated(BalanceUpdatedBusEvent event) {
        refreshProductsForSelection();
    }

    /**
     * Only enabled numbers are offered for top-up. With none, the spinner is hidden and the
     * no-numbers view is shown instead.
     */
    private void loadNumbers() {
        Context context = getContext();
        if (context != null) {
            AccountStore dao = AccountStore.getInstance(context);
            if (dao != null) {
                PhoneNumber[] phoneNumbers = dao.getEnabledPhoneNumbers();
                if (phoneNumbers.length > 0) {
                    populateNumberSpinner(context, phoneNumbers);
                } else {
                    showNoNumbers();
                }
            }
        }
    }

    private void showNoNumbers() {
        numberSpinner.setVisibility(View.GONE);
        noNumbersView.setVisibility(View.VISIBLE);
    }

    private void populateNumberSpinner(Context context, PhoneNumber[] phoneNumbers) {
        // LinkedHashMap keeps the store's order for the spinner. If the same number string appears
        // twice, the later entry replaces the earlier one.
        Map<String, PhoneNumber> numberMap = new LinkedHashMap<>();

        for (PhoneNumber number : phoneNumbers) {
            numberMap.put(number.getNumber(), number);
        }

        TopupNumberSpinnerAdapter adapter = new TopupNumberSpinnerAdapter(
            this,
            numberMap,
            R.layout.ewallet_widget_topup_spinner_number,
            context
        );

        numberSpinner.setAdapter(adapter);
        numberSpinner.setVisibility(View.VISIBLE);
        noNumbersView.setVisibility(View.GONE);
        // The listener is attached before the selection is set. This lets the initial selection
        // save the key and load products like a manual choice.
        numberSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));

        // Restores the remembered number by key if one was saved, and otherwise selects the first
        // entry.
        if (!StringUtils.isEmpty(loadLastSelectedNumber())) {
            numberSpinner.setSelectionByKey(loadLastSelectedNumber());
        } else {
            numberSpinner.setSelection(0);
        }
    }

    private void setupRetryListener() {
        noProductsView.setOnClickListener(new RetryClickListener(this));
    }

    /**
     * Decides what the product area shows for the current key. With no key, all three product
     * views are hidden. With an unknown number, the no-products view is shown. A number with no
     * brand, an unknown brand, or brand data older than THREE_DAYS triggers a fetch. Fresh brand
     * data shows the stored products, or the no-products view when there are none.
     */
    final void refreshProductsForSelection() {
        Context context = getContext();

        if (context != null) {
            String number = numberSpinner.getKey();
            if (StringUtils.isEmpty(number)) {
                loadingView.setVisibility(View.GONE);
                noProductsView.setVisibility(View.GONE);
                productRecycler.setVisibility(View.GONE);
            } else {
                AccountStore dao = AccountStore.getInstance(context);
                PhoneNumber phoneNumber = dao.getPhoneNumber(number);

                if (phoneNumber == null) {
                    Log.w(TAG, "User selected number we don't know about");
                    showNoProducts();
                } else {
                    if (StringUtils.isEmpty(phoneNumber.getMobileBrand())) {
                        Log.i(TAG, "Selected number has no brand associated, updating packs");
                        fetchProducts();
                    } else {
                        MobileBrand brand = dao.getMobileBrand(phoneNumber.getMobileBrand());

                        // For example, products last updated four days ago give a difference of
                        // 345600000 ms, which exceeds 259200000, so a fetch starts.
                        if (brand == null
                            || Clock.getInstance().getMillis() - brand.getProductsLastUpdated() > THREE_DAYS) {
                            fetchProducts();
                        } else {
                            TopupProduct[] products = dao.getTopupProducts(phoneNumber.getMobileBrand());

                            if (products.length == 0) {
                                Log.i(TAG, "No packs found for brand " + phoneNumber.getMobileBrand());
                                showNoProducts();
                            } else {
                                // productAdapter is created in setupProductList, which runs before
                                // any call that can reach this line from onFragmentViewCreated.
                                productAdapter.setProducts(products);
                                showProducts();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the loading view first. The callback later switches the view on the main thread.
     */
    final void fetchProducts() {
        showLoading();
        // The fetch is keyed by the spinner's current key, which is the number string stored as
        // the map key.
        TopupPacksHelper.fetchTopupProducts(getContext(), numberSpinner.getKey(), new ProductFetchCallback(this));
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        noProductsView.setVisibility(View.GONE);
        productRecycler.setVisibility(View.GONE);
    }

    private void showProducts() {
        loadingView.setVisibility(View.GONE);
        noProductsView.setVisibility(View.GONE);
        productRecycler.setVisibility(View.VISIBLE);
    }

    final void showNoProducts() {
        loadingView.setVisibility(View.GONE);
        noProductsView.setVisibility(View.VISIBLE);
        productRecycler.setVisibility(View.GONE);
    }

    /**
     * Starts with an empty product array, and refreshProductsForSelection fills it later. The
     * adapter reports taps back through onProductSelected.
     */
    private void setupProductList() {
        productAdapter = new TopupAdapter(getContext(), new TopupProduct[0], this);
        productRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        productRecycler.setAdapter(productAdapter);
    }

    @Override
    public void onFragmentViewCreated(View v, Bundle savedInstanceState) {
        bindViews(v);
        setupProductList();
        // Runs after setupProductList and before setupRetryListener. The spinner selection it
        // triggers may end up reaching showNoProducts or fetchProducts.
        loadNumbers();
        setupRetryListener();
        PhoneNumberSyncHelper.syncPhoneNumbersIfDue(getContext());
    }

    @Override
    public void onProductSelected(TopupProduct product) {
        Log.i(TAG, "User selected product " + product.getProductId());
        showConfirmation(product);
    }

    private void showConfirmation(TopupProduct product) {
        // A new dialog is shown only if none exists or the previous one is no longer attached. A
        // second tap while the dialog is open is therefore ignored.
        if (confirmationDialog == null || !confirmationDialog.isAdded()) {
            FragmentManager fm = getFragmentManager();
            confirmationDialog = new TopupConfirmationDialog();

            Bundle args = new Bundle();
            args.putParcelable("selected_product", product);
            // The dialog receives the product as a Parcelable and the selected number under
            // "phone_number".
            args.putString("phone_number", numberSpinner.getKey());

            confirmationDialog.setArguments(args);
            // Non-cancelable, so back presses and outside taps do not dismiss it.
            confirmationDialog.setCancelable(false);
            confirmationDialog.show(fm, "topup_confirmation_dialog");
        }
    }
}
