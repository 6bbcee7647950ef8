/*
 * First registration step. The user types a phone number after a fixed country-code prefix, and
 * Enter, Done or the action-bar button submits the request built by getRequest. The response is
 * handled on the UI thread. A daily-closed error opens RegistrationClosedActivity, other errors go
 * to the base handler, and success stores the number and next status before opening the screen
 * RegistrationHelper picks. The base class's submitting flag blocks a second send until a callback
 * clears it.
 */
package co.miravio.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.api.registration.RegisterNumberRequest;
import co.miravio.exceptions.UnsupportedCountry;
import co.miravio.helpers.AppsflyerHelper;
import co.miravio.helpers.FabricHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.BrilliantHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.ApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;

public class RegistrationActivity extends BaseRegistrationActivity {
    /**
     * Error name that handleResponse compares exactly to route to RegistrationClosedActivity
     * instead of the generic error handling.
     */
    private static final String DAILY_REGISTRATION_CLOSED = "DailyRegistrationClosed";

    private final String TAG = "RegistrationActivity";

    /**
     * The prefix wraps the code: code "44" gives "(44) ", five characters, and an empty code gives
     * "() ". enteredNumber holds the text after the prefix and is recomputed after every edit.
     */
    private String COUNTRY_CODE;
    private String COUNTRY_CODE_VIEW;
    private String enteredNumber;

    @Bind(R.id.phone_number_entry) EditText phoneNumberView;

    private JanaApiClient browserClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        ButterKnife.bind(this);

        COUNTRY_CODE = getCountryCode();
        COUNTRY_CODE_VIEW = "(" + COUNTRY_CODE + ") ";

        phoneNumberView.setText(COUNTRY_CODE_VIEW);
        browserClient = ApiClient.getInstance(this);

        phoneNumberView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean baseHandled = false;

                // Either a hardware Enter key event or the IME Done action submits. Returning true
                // consumes the event.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                    register(RegistrationHelper.SubmitSource.KEYBOARD);
                    baseHandled = true;
                }

                return baseHandled;
            }
        });

        // prevent user from deleting prepend
        Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());
        // When an edit leaves the text without the prefix, the watcher writes the prefix back and
        // moves the cursor to the end, so the prefix cannot be deleted.
        phoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().startsWith(COUNTRY_CODE_VIEW)) {
                    phoneNumberView.setText(COUNTRY_CODE_VIEW);
                    Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());
                }

                // Both count checks read enteredNumber before it is updated at the end of this
                // method, so they see the value from before this edit. The enter count fires when
                // the text is longer than the prefix and the earlier value was not blank. The
                // clear count fires whenever the earlier value was blank.
                if (s.toString().length() > COUNTRY_CODE_VIEW.length() && !StringUtils.isBlank(enteredNumber)) {
                    ApiClient.count(RegistrationActivity.this, getString(getK2ID()), getString(R.string.k3_enter_phone_number));
                }

                if (StringUtils.isBlank(enteredNumber)) {
                    ApiClient.count(RegistrationActivity.this, getString(getK2ID()), getString(R.string.k3_clear_phone_number));
                }
                enteredNumber = phoneNumberView.getText().toString().substring(COUNTRY_CODE_VIEW.length());
            }
        });

        ApiClient.count(this, getString(getK2ID()), getString(R.string.k3_s1_view));
        AppsflyerHelper.trackRegistrationStart(this);
    }

    /**
     * An UnsupportedCountry leaves the code empty. The prefix then becomes "() " and the submitted
     * number carries no code.
     */
    private String getCountryCode() {
        String country = "";

        try {
            country = LocaleHelper.getCountryCode(this);
        } catch (UnsupportedCountry e) {
            // do nothing.  We'll return the default value for country, which is ""
        }

        return country;
    }

    /**
     * Strips the display prefix and puts the bare code in front, so with code "44", "(44) 7700"
     * becomes "447700". The input must start with the prefix, which the watcher maintains.
     */
    private String parsePhoneNumber(String enteredNumber) {
        String string = enteredNumber.substring(COUNTRY_CODE_VIEW.length());
        return COUNTRY_CODE + string;
    }

    private void register(RegistrationHelper.SubmitSource source) {
        if (!submitting) {
            String phoneNumber = phoneNumberView.getText().toString();
            // Only text longer than the prefix passes; nothing after the prefix is otherwise
            // checked here.
            if (phoneNumber.length() <= COUNTRY_CODE_VIEW.length()) {
                showError(R.string.phone_number_required);
                return;
            }
            ApiClient.count(this, getString(getK2ID()), getString(R.string.k3_s1_submit), source.toString());
            // Set before sending and cleared in both callbacks, so taps made while the request is
            // pending are ignored. View work in each callback goes through runOnUiThread.
            submitting = true;
            showLoading();
            String actualPhoneNumber = parsePhoneNumber(phoneNumber);

            browserClient.sendWithErrorCallback(getRequest(actualPhoneNumber), new JanaApiResponse.ResponseCallback() {
                @Override
                public void onResponse(final JanaApiResponse janaApiResponse) {
                    submitting = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The cast requires the response to be a RegisterNumberResponse,
                            // including for subclasses' requests; any other type throws
                            // ClassCastException on the UI thread.
                            handleResponse((RegisterNumberRequest.RegisterNumberResponse) janaApiResponse);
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
                                    // This callback has no response object, so RegistrationHelper
                                    // supplies the message, and showError hides the overlay.
                                    int som2ething_went_wrong = RegistrationHelper.getSomethingWrongError(getContext());
                                    showError(som2ething_went_wrong);
                                }
                            });
                        }
                    }
            );
        }
    }

    protected ApiRequest getRequest (String phoneNumber) {
        return new RegisterNumberRequest(phoneNumber, LocaleHelper.getCountry(this), LocaleHelper.getLanguage());
    }

    private void launchRegistrationClosedActivity() {
            Intent i = new Intent(this, RegistrationClosedActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
    }

    protected void handleResponse(RegisterNumberRequest.RegisterNumberResponse response) {
        if (!response.isSuccessful()) {
            // Only an error whose name exactly equals DAILY_REGISTRATION_CLOSED opens the closed
            // screen. A missing error or a blank name falls through to handleResponseErrors.
            if (response.getError() != null && !StringUtils.isBlank(response.getError().getName()) && response.getError().getName().equals(DAILY_REGISTRATION_CLOSED)) {
                launchRegistrationClosedActivity();
            } else {
                handleResponseErrors(response, R.string.k3_s1_error);
            }
        } else {
            // The number returned by the server is stored, not the typed one, and the status
            // advances to getNextRegistrationStatus. The next screen is then looked up by this
            // screen's expected status. Unlike the base-class redirects, the task is not cleared.
            FabricHelper.setUserPhoneNumber(response.getPhoneNumber());

            PreferencesManager.setPhoneNumber(getContext(), response.getPhoneNumber());
            PreferencesManager.setRegistrationStatus(getContext(), getNextRegistrationStatus().toString());
            BrilliantHelper.setJoinedAt(getContext());

            hideLoading();
            Intent i = new Intent(RegistrationActivity.this, RegistrationHelper.getRegistrationActivityClass(RegistrationActivity.this, getExpectedRegistrationStatus()));
            startActivity(i);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }
    }

    private Context getContext() {
        return RegistrationActivity.this;
    }

    public void doNothing(View view) {}

    @Override
    public void onBackPressed() {
        // Default Back handling finishes this screen first. WelcomeActivity is then started in the
        // same task with the right-side transition.
        super.onBackPressed();

        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);

        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_PHONE;
    }

    public RegistrationHelper.Status getNextRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_CONFIRMATION;
    }

    @Override
    protected void submitActionBar() {
        register(RegistrationHelper.SubmitSource.ACTION_BAR);
    }

    @Override
    int getActionBarButtonTextId() {
        return R.string.action_next;
    }
}
