/*
 * Operator and circle selection screen that loads its choices asynchronously. setupView clears the
 * loaded flag, binds the views and calls loadOperators, which shows the loading state and asks
 * OperatorsHelper for data matching the number set through setPhoneNumber. The result comes back
 * through OperatorLoadCallback into onOperatorsLoaded or showLoadFailed. The content, loading and
 * failure views are switched so that only one of them is visible, and the retry button runs
 * loadOperators again.
 */
package com.ralvonix.ewallet.sdk.fragment.registration;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.OperatorsHelper;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SelectOperatorFragment extends BaseFragment {

    private static final String TAG = SelectOperatorFragment.class.getSimpleName();

    /**
     * Set when the first non-empty operator map is applied. compareAndSet lets only one result
     * fill the spinners until setupView clears the flag again.
     */
    private final AtomicBoolean loaded = new AtomicBoolean(false);
    /**
     * Passed to OperatorsHelper on each fetch, so it must be set before the view is created or
     * before a retry.
     */
    private String phoneNumber = null;

    private View operatorLayout;
    private View loadingView;
    private View failedView;
    private KeyValueSpinner operatorSpinner;
    private KeyValueSpinner circleSpinner;
    private Button retryButton;

    @Override
    public void setupView(View view, Bundle args) {
        // reset loading state
        loaded.set(false);

        // setup view
        bindViews(view);
        setupRetry();
        loadOperators();
    }

    private void bindViews(View view) {
        operatorSpinner = (KeyValueSpinner) view.findViewById(R.id.registration_select_operator_spinner_operator);
        circleSpinner = (KeyValueSpinner) view.findViewById(R.id.registration_select_operator_spinner_circle);
        operatorLayout = view.findViewById(R.id.registration_select_operator_input);
        loadingView = view.findViewById(R.id.registration_select_operator_input_loading);
        failedView = view.findViewById(R.id.registration_select_operator_input_load_failed);
        retryButton = (Button) view.findViewById(R.id.registration_select_operator_retry_load_operators);
    }

    private void setupRetry() {
        retryButton.setOnClickListener(new RetryClickListener(this));
    }

    @SuppressWarnings("unchecked")
    final void loadOperators() {
        Log.i(TAG, "Fetching operator data");
        // A retry after data has arrived only reveals the content and does not fetch again.
        if (loaded.get()) {
            // do not load again
            Log.i(TAG, "Operator data already loaded");
            showContent();
        } else {
            showLoading();
            // The client is only checked here, since OperatorsHelper receives the context, so a
            // missing client is treated as a failed load.
            JanaApiClient apiClient = ApiClientProvider.getClient(getContext());
            if (apiClient == null) {
                // failed
                Log.w(TAG, "Failed to get API client");
                showLoadFailed();
            } else {
                OperatorsHelper.fetchOperators(getContext(),
                        phoneNumber,
                        new OperatorLoadCallback(this));
            }
        }
    }

    @SuppressWarnings("unchecked")
    void onOperatorsLoaded(Map operators, Map circles, String operatorKey, String circleKey) {
        // only handled on the first successful load
        if (operators == null || operators.isEmpty()) {
            if (!loaded.get()) {
                showLoadFailed();
            }
        } else if (loaded.compareAndSet(false, true)) {
            // Both spinners are disabled first, and populateOperators and populateCircles
            // re-enable each spinner they fill. A circle spinner that is hidden or left unfilled
            // stays disabled.
            setSpinnersEnabled(false);
            populateOperators(operators, operatorKey);
            populateCircles(circles, circleKey);
            showContent();
        }
    }

    public void setPhoneNumber(String phoneNumber) {
        // Affects only the next fetch; data already loaded is not refreshed.
        this.phoneNumber = phoneNumber;
    }

    public String getOperatorKey() {
        // Reads the spinner's current key and needs the views to have been bound by setupView.
        return (String) operatorSpinner.getKey();
    }

    public String getCircleKey() {
        return (String) circleSpinner.getKey();
    }

    private void setSpinnersEnabled(boolean enabled) {
        operatorSpinner.setEnabled(enabled);
        circleSpinner.setEnabled(enabled);
    }

    @SuppressWarnings("unchecked")
    protected void populateOperators(Map operators, String operatorKey) {
        if (operators != null && !operators.isEmpty()) {
            // null is passed as the selection, so operatorKey is applied only after the spinner
            // has been enabled.
            fillSpinner(operatorSpinner, operators, null, R.string.select_operator);
            operatorSpinner.setEnabled(true);
            operatorSpinner.setSelectionByKey(operatorKey);
        } else {
            showLoadFailed();
        }
    }

    protected boolean isCircleRequired() {
        // Circles apply only when CountryHelper.isInCountry is true for the current context.
        return CountryHelper.isInCountry(getContext());
    }

    @SuppressWarnings("unchecked")
    protected void populateCircles(Map circles, String circleKey) {
        // When circles are required but none arrived, the spinner keeps its previous adapter and
        // visibility and stays disabled.
        if (!isCircleRequired()) {
            circleSpinner.setVisibility(View.GONE);
        } else if (circles != null && !circles.isEmpty()) {
            // fill in spinner
            fillSpinner(circleSpinner, circles, null, R.string.select_circle);
            circleSpinner.setSelectionByKey(circleKey);
            circleSpinner.setEnabled(true);
            circleSpinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new adapter from the map, with the prompt entry first, installs it on the spinner
     * and then selects the given key if it is non-empty. Without a context or a map nothing
     * changes, and the previous adapter stays in place.
     */
    public void fillSpinner(KeyValueSpinner spinner, Map map, String selection, int defStringResId) {

        Context context = getContext();
        if (context == null || map == null) {
            return;
        }
        Map operators = sortedWithDefault(map, context.getString(defStringResId));
        KeyValueSpinner.KeyValueAdapter adapter = KeyValueSpinner.KeyValueAdapter.fromMap(getContext(), operators, R.layout.ewallet_ui_spinner_item);
        adapter.setDropDownViewResource(R.layout.ewallet_ui_dropdown_spinner_item);
        adapter.hidePrompt();
        adapter.notifyDataSetChanged();
        spinner.setAdapter(adapter);

        if (!StringUtils.isEmpty(selection)) {
            spinner.setSelectionByKey(selection);
        }
    }

    /**
     * Same ordering rule as the phone screen's helper: the prompt under the empty key, then the
     * entries sorted by value with OperatorComparator. Example: {k2=Beta, k1=Alpha} gives
     * {""=prompt, k1=Alpha, k2=Beta}.
     */
    public static Map sortedWithDefault(Map map, String defaultTitle) {

        List<Map.Entry> list = new LinkedList<Map.Entry>(map.entrySet());
        Collections.sort(list, new OperatorComparator());

        Map countryNames = new LinkedHashMap();
        countryNames.put("", defaultTitle);
        for (Map.Entry item : list) {
            countryNames.put(item.getKey(), item.getValue());
        }
        return countryNames;
    }

    /**
     * Package-visible so OperatorLoadCallback can report errors. Like showLoading and showContent,
     * it sets all three views, so only one of them is visible.
     */
    final void showLoadFailed() {
        operatorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        operatorLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }

    private void showContent() {
        operatorLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ewallet_fragment_select_operator;
    }

    public int getTitleResId() {
        return R.string.finish;
    }
}
