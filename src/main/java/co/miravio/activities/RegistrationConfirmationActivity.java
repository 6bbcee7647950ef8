/*
 * Runs the confirmation step of registration. The user types a four-character code, or an incoming
 * SMS fills it in, and the code is sent with the stored phone number for verification. An SMS
 * receiver is registered in onResume and removed in onPause, so codes are read only while the
 * screen is in front. On success the user data is saved, the registration status advances, and the
 * next registration screen starts. Back and start-over move the status back to phone entry.
 */
package co.miravio.activities;

import app.logging.Logger;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.api.registration.ResendConfirmationCodeRequest;
import co.miravio.api.registration.VerifyConfirmationCodeRequest;
import co.miravio.helpers.LuckyBrowserHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.helpers.TopupHistoryHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SMSConfirmationParser;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.ApiRequest;
import com.ralvonix.apiclient.api.JanaApiResponse;

public class RegistrationConfirmationActivity extends BaseRegistrationActivity {


    private static final String TAG = RegistrationConfirmationActivity.class.getSimpleName();
    /**
     * Latest text of the code field, refreshed by the text watcher on every edit.
     */
    private String enteredNumber;
    private JanaApiClient browserClient;
    @Bind(R.id.confirmation_code_entry)
    EditText codeView;
    @Bind(R.id.resend_text)
    TextView resendView;
    @Bind(R.id.confirmation_text)
    TextView confirmationText;
    private boolean resending = false;
    /**
     * Non-null only between listenForSMS and unregisterSMSReceiver, and stays null below KitKat,
     * where no receiver is created.
     */
    private BroadcastReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_confirmation);
        // Must run after setContentView so the bound ids exist, and before any use of the bound
        // views.
        ButterKnife.bind(this);
        // The resend label is stored as HTML markup, so it is parsed into styled text before
        // display.
        resendView.setText(Html.fromHtml(getString(R.string.resend_SMS)));
        String phoneNumber = PreferencesManager.getPhoneNumber(this);
        confirmationText.setText(getString(R.string.confirmation_page_text, phoneNumber));
        browserClient = ApiClient.getInstance(this);

        codeView.requestFocus();
        codeView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // A hardware Enter key arrives with a KeyEvent, while the soft keyboard's Done
                // button comes as IME_ACTION_DONE, possibly with a null event, hence the null
                // check. Other actions return false and keep their default handling.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    registrationConfirmation(RegistrationHelper.SubmitSource.KEYBOARD);
                    handled = true;
                }
                return handled;
            }
        });

        // Only afterTextChanged does work; the other two methods stay empty because TextWatcher
        // requires all three.
        codeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                enteredNumber = codeView.getText().toString();
                // A blank field counts as a clear event and any other text as an entry event, so
                // typing "1" and then deleting it records one of each.
                if (!StringUtils.isBlank(enteredNumber)) {
                    ApiClient.count(RegistrationConfirmationActivity.this, getString(getK2ID()), getString(R.string.k3_enter_confirmation_code));
                } else {
                    ApiClient.count(RegistrationConfirmationActivity.this,getString(getK2ID()),getString(R.string.k3_clear_confirmation_code));
                }
            }
        });


        // Counted once per creation of the activity as the screen-view event.
        ApiClient.count(this, getString(getK2ID()), getString(R.string.k3_s2_view));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on each resume because onPause unregisters it.
        listenForSMS();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void listenForSMS() {
        // SMS reading is attempted only on KitKat and later; on older releases the user must type
        // the code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent queryIntent) {
                    Bundle bundle = queryIntent.getExtras();
                    SmsMessage[] msgs;
                    String smsCode = null;
                    if (bundle != null) {
                        try {
                            // The SMS_RECEIVED broadcast carries its raw messages as a "pdus"
                            // array of byte arrays. A missing or malformed array throws, and the
                            // catch below only logs the exception.
                            Object[] pdus = (Object[]) bundle.get("pdus");
                            msgs = new SmsMessage[pdus.length];
                            for (int i = 0; i < msgs.length; i++) {
                                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                                // Parts are parsed in order and the loop stops at the first one
                                // that yields a non-blank code, so later parts are ignored once a
                                // code is found.
                                smsCode = SMSConfirmationParser.parseConfirmationCode(msgs[i]);
                                if (!StringUtils.isBlank(smsCode)) {
                                    // Setting the text also fires the text watcher, so the entry
                                    // event is counted just as it is for typing.
                                    codeView.setText(smsCode);
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e.getMessage());
                        }
                        // The code is submitted only if some part yielded one.
                        // registrationConfirmation still checks the length, so a parsed code of
                        // another length shows the error instead of being sent.
                        if (!StringUtils.isBlank(smsCode)) {
                            registrationConfirmation(RegistrationHelper.SubmitSource.SMS_READ);
                        }
                    }
                }
            };
            registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        }
    }

    private void unregisterSMSReceiver() {
        // The null guard makes this a no-op when nothing was registered, for example below KitKat.
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSMSReceiver();
    }

    /**
     * Verifies the entered code and tags the analytics event with where the submit came from.
     * Example: "123" fails the length check and shows code_required without any request, while
     * "1234" shows the loader and is sent.
     */
    private void registrationConfirmation(RegistrationHelper.SubmitSource source) {
        // The call does nothing while either flag is set, so repeated Enter presses during a
        // verify do not send duplicate requests.
        if (!submitting && !resending) {
            String code = codeView.getText().toString();
            if (code.length() != 4) {
                showError(R.string.code_required);
            } else {
                String phoneNumber = PreferencesManager.getPhoneNumber(this);
                ApiClient.count(this, getString(getK2ID()), getString(R.string.k3_s2_submit), source.toString());
                showLoading();

                // Set before sending and cleared in both callbacks, so further submits are blocked
                // until a response or failure arrives.
                submitting = true;
                browserClient.sendWithErrorCallback(getRequest(phoneNumber, code), new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(final JanaApiResponse verifyResponse) {
                        // The flag is cleared directly, but all UI work is posted through
                        // runOnUiThread.
                        submitting = false;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                handleResponse((VerifyConfirmationCodeRequest.VerifyConfirmationCodeResponse) verifyResponse);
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
                                // Failures of the request show a generic message chosen by
                                // RegistrationHelper instead of a server error.
                                int somethingWrongError = RegistrationHelper.getSomethingWrongError(getContext());
                                showError(somethingWrongError);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Protected so a subclass can send a different request for the same phone number and code.
     */
    protected ApiRequest getRequest(String phoneNumber,String code){
        return new VerifyConfirmationCodeRequest(phoneNumber, code);
    }

    private void handleResponse(VerifyConfirmationCodeRequest.VerifyConfirmationCodeResponse response) {
        // Rejected responses go to the shared error handler under this step's error event key.
        if (!response.isSuccessful()) {
            handleResponseErrors(response, R.string.k3_s2_error);
        } else {
            // The verified user's data is saved and syncs are started before the status advances.
            PreferencesManager.setUserId(this, response.getUserId());


            LuckyBrowserHelper.setReceivedPrecredit(this, response.hasReceivedLuckyPrecredit());
            LuckyBrowserHelper.syncAll(this);
            TopupHistoryHelper.updateTopupHistory(this);

            ExperimentHelper.storeExperimentData(this, response.getExperimentData());

            // Advances the stored status to the value of getNextRegistrationStatus,
            // PENDING_OPERATOR here, before the next screen starts.
            PreferencesManager.setRegistrationStatus(this, getNextRegistrationStatus().toString());

            hideLoading();
            // The target screen is looked up from this step's expected status. The same status is
            // passed as "previous_activity" so the next screen can tell where it came from.
            Intent intent = new Intent(this, RegistrationHelper.getRegistrationActivityClass(this, getExpectedRegistrationStatus()));
            intent.putExtra("previous_activity", getExpectedRegistrationStatus().toString());
            // This class returns PENDING_CONFIRMATION, so the next screen starts a fresh task that
            // clears the back stack, and back cannot return to this step.
            if(getExpectedRegistrationStatus() == RegistrationHelper.Status.PENDING_CONFIRMATION) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
        }
    }

    private Context getContext() {
        return this;
    }

    /**
     * Takes a View so it can serve as a click handler. It requests a new code for the stored phone
     * number and passes no failure callback, so only responses reach handleResend.
     */
    public void resendSMSCode(View view) {
        if (!submitting && !resending) {
            String phoneNumber = PreferencesManager.getPhoneNumber(this);
            ApiClient.count(this, getK2ID(), R.string.k3_resend_code_submit);
            browserClient.sendWithCallback(new ResendConfirmationCodeRequest(phoneNumber), new JanaApiResponse.ResponseCallback() {
                @Override
                public void onResponse(final JanaApiResponse resendResponse) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            handleResend((ResendConfirmationCodeRequest.ResendConfirmationCodeResponse) resendResponse);
                        }
                    });
                }
            });
        }
    }

    private void handleResend(ResendConfirmationCodeRequest.ResendConfirmationCodeResponse response) {
        // A null response counts an error event with the default error key and shows a generic
        // toast.
        if (response == null) {
            ApiClient.count(this, getK2ID(), R.string.k3_resend_code_error, R.string.k4_default_error);
            String errorMessage = getString(RegistrationHelper.getSomethingWrongError(getContext()));
            Toast.makeText(RegistrationConfirmationActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        } else if (response.isSuccessful()) {
            Toast.makeText(RegistrationConfirmationActivity.this, getString(R.string.confirmation_sent_again), Toast.LENGTH_SHORT).show();
        } else {
            // Other unsuccessful responses go to the shared error handler under the resend error
            // key.
            handleResponseErrors(response, R.string.k3_resend_code_error);
        }
    }

    @Override
    void submitActionBar() {
        registrationConfirmation(RegistrationHelper.SubmitSource.ACTION_BAR);
    }

    @Override
    int getActionBarButtonTextId() {
        return R.string.action_next;
    }

    @Override
    public RegistrationHelper.Status getExpectedRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_CONFIRMATION;
    }

    public RegistrationHelper.Status getNextRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_OPERATOR;
    }

    public RegistrationHelper.Status getPreviousRegistrationStatus() {
        return RegistrationHelper.Status.PENDING_PHONE;
    }

    public void doNothing(View view) {
        // Click handler that deliberately swallows clicks on this view
    }

    @Override
    public void onBackPressed() {
        // After leaving, the status is reset to the previous step so the flow resumes at phone
        // entry. The right-side animations mirror the left ones used when moving forward.
        super.onBackPressed();
        PreferencesManager.setRegistrationStatus(this, getPreviousRegistrationStatus().toString());
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    /**
     * Resets the status to phone entry, counts the event with the current phone number, and
     * returns to the welcome screen.
     */
    public void startOver(View view) {
        PreferencesManager.setRegistrationStatus(this, RegistrationHelper.Status.PENDING_PHONE.toString());
        ApiClient.count(this, getString(getK2ID()), getString(R.string.k3_start_over), PreferencesManager.getPhoneNumber(this));
        sendBackToWelcomeScreen();
    }
}
