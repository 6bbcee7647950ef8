/*
 * Edits a phone number record read from AccountStore, using the "phone_number" intent extra as the
 * key. The form shows the nickname, the active switch, and operator and circle spinners. Operators
 * are fetched asynchronously and fill the spinners through onOperatorsLoaded at most once, guarded
 * by an atomic flag. While loading or after a failure, exactly one of three operator views is
 * visible. On update, submitUpdate copies the form into the same PhoneNumber object, blocks
 * touches behind a processing overlay and sends an UpdateNumberRequest whose outcome goes to the
 * response and failure callbacks.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.OperatorsHelper;
import com.ralvonix.ewallet.sdk.request.user.UpdateNumberRequest;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class EWalletEditNumberActivity extends AppCompatActivity {

    private static final String TAG = EWalletEditNumberActivity.class.getSimpleName();

    /**
     * The record being edited; submitUpdate changes it in place before it is sent.
     */
    PhoneNumber phoneNumber;
    private EditText nicknameInput;
    private KeyValueSpinner operatorSpinner, circleSpinner;
    private SwitchCompat activeSwitch;
    private Button updateButton, cancelButton;
    /**
     * Set once by compareAndSet in onOperatorsLoaded; loadOperators checks it to skip fetching
     * again, and later results are ignored.
     */
    private final AtomicBoolean operatorsLoaded = new AtomicBoolean(false);
    private View operatorHolder, operatorLoading, operatorFailed, processingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readPhoneNumberFromIntent();
        // readPhoneNumberFromIntent has already called finish() when the record is missing;
        // returning here skips setting up a layout that would read the null record.
        if (phoneNumber == null) {
            return;
        }

        // The title shows the number in its formatted form, the same form used for the default
        // nickname.
        setTitle(getString(R.string.edit_sim_s, StringUtils.formatPhoneNumber(this, phoneNumber.getNumber())));
        setContentView(R.layout.ewallet_activity_edit_number);

        findViews();
        // populateFields starts loadOperators, which toggles views, so it must run after
        // findViews.
        populateFields();
        setupUpdateButton();
        setupCancelButton();
        setupTouchBlocker();
        setupUpButton();
        showViewStep();
    }

    /**
     * Records a view counter for the edit flow; showSubmitStep records the matching submit
     * counter.
     */
    private void showViewStep() {
        DeviceInfoHelper.saveCounterFromResources(this, new int[] {
                R.string.k_ewallet,
                R.string.k_edit_number_flow,
                R.string.k_view});
    }

    private void showSubmitStep() {
        DeviceInfoHelper.saveCounterFromResources(this, new int[] {
                R.string.k_ewallet,
                R.string.k_edit_number_flow,
                R.string.k_submit
        });
    }

    private void setupUpButton() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            // The action bar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Reuses data that is already loaded; otherwise it shows the loading view and fetches
     * operators for this number. A missing API client switches straight to the failed view.
     */
    private void loadOperators() {
        if (operatorsLoaded.get()) {
            Log.i(TAG, "Operator data already loaded");
            showOperatorHolder();
        } else {
            showOperatorLoading();

            if (ApiClientProvider.getClient(this) == null) {
                Log.w(TAG, "Failed to get API client");
                showOperatorFailed();
            } else {
                OperatorsHelper.fetchOperators(this, phoneNumber.getNumber(), new EditFormCallback(this));
            }
        }
    }

    private void hideKeyboard() {
        final View viewWithFocus = getCurrentFocus();
        if (viewWithFocus != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
        }
    }

    /**
     * Both spinners are disabled first; each setup method enables its spinner again only when it
     * has entries. With no operators the holder stays hidden, because setupOperatorSpinner has
     * already shown the failed view.
     */
    void onOperatorsLoaded(Map operators, Map circles, String operatorKey, String circleKey) {
        if (operatorsLoaded.compareAndSet(false, true)) {
            setSpinnersEnabled(false);
            setupOperatorSpinner(operators, operatorKey);
            setupCircleSpinner(circles, circleKey);
            if (operators != null && !operators.isEmpty()) {
                showOperatorHolder();
            }
        }
    }

    private void setSpinnersEnabled(boolean enabled) {
        operatorSpinner.setEnabled(enabled);
        circleSpinner.setEnabled(enabled);
    }

    protected void setupOperatorSpinner(Map operators, String operatorKey) {
        if (operators == null || operators.isEmpty()) {
            showOperatorFailed();
        } else {
            populateSpinner(operatorSpinner, operators, null, R.string.select_operator);
            operatorSpinner.setEnabled(true);
            operatorSpinner.setSelectionByKey(operatorKey);
        }
    }

    protected boolean isCircleSupported() {
        return CountryHelper.isInCountry(this);
    }

    /**
     * Outside the supported country the circle spinner is hidden. Inside it, an empty or null
     * circle map leaves the spinner unchanged.
     */
    protected void setupCircleSpinner(Map circles, String circleKey) {
        if (!isCircleSupported()) {
            circleSpinner.setVisibility(View.GONE);
        } else if (circles != null && !circles.isEmpty()) {
            populateSpinner(circleSpinner, circles, null, R.string.select_circle);
            circleSpinner.setEnabled(true);
            circleSpinner.setVisibility(View.VISIBLE);
            circleSpinner.setSelectionByKey(circleKey);
        }
    }

    /**
     * Callers here pass a null selectedKey and set the selection afterwards, so the final branch
     * is skipped for them; a null map leaves the spinner untouched.
     */
    public void populateSpinner(KeyValueSpinner spinner, Map map, String selectedKey, int hintTextRes) {
        if (map != null) {
            final Map sortedMap = sortByValueWithHint(map, getString(hintTextRes));
            final KeyValueSpinner.KeyValueAdapter adapter =
                    KeyValueSpinner.KeyValueAdapter.fromMap(this, sortedMap, R.layout.ewallet_ui_spinner_item);
            adapter.setDropDownViewResource(R.layout.ewallet_ui_dropdown_spinner_item);
            adapter.hidePrompt();
            adapter.notifyDataSetChanged();
            spinner.setAdapter(adapter);
            if (!StringUtils.isEmpty(selectedKey)) {
                spinner.setSelectionByKey(selectedKey);
            }
        }
    }

    /**
     * Returns a LinkedHashMap whose first entry is the hint under an empty key, followed by the
     * input entries in EntryValueComparator order. Insertion order is kept, so the hint is always
     * first. If the input itself has an empty key, its value replaces the hint text but keeps the
     * first position.
     */
    public static Map sortByValueWithHint(Map map, String hintText) {
        final List list = new LinkedList<>(map.entrySet());
        Collections.sort(list, new EntryValueComparator());
        final Map source = new LinkedHashMap<>();
        // The hint is the first entry, under an empty key
        source.put("", hintText);
        for (Iterator entryIterator = list.iterator(); entryIterator.hasNext();) {
            final Map.Entry entry = (Map.Entry) entryIterator.next();
            source.put(entry.getKey(), entry.getValue());
        }
        return source;
    }

    private void populateFields() {
        // With no stored nickname, the formatted number is shown; submitUpdate turns that exact
        // text back into null.
        nicknameInput.setText(
                phoneNumber.getNickname() != null
                        ? phoneNumber.getNickname()
                        : StringUtils.formatPhoneNumber(this, phoneNumber.getNumber()));
        loadOperators();
        activeSwitch.setChecked(phoneNumber.isEnabled());
    }

    private void setupCancelButton() {
        cancelButton.setOnClickListener(new EditNumberCloseListener(this));
    }

    /**
     * This method and the two below set the holder, loading and failed views so that exactly one
     * is visible.
     */
    final void showOperatorFailed() {
        operatorHolder.setVisibility(View.GONE);
        operatorLoading.setVisibility(View.GONE);
        operatorFailed.setVisibility(View.VISIBLE);
    }

    private void showOperatorLoading() {
        operatorHolder.setVisibility(View.GONE);
        operatorLoading.setVisibility(View.VISIBLE);
        operatorFailed.setVisibility(View.GONE);
    }

    private void showOperatorHolder() {
        operatorHolder.setVisibility(View.VISIBLE);
        operatorLoading.setVisibility(View.GONE);
        operatorFailed.setVisibility(View.GONE);
    }

    private void setupUpdateButton() {
        updateButton.setOnClickListener(new EditNumberSubmitListener(this));
    }

    void showToast(int stringResourceId) {
        Toast.makeText(this, stringResourceId, Toast.LENGTH_LONG).show();
    }

    /**
     * The processing overlay gets its own touch listener, so touches on it while a request runs
     * are handled there.
     */
    private void setupTouchBlocker() {
        processingView.setOnTouchListener(new EditNumberTouchListener(this));
    }

    private void showProcessing() {
        processingView.setVisibility(View.VISIBLE);
    }

    final void hideProcessing() {
        processingView.setVisibility(View.GONE);
    }

    /**
     * Reads the form, updates phoneNumber and sends it. The overlay stays up after sending and is
     * hidden here only when no API client is available.
     */
    final void submitUpdate() {
        hideKeyboard();
        showProcessing();
        showSubmitStep();

        final String selectedOperatorId = (String) operatorSpinner.getKey();
        final String selectedOperatorName = operatorSpinner.getValue() != null ? operatorSpinner.getValue().toString() : null;
        final String selectedCircleId = (String) circleSpinner.getKey();
        final String selectedCircleName = circleSpinner.getValue() != null ? circleSpinner.getValue().toString() : null;

        final CharSequence nickname = nicknameInput.getText();
        // A nickname equal to the formatted number is stored as null. For example, if the field
        // still shows the formatted default, no nickname is saved.
        phoneNumber.setNickname(
                nickname == null
                    || nickname.toString().equals(StringUtils.formatPhoneNumber(this, phoneNumber.getNumber()))
                    ? null
                    : nickname.toString());
        phoneNumber.setEnabled(activeSwitch.isChecked());

        // The operator changes only when a real key is selected; the hint's empty key keeps the
        // previous operator. The circle also needs circle support and a non-empty key.
        if (!StringUtils.isEmpty(selectedOperatorId)) {
            phoneNumber.setOperatorId(selectedOperatorId);
            phoneNumber.setOperatorName(selectedOperatorName);

            if (isCircleSupported() && !StringUtils.isEmpty(selectedCircleId)) {
                phoneNumber.setCircleId(selectedCircleId);
                phoneNumber.setCircleName(selectedCircleName);
            }
        }

        final JanaApiClient client = ApiClientProvider.getClient(this);
        if (client == null) {
            hideProcessing();
        } else {
            client.sendWithErrorCallback(
                    new UpdateNumberRequest(AppInfo.getSessionToken(this), phoneNumber),
                    new EditNumberResponseCallback(this),
                    new EditNumberFailureCallback(this));
        }
    }

    /**
     * Each failed check logs the cause and finishes the activity; a missing extra or a failed
     * lookup leaves phoneNumber null, which onCreate checks.
     */
    private void readPhoneNumberFromIntent() {
        final Intent intent = getIntent();
        if (!intent.hasExtra("phone_number")) {
            Log.e(TAG, "Started edit intent without phone number");
            finish();
        }

        final String phoneNumberString = intent.getStringExtra("phone_number");
        if (phoneNumberString == null) {
            Log.e(TAG, "Started edit intent with null phone number");
            finish();
        }

        phoneNumber = AccountStore.getInstance(this).getPhoneNumber(phoneNumberString);
        if (phoneNumber == null) {
            Log.e(TAG, "Failed to fetch phone number " + phoneNumberString + " from DB");
            finish();
        }
    }

    private void findViews() {
        nicknameInput = (EditText) findViewById(R.id.activity_edit_number_nickname);
        operatorSpinner = (KeyValueSpinner) findViewById(R.id.activity_edit_number_spinner_operator);
        circleSpinner = (KeyValueSpinner) findViewById(R.id.activity_edit_number_spinner_circle);
        activeSwitch = (SwitchCompat) findViewById(R.id.activity_edit_number_active_switch);
        updateButton = (Button) findViewById(R.id.activity_edit_number_update_button);
        cancelButton = (Button) findViewById(R.id.activity_edit_number_cancel_button);
        processingView = findViewById(R.id.activity_edit_number_processing_view);
        operatorHolder = findViewById(R.id.activity_edit_number_operator_holder);
        operatorLoading = findViewById(R.id.activity_edit_number_operator_loading);
        operatorFailed = findViewById(R.id.activity_edit_number_operator_failed_to_load);
    }
}
