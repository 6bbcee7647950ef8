/*
 * Final registration screen: loads the operator and circle lists, lets the user pick from them,
 * then saves the choice and the plan type and opens the browser screen. onStart fetches the lists,
 * and handleLoading either shows the spinners, shows the failed-list views with a retry, or ends
 * the session when the device is unknown. The finish action calls selectOperator; its success
 * stores the ids and names and triggers selectPlanType, whose success marks registration complete.
 * The loading flag and the inherited submitting flag are set before each request and cleared in
 * its callbacks, and both submit methods return early while either is set.
 */
package co.miravio.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import co.miravio.R;
import co.miravio.api.registration.GetOperatorsRequest;
import co.miravio.api.registration.SetOperatorRequest;
import co.miravio.api.registration.SetPlanTypeRequest;
import co.miravio.helpers.AppsflyerHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.managers.BalanceManager;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.MapUtils;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.DeviceNotFound;
import com.ralvonix.ewallet.sdk.view.KeyValueSpinner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SelectOperatorActivity extends BaseRegistrationActivity {
    /**
     * Plan type that selectPlanType sends unless a subclass overrides getDataKey.
     */
    public static final String TALK_TIME = "talktime";

    protected TextView selectOperatorText;
    protected KeyValueSpinner operatorSpinner;
    protected KeyValueSpinner circleSpinner;
    protected TextView operatorListFailedText;
    protected Button retryButton;

    /**
     * Shared client from ApiClient.getInstance; all three requests go through its
     * sendWithErrorCallback, and each callback posts its view work with runOnUiThread.
     */
    private JanaApiClient browserClient;
    /**
     * Key-to-name maps from the last successful operators response; handleSetOperatorResponse
     * looks up the saved names here, so these must be filled before an operator submit succeeds.
     */
    private HashMap<String, String> operators;
    private HashMap<String, String> circles;
    /**
     * True while the operators request is in flight; selectOperator and selectPlanType refuse to
     * start until a callback clears it.
     */
    private boolean loading = false;
    /**
     * Keys captured when the operator request is sent, so the values stored on success are the
     * ones submitted even if the spinners change meanwhile.
     */
    private String selectedOperatorKey;
    private String selectedCircleKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_operator);

        this.browserClient = ApiClient.getInstance(this);
        this.init();
    }

    protected String getOperatorKey() {
        return (String) this.operatorSpinner.getKey();
    }

    /**
     * Circles apply only in India; elsewhere null is returned and sent as the circle in
     * SetOperatorRequest.
     */
    protected String getCircleKey() {

        if (LocaleHelper.isIndia(this)) {
            return (String) this.circleSpinner.getKey();
        }
        return null;
    }

    /**
     * Hook for the plan type; if an override returns an empty value, selectPlanType shows
     * data_plan_required instead of sending.
     */
    protected String getDataKey() {
        return TALK_TIME;
    }

    protected void init() {
        this.selectOperatorText = (TextView) findViewById(R.id.select_operator_text);
        this.operatorSpinner = (KeyValueSpinner) findViewById(R.id.phone_operator_spinner);
        this.circleSpinner = (KeyValueSpinner) findViewById(R.id.phone_circle_spinner);

        this.operatorListFailedText = (TextView) findViewById(R.id.operators_failed_to_load);
        this.retryButton = (Button) findViewById(R.id.retry_operator_load);

        setSpinnerArrowColor();
        setOperatorActionBarTitle();
    }

    /**
     * Runs after the operator is saved: starts the plan type request, then asks BalanceManager for
     * the server data usage amounts.
     */
    protected void setOperatorResponse() {
        selectPlanType();
        BalanceManager.getServerDataUsageAmounts(this, null);
    }

    protected void setSpinnerArrowColor() {
        this.operatorSpinner.getBackground().setColorFilter(getResources().getColor(R.color.darker_grey),
                PorterDuff.Mode.SRC_ATOP);
        this.circleSpinner.getBackground().setColorFilter(getResources().getColor(R.color.darker_grey),
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Listeners are attached before items are set; each spinner gets the response map sorted by
     * name, with a hint entry first, and preselects the server's current operator or circle.
     */
    public void updateSpinnersOnResponse(GetOperatorsRequest.GetOperatorsResponse response) {
        this.initSpinnerSelectionListener(operatorSpinner, R.string.k3_select_operator);
        this.initSpinnerSelectionListener(circleSpinner, R.string.k3_select_circle);
        this.setSpinnerItems(this.operatorSpinner, MapUtils.sortByStringValues(response.getOperators()),
                response.getCurrentOperator(), getString(R.string.select_operator));
        this.setSpinnerItems(this.circleSpinner, MapUtils.sortByStringValues(response.getCircles()),
                response.getCurrentCircle(), getString(R.string.select_circle));
    }

    /**
     * Retitles the screen for edit mode when the intent extra keyed by set_operator_circle_mode
     * equals the edit value; with no extras or any other value the default title stays.
     */
    private void setOperatorActionBarTitle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String operatorKey = getResources().getString(R.string.set_operator_circle_mode);
            if (bundle.containsKey(operatorKey) && bundle.getString(operatorKey)
                    .equals(getResources().getString(R.string.set_operator_circle_mode_edit))) {
                setTitle(getResources().getString(R.string.title_activity_edit_operator));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Operators are fetched on every start, so returning to the screen reloads the lists;
        // loading blocks submission until a callback clears it.
        this.showLoading();
        this.loading = true;

        getOperators();
    }

    private void getOperators() {
        String language = LocaleHelper.getLanguage();
        // Both callbacks clear loading on the calling thread and then post the view work. A
        // transport failure shows the failed-list views and a generic error, while any response,
        // successful or not, goes to handleLoading.
        browserClient.sendWithErrorCallback(new GetOperatorsRequest(language),
                new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(final JanaApiResponse getOperatorsResponse) {
                        loading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelectOperatorActivity.this.handleLoading((GetOperatorsRequest.GetOperatorsResponse) getOperatorsResponse);
                            }
                        });
                    }
                },
                new JanaApiResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        loading = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleOperatorListFailedToLoad();
                                int errorId = RegistrationHelper.getSomethingWrongError(getContext());
                                showError(errorId);
                            }
                        });
                    }
                });

        // The screen view is counted when the request is sent, on retries too, whatever the
        // outcome.
        ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_s3_view)});
    }

    /**
     * View-taking overload, the signature Android uses for layout click handlers; it repeats
     * onStart's loading setup before fetching again.
     */
    public void getOperators(View v) {
        this.showLoading();
        this.loading = true;
        this.getOperators();
    }

    private void handleLoading(GetOperatorsRequest.GetOperatorsResponse getOperatorsResponse) {
        // A failed response whose error is DeviceNotFound or a subclass of it (isAssignableFrom)
        // drops the session and returns to the welcome screen without an error message. Other
        // failures use the error's message id, or api_client_error when no error is attached.
        if (!getOperatorsResponse.isSuccessful()) {
            int errorId = R.string.api_client_error;
            if (getOperatorsResponse.hasError()) {
                if (DeviceNotFound.class.isAssignableFrom(getOperatorsResponse.getError().getClass())) {
                    RegistrationHelper.deleteSession(this);
                    sendBackToWelcomeScreen();
                    return;
                }
                errorId = getOperatorsResponse.getError().getMessageResId();
            }
            handleOperatorListFailedToLoad();
            showError(errorId);
        } else {
            // Success reverses the visibility changes made by handleOperatorListFailedToLoad
            // before filling the spinners.
            this.selectOperatorText.setVisibility(View.VISIBLE);
            this.operatorSpinner.setVisibility(View.VISIBLE);
            this.circleSpinner.setVisibility(View.VISIBLE);
            this.operatorListFailedText.setVisibility(View.GONE);
            this.retryButton.setVisibility(View.GONE);

            // A blank current operator is counted as unidentified; otherwise the operator and
            // circle are counted, with a blank circle sent as an empty string.
            if (StringUtils.isBlank(getOperatorsResponse.getCurrentOperator())) {
                ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_operator_identification_unknown)});
            } else {
                String circlesOnResponse = getOperatorsResponse.getCurrentCircle();
                circlesOnResponse = StringUtils.isBlank(circlesOnResponse) ? "" : circlesOnResponse;
                ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_get_operator_success),
                        getOperatorsResponse.getCurrentOperator(), circlesOnResponse});
            }

            this.operators = getOperatorsResponse.getOperators();
            this.circles = getOperatorsResponse.getCircles();

            this.updateSpinnersOnResponse(getOperatorsResponse);
            hideLoading();
        }
    }

    private void handleOperatorListFailedToLoad() {
        this.selectOperatorText.setVisibility(View.GONE);
        this.operatorSpinner.setVisibility(View.GONE);
        this.circleSpinner.setVisibility(View.GONE);
        this.operatorListFailedText.setVisibility(View.VISIBLE);
        this.retryButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each selection is counted with the spinner's event key and its current key, then passed to
     * the selectedOperatorAction hook.
     */
    public void initSpinnerSelectionListener(final KeyValueSpinner spinner, final int keyText) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ApiClient.count(SelectOperatorActivity.this, new String[]{SelectOperatorActivity.this.getString(SelectOperatorActivity.this.getK2ID()),
                        SelectOperatorActivity.this.getString(keyText), spinner.getKey().toString()});
                selectedOperatorAction();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hook called after each spinner selection; does nothing here.
     */
    protected void selectedOperatorAction() {
        // Default implementation
    }

    /**
     * Shows the spinner only for a non-empty list; a null or empty list hides it and leaves its
     * previous adapter in place.
     */
    public void setSpinnerItems(KeyValueSpinner spinner, HashMap spinnerList, String operatorId, String hint) {
        if (spinnerList != null && spinnerList.size() != 0) {
            spinner.setVisibility(View.VISIBLE);
            Map<String, String> spinnerData = new LinkedHashMap<>();
            // The hint goes first under the empty key, so leaving it selected makes getOperatorKey
            // return an empty string, which selectOperator rejects. LinkedHashMap keeps this
            // order, and if the list itself has an empty key, putAll replaces the hint text but
            // keeps the entry first.
            spinnerData.put("", hint);
            spinnerData.putAll(spinnerList);
            KeyValueSpinner.KeyValueAdapter adapter = KeyValueSpinner.KeyValueAdapter.fromMap(this, spinnerData, R.layout.ui_spinner_item);
            adapter.hidePrompt();
            adapter.setDropDownViewResource(R.layout.ui_dropdown_spinner_item);
            adapter.notifyDataSetChanged();
            spinner.setAdapter(adapter);
            // Preselects the key the server reported as current.
            spinner.setSelectionByKey(operatorId);
            spinner.setEnabled(true);
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    public void selectOperator() {
        // Stops a second submit while one is pending, and stops submitting before the lists have
        // arrived.
        if (submitting || loading) {
            return;
        }

        String operator = this.getOperatorKey();
        if (TextUtils.isEmpty(operator)) {
            showError(R.string.operator_required);
            return;
        }

        String circle = this.getCircleKey();
        // Only blocks an empty circle in India; elsewhere getCircleKey returns null, so the null
        // test skips the check. Example: in India with the hint still selected the key is "" and
        // circle_required is shown.
        if (circle != null && TextUtils.isEmpty(circle) && LocaleHelper.isIndia(this)) {
            showError(R.string.circle_required);
            return;
        }

        final String phone = PreferencesManager.getPhoneNumber(this);

        ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_s3_submit)});

        showLoading();
        submitting = true;
        selectedOperatorKey = operator;
        selectedCircleKey = circle;
        browserClient.sendWithErrorCallback(new SetOperatorRequest(phone, operator, circle),
                new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(final JanaApiResponse setOperatorResponse) {
                        // submitting is cleared before the view work is posted, so when
                        // handleSetOperatorResponse reaches selectPlanType, that method's guard
                        // lets the second request through.
                        submitting = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelectOperatorActivity.this.handleSetOperatorResponse((SetOperatorRequest.SetOperatorResponse) setOperatorResponse);
                            }
                        });
                    }
                }, new JanaApiResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        submitting = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorId = RegistrationHelper.getSomethingWrongError(getContext());
                                showError(errorId);
                            }
                        });
                    }
                });
    }

    /**
     * Second registration step, reached through setOperatorResponse; sends the plan type from
     * getDataKey for the stored phone number.
     */
    public void selectPlanType() {
        if (submitting || loading) {
            return;
        }

        final String planType = getDataKey();
        if (TextUtils.isEmpty(planType)) {
            showError(R.string.data_plan_required);
            return;
        }

        final String phone = PreferencesManager.getPhoneNumber(this);

        // Counts the same submit event as selectOperator, so one pass through both steps records
        // it twice.
        ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_s3_submit)});

        showLoading();
        submitting = true;
        browserClient.sendWithErrorCallback(new SetPlanTypeRequest(phone, planType),
                new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(final JanaApiResponse setPlanTypeResponse) {
                        submitting = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SelectOperatorActivity.this.handleSetPlanTypeResponse((SetPlanTypeRequest.SetPlanTypeResponse) setPlanTypeResponse);
                            }
                        });
                    }
                }, new JanaApiResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        submitting = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorId = RegistrationHelper.getSomethingWrongError(getContext());
                                showError(errorId);
                            }
                        });
                    }
                });
    }

    /**
     * Errors go to handleResponseErrors with the k3_s3_error event. Success stores the submitted
     * ids and their names from the maps filled in handleLoading; outside India selectedCircleKey
     * is null, so the circle name is whatever circles maps null to.
     */
    private void handleSetOperatorResponse(SetOperatorRequest.SetOperatorResponse setOperatorResponse) {
        if (!setOperatorResponse.isSuccessful()) {
            this.handleResponseErrors(setOperatorResponse, R.string.k3_s3_error);
        } else {
            PreferencesManager.setOperatorId(getApplicationContext(), selectedOperatorKey);
            PreferencesManager.setCircleId(getApplicationContext(), selectedCircleKey);
            PreferencesManager.setOperatorName(getApplicationContext(), operators.get(selectedOperatorKey));
            PreferencesManager.setCircleName(getApplicationContext(), circles.get(selectedCircleKey));

            setOperatorResponse();
        }
    }

    private void handleSetPlanTypeResponse(SetPlanTypeRequest.SetPlanTypeResponse response) {
        if (!response.isSuccessful()) {
            this.handleResponseErrors(response, R.string.k3_s3_error);
        } else {

            // The REGISTERED status is stored before the screen is left.
            PreferencesManager.setRegistrationStatus(getContext(), RegistrationHelper.Status.REGISTERED.toString());

            this.hideLoading();
            Intent gotoDashboard = new Intent(this, BrowserActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the existing task, so Back from the browser
            // screen does not return to registration.
            gotoDashboard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            gotoDashboard.putExtra("from_registration", true);
            startActivity(gotoDashboard);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);

            ApiClient.count(this, new String[]{getString(this.getK2ID()), getString(R.string.k3_registration_complete)});
            AppsflyerHelper.trackRegistrationComplete(this);
        }
    }

    @Override
    int getActionBarButtonTextId() {
        return R.string.action_finish;
    }

    /**
     * The action bar button, labelled finish, starts the operator submit; the plan type request
     * follows from its success.
     */
    @Override
    void submitActionBar() {
        selectOperator();
    }

    private Context getContext() {
        return this;
    }

    /**
     * Registration status this screen expects when it is opened.
     */
    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_OPERATOR;
    }

    /**
     * Empty click handler: clicks on views that use it are absorbed with no action.
     */
    public void doNothing(View view) {
    }

}
