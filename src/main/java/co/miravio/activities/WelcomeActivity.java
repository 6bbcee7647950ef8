/*
 * Decides what the entry screen does on each resume: forward a logged-in user to the browser,
 * resume wallet-side registration, or ask the server whether registration is closed. The server
 * check retries failures through a main-thread Handler and, on an answer, marks the user as
 * waitlisted or closed, or falls through to handleWalletRegistration. Registration results arrive
 * as RegisterNumberEvent posts on the EventBus and are handled in onRegister while the activity is
 * started, with each outcome recorded as a RegistrationHelper status.
 */
package co.miravio.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.miravio.R;
import co.miravio.api.registration.RegisterNumberRequest;
import co.miravio.api.waitlist.CheckQueueStatusRequest;
import co.miravio.events.RegisterNumberEvent;
import co.miravio.helpers.AppsflyerHelper;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.models.referrals.ReferralAttributes;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import java.util.Optional;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.ShareHelper;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.ToastMessage;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.WalletSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WelcomeActivity extends BaseZenActivity {
    @Bind(R.id.get_started_button)
    Button getStarted;
    @Bind(R.id.welcome_text)
    TextView welcomeText;
    @Bind(R.id.spinner)
    ProgressBar spinner;

    /**
     * Error name that onRegister matches exactly; when a failed registration carries it, the user
     * is sent to the waitlist sign-up screen instead of seeing a toast.
     */
    private static final String DAILY_REGISTRATION_CLOSED = "DailyRegistrationClosed";
    /**
     * Together these bound the queue-status check: up to five retries, each started 2000 ms after
     * the previous failure.
     */
    private static final int MAX_NUM_RETRIES = 5;
    private static final long RETRY_WAIT_TIME = 2000;

    /**
     * Failures since the last reset; reset on each resume, on any answer, and after giving up.
     */
    private int queueClosedRetries = 0;
    private JanaApiClient browserClient;
    private final String TAG = "WelcomeActivity";
    /**
     * Time the status check began, or 0 if it never started; it is stamped only in onResume, so
     * retries count toward the logged duration.
     */
    private long requestStartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ButterKnife.bind(this);
        welcomeText.setText(Html.fromHtml(getString(R.string.welcome_text)));
        ApiClient.count(this, R.string.k2_registration_flow, R.string.k3_welcome_view);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register us as an observer so we can receive notification of successful registration
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister us as an observer
        EventBus.getDefault().unregister(this);
    }

    /**
     * Is notified of the result from the register number request
     */
    @Subscribe
    public void onRegister(RegisterNumberEvent event) {
        if (event.isSuccessful()) {
            RegistrationHelper.setStatusAndSend(this, RegistrationHelper.Status.PENDING_DEMO_DATA);
        } else {
            Optional<JanaApiError> error = event.getError();
            // The blank check runs before equals, so a missing or blank name goes to the toast
            // branch.
            if (error.isPresent() && !StringUtils.isBlank(error.get().getName())
                    && error.get().getName().equals(DAILY_REGISTRATION_CLOSED)) {
                launchWaitlistRegistration();
            } else {
                // Without a server error the generic client error text is shown; a present error
                // supplies its own message resource.
                int errorMsgId = error.isPresent() ? error.get().getMessageResId() : R.string.api_client_error;
                ToastMessage.show(getBaseContext(), getBaseContext().getString(errorMsgId), Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-in user is sent to BrowserActivity in a fresh task, with the back stack
        // cleared, and this activity finished.
        if (RegistrationHelper.isLoggedIn(this)) {
            Intent intent = new Intent(this, BrowserActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }

        if (shouldSkipToWallet()) {
            handleWalletRegistration();
        } else if (!RegistrationHelper.sendToRegFlow(this)) {
            queueClosedRetries = 0;
            browserClient = ApiClient.getInstance(this);

            if (!RegistrationHelper.isCurrentStatusInQueue(this)) {
                this.requestStartTime = System.currentTimeMillis();
                handleCheckRegistrationClosed();
            }
        }
    }

    private boolean shouldSkipToWallet() {
        // Any one of the three checks is enough: for example a user with status IN_EWALLET, set by
        // startRegistration, returns from the wallet flow and lands in handleWalletRegistration
        // rather than the status check.
        boolean previouslyRegistered = RegistrationHelper.getPreviousRegistraionStatus(this) == RegistrationHelper.Status.REGISTERED;
        boolean stillInEWallet = RegistrationHelper.getCurrentStatus(this) == RegistrationHelper.Status.IN_EWALLET;
        boolean registeredButNotLoggedIn = RegistrationHelper.isRegistered(this) && !WalletSDK.isLoggedIn(this);

        return previouslyRegistered || stillInEWallet || registeredButNotLoggedIn;
    }

    /**
     * If the user is logged into the wallet but not registered with us, sends a register request.
     * If they are registered with us but not logged into the wallet, starts the wallet
     * registration flow again.
     */
    private void handleWalletRegistration() {
        boolean movingFromWalletToBrowser = false;

        // The relogin_wallet extra is read once and then removed from the intent, so a later
        // resume with the same intent no longer treats the user as moving from wallet to browser.
        if (getIntent().hasExtra("relogin_wallet")) {
            movingFromWalletToBrowser = getIntent().getBooleanExtra("relogin_wallet", false);
            getIntent().removeExtra("relogin_wallet");
        }

        // Registers with the API a user the wallet already knows: the user id and status are
        // stored and the button hidden before the request, and the reply is turned into a
        // RegisterNumberEvent that onRegister handles.
        if (!movingFromWalletToBrowser && WalletSDK.isLoggedIn(this) && !RegistrationHelper.isRegistered(this)) {
            ApiClient.count(this, R.string.k2_registration_flow, R.string.k3_wallet_not_browser);
            showLoading();
            PreferencesManager.setUserId(this, WalletSDK.getUserId(this));
            RegistrationHelper.setRegistrationStatus(this, RegistrationHelper.Status.WALLET_REGISTERED);
            getStarted.setVisibility(View.GONE); // don't let the user press the button
            JanaApiClient client = ApiClient.getInstance(this);

            if (client != null) {
                ReferralAttributes attrs = ShareHelper.getReferrerAttributes(this);
                client.sendWithCallback(new RegisterNumberRequest(WalletSDK.getLastLoginPhoneNumber(this),
                        LocaleHelper.getCountry(this),
                        WalletSDK.getUserId(this),
                        attrs.getReferralCode(),
                        attrs.getEvent(),
                        attrs.getSource()),
                        new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(JanaApiResponse response) {
                        // A null reply, like a missing client, posts nothing, leaving the spinner
                        // on and the button hidden.
                        if (null != response) {
                            if (!response.isSuccessful()) {
                                // same behavior as if user fails backend registration
                                EventBus.getDefault().post(new RegisterNumberEvent(false, response.getError()));
                            } else {
                                ApiClient.count(WelcomeActivity.this, R.string.k2_registration_flow, R.string.k3_user_registered);

                                RegisterNumberRequest.RegisterNumberResponse registerResponse =
                                        (RegisterNumberRequest.RegisterNumberResponse) response;
                                ExperimentHelper.storeExperimentData(getBaseContext(), registerResponse.getExperimentData());
                                ShareHelper.saveReferralCode(getBaseContext(), registerResponse.getReferralCode());
                                EventBus.getDefault().post(new RegisterNumberEvent(true));
                            }
                        }
                    }
                });
            }

        } else if (RegistrationHelper.isRegistered(this) && !WalletSDK.isLoggedIn(this)) {
            // Registered in our API but not logged into EWallet
            ApiClient.count(this, R.string.k2_registration_flow, R.string.k3_registered_not_wallet);
            WalletSDK.startRegistrationFlow(this);
        } else {
            // Any other state, such as a user neither registered nor logged into the wallet, ends
            // with the spinner hidden and the button offered.
            hideLoading();
            getStarted.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.get_started_button)
    public void startRegistration(View view) {
        // Status IN_EWALLET is set before the wallet flow starts, so when this activity resumes
        // shouldSkipToWallet is true and handleWalletRegistration decides the next step.
        RegistrationHelper.setRegistrationStatus(this, RegistrationHelper.Status.IN_EWALLET);

        ApiClient.count(this, R.string.k2_registration_flow, R.string.k3_start_wallet_reg);
        AppsflyerHelper.trackRegistrationStart(this);
        WalletSDK.startRegistrationFlow(this);
    }

    private void handleCheckRegistrationClosed() {
        ApiClient.count(this, getString(R.string.k2_check_queue_status), getString(R.string.k3_request_start));
        showLoading();
        String country = LocaleHelper.getCountry(this);
        // Both callbacks lead to handleFailure: the reply callback for a null or unsuccessful
        // reply, and the separate failure callback.
        browserClient.sendWithErrorCallback(new CheckQueueStatusRequest(country), new JanaApiResponse.ResponseCallback() {
            @Override
            public void onResponse(final JanaApiResponse response) {
                if (response != null && response.isSuccessful()) {
                    // The elapsed time spans every retry since onResume stamped the start: a first
                    // try at 0 that fails and a retry answered at 2300 ms log 2300.
                    if (requestStartTime > 0) {
                        ApiClient.count(WelcomeActivity.this, getString(R.string.k2_check_queue_status),
                                getString(R.string.k3_time_ms_before_completing),
                                String.valueOf(System.currentTimeMillis() - requestStartTime));
                    }
                    // Only the successful reply is moved to the main thread, where handleResponse
                    // touches views through handleWalletRegistration.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse((CheckQueueStatusRequest.StatusResponse) response);
                        }
                    });
                } else {
                    handleFailure();
                }
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                handleFailure();
            }
        });
    }

    private void handleFailure() {
        // Post-increment compares the old count: failures seen with counts 0 to 4 schedule a
        // retry, and the sixth failure, seen with 5, gives up, so at most six requests go out
        // before the status becomes REGISTRATION_CLOSED.
        if (queueClosedRetries++ >= MAX_NUM_RETRIES) {
            ApiClient.count(this, R.string.k2_check_queue_status, R.string.k3_max_fail_rate,
                    R.string.k4_passing_off_to_waitlist);
            RegistrationHelper.setStatusAndSend(this, RegistrationHelper.Status.REGISTRATION_CLOSED);
            queueClosedRetries = 0;
        } else {
            // The retry is posted to the main looper, so it runs on the UI thread whichever thread
            // reported the failure.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleCheckRegistrationClosed();
                }
            }, RETRY_WAIT_TIME);
        }
    }

    private void handleResponse(CheckQueueStatusRequest.StatusResponse response) {
        boolean shouldHideStartButtonStatus = response.isRegistrationClosed();
        queueClosedRetries = 0;

        // Closed registration only matters for users the server does not report as registered; a
        // registered user goes on to the wallet checks like an open one.
        if (shouldHideStartButtonStatus && !response.isRegistered()) {
            ApiClient.count(this, getString(R.string.k2_check_queue_status), getString(R.string.k3_registration_closed));

            // Mark the user as in Waitlist if they are in the queue
            if (response.isInQueue()) {
                RegistrationHelper.setStatusAndSend(this, RegistrationHelper.Status.IN_WAITLIST);
            } else {
                RegistrationHelper.setStatusAndSend(this, RegistrationHelper.Status.REGISTRATION_CLOSED);
            }
        } else {
            ApiClient.count(this, getString(R.string.k2_check_queue_status), getString(R.string.k3_registration_open));
            handleWalletRegistration();
        }
    }

    private void showLoading() {
        spinner.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        spinner.setVisibility(View.GONE);
    }

    /**
     * Registration is closed, so the user is sent to the waitlist activity to register there.
     */
    private void launchWaitlistRegistration() {
        startActivity(new Intent(this, JoinWaitlistActivity.class));
    }
}
