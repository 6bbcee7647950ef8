/*
 * Runs registration and login as three pager pages: phone number, confirmation code, then operator
 * and circle. Step 0 sends a LoginRequest with the number, the selected country and the device
 * language. Step 1 starts VerificationHelper, and when onVerified is called it gathers device and
 * SIM identifiers and sends a ConfirmUserRequest. Step 2 sends a SetOperatorRequest with the
 * session token. View and submit counters are recorded during the flow and posted when the
 * activity is destroyed. An optional "phone_number" intent extra prefills the first page.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.fragment.registration.BaseFragment;
import com.ralvonix.ewallet.sdk.fragment.registration.EnterPhoneNumberFragment;
import com.ralvonix.ewallet.sdk.fragment.registration.PhoneConfirmationFragment;
import com.ralvonix.ewallet.sdk.fragment.registration.SelectOperatorFragment;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.util.VerificationHelper;
import com.ralvonix.ewallet.sdk.util.VerificationHelper.VerificationListener;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;
import com.ralvonix.ewallet.sdk.request.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.request.user.ConfirmUserRequest;
import com.ralvonix.ewallet.sdk.request.user.LoginRequest;
import com.ralvonix.ewallet.sdk.sms.SmsReceiver;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;

public class EWalletLoginActivity extends AppCompatActivity implements BaseFragment.ConfirmationListener,
        VerificationListener {

    private static final String TAG = EWalletLoginActivity.class.getSimpleName();

    private Button nextButton;
    private View processingView;
    NonSwipeableViewPager viewPager;
    private EnterPhoneNumberFragment phoneNumberFragment;
    PhoneConfirmationFragment confirmationFragment;
    SelectOperatorFragment operatorFragment;

    private SmsReceiver smsReceiver;
    /**
     * Set at step 0 and sent again by the confirmation and operator requests; null until step 0 is
     * submitted.
     */
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ewallet_activity_login);
        findViews();

        setupPager();
        setupNextButton();
        registerSmsReceiver();
        // Must run after setupPager, which creates phoneNumberFragment.
        prefillPhoneNumber();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        // Queued counters are posted with the application context, because this activity is being
        // destroyed.
        DeviceInfoHelper.postCountersAsync(this.getApplicationContext());
        super.onDestroy();
    }

    private void findViews() {
        processingView = findViewById(R.id.activity_login_processing_view);
        nextButton = (Button) findViewById(R.id.activity_login_next_button);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.activity_login_view_pager);
    }

    private void prefillPhoneNumber() {
        final Intent intent = getIntent();
        if (intent != null) {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                final String prefilledPhone = extras.getString("phone_number");
                if (prefilledPhone != null) {
                    phoneNumberFragment.setPhone(prefilledPhone);
                }
            }
        }
    }

    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            // The null check keeps a second call from registering another receiver.
            smsReceiver = SmsReceiver.register(this, new LoginStatusCallback(this));
        }
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    private void setupPager() {
        phoneNumberFragment = new EnterPhoneNumberFragment();
        confirmationFragment = new PhoneConfirmationFragment();
        operatorFragment = new SelectOperatorFragment();
        final LoginPagerAdapter adapter = new LoginPagerAdapter(
                getSupportFragmentManager(), new BaseFragment[] {
                phoneNumberFragment, confirmationFragment, operatorFragment});
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new LoginPageChangeListener(this));
        // Runs right after the adapter is set, so this records a view counter for page 0.
        DeviceInfoHelper.saveCounterFromResources(this, new int[] {
                R.string.k_ewallet,
                R.string.k_reg_flow,
                getStepTitleRes(viewPager.getCurrentItem()),
                R.string.k_view
        });
    }

    /**
     * Maps a page index to the string resource naming that step, for example 2 gives
     * k_select_operator; any index outside 0..2 gives 0.
     */
    final int getStepTitleRes(int stepIndex) {
        switch (stepIndex) {
            case 0:
                return R.string.k_phone_number;
            case 1:
                return R.string.k_conf_code;
            case 2:
                return R.string.k_select_operator;
            default:
                return 0;

        }
    }

    @Override
    public void onConfirmationRequested() {
        setProgressVisible(true);
        hideKeyboard();

        // The submit counter is built from four resources in a fixed order: wallet, registration
        // flow, the current step's title and submit.
        DeviceInfoHelper.saveCounterFromResources(this, new int[] {
                R.string.k_ewallet,
                R.string.k_reg_flow,
                getStepTitleRes(viewPager.getCurrentItem()),
                R.string.k_submit
        });

        switch (viewPager.getCurrentItem()) {
            case 0:
                submitPhoneNumber();
                break;
            case 1:
                submitConfirmationCode();
                break;
            case 2:
                submitOperator();
                break;
            default:
                Log.e(TAG, "Login viewpager has paged impossibly (item #" + viewPager.getCurrentItem() + ")");
        }
    }

    private void hideKeyboard() {
        final View viewWithFocus = getCurrentFocus();
        if (viewWithFocus != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(viewWithFocus.getWindowToken(), 0);
            }
        }
    }

    private void submitPhoneNumber() {
        phoneNumber = phoneNumberFragment.getPhoneNumber();
        if (StringUtils.isEmpty(phoneNumber)) {
            showMessage(R.string.invalid_phone_number);
            setProgressVisible(false);
        } else if (StringUtils.isEmpty(CountryHelper.getCountry(this))) {
            showMessage(R.string.please_select_a_country);
            setProgressVisible(false);
        } else {
            JanaApiClient client = ApiClientProvider.getClient(this);
            if (client == null) {
                showMessage(R.string.api_client_error);
                setProgressVisible(false);
            } else {
                client.sendWithErrorCallback(
                        new LoginRequest(phoneNumber, CountryHelper.getCountry(this), CountryHelper.getDeviceLanguage()),
                        new LoginResponseCallback(this),
                        new LoginFailureCallback(this));
            }
        }
    }

    /**
     * Verification finishes asynchronously in onVerified, so the progress view is left visible on
     * this path.
     */
    private void submitConfirmationCode() {
        final String code = confirmationFragment.getCode();
        if (StringUtils.isEmpty(code)) {
            showMessage(R.string.invalid_confirmation_code);
            setProgressVisible(false);
        } else {
            VerificationHelper.startVerification(this, code, this);
        }
    }

    @Override
    public void onVerified(String token, String code) {

        final String deviceId = VerificationHelper.getDeviceId(this);
        final String simSerial = VerificationHelper.getSimSerial(this);
        final String imsi = VerificationHelper.getImsi(this);
        final String networkName = VerificationHelper.getNetworkName(this);

        JanaApiClient client = ApiClientProvider.getClient(this);
        if (client == null) {
            showMessage(R.string.api_client_error);
            setProgressVisible(false);
        } else {
            client.sendWithErrorCallback(
                    new ConfirmUserRequest(phoneNumber, CountryHelper.getCountry(this), code, deviceId, token, simSerial, imsi, networkName),
                    new LoginRegisterResponseCallback(this),
                    new LoginRegisterFailureCallback(this));
        }
    }

    private void submitOperator() {
        final String operatorKey = operatorFragment.getOperatorKey();
        // A circle is required only when CountryHelper.isInCountry holds; elsewhere an empty
        // circleKey is sent as is.
        final String circleKey = operatorFragment.getCircleKey();

        if (StringUtils.isEmpty(operatorKey)) {
            showMessage(R.string.please_select_an_operator);
            setProgressVisible(false);
        } else if (CountryHelper.isInCountry(this) && StringUtils.isEmpty(circleKey)) {
            showMessage(R.string.please_select_a_circle);
            setProgressVisible(false);
        } else {
            JanaApiClient client = ApiClientProvider.getClient(this);
            if (client == null) {
                showMessage(R.string.api_client_error);
                setProgressVisible(false);
            } else {
                client.sendWithErrorCallback(
                        new SetOperatorRequest(AppInfo.getSessionToken(this), phoneNumber, operatorKey, circleKey),
                        new LoginVerifyResponseCallback(this),
                        new LoginVerifyFailureCallback(this));
            }
        }
    }

    /**
     * Toasts are shown on the main thread; a call from any other thread is posted with
     * runOnUiThread.
     */
    protected void showMessage(int messageRes) {
        if (ThreadHelper.isMainThread()) {
            Toast.makeText(this, getString(messageRes), Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new LoginStepRunnable(this, messageRes));
        }
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new LoginButtonListener(this));
    }

    /**
     * Moves back one page with animation, so from page 2 the user returns to the code page; page 0
     * uses the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        final int currentItem = viewPager.getCurrentItem();

        if (currentItem > 0) {
            viewPager.setCurrentItem(currentItem - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    void setProgressVisible(boolean visible) {
        processingView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The button label comes from each fragment's getTitleResId, indexed the same way as the pager
     * pages.
     */
    final void updateNextButtonText(int currentItem) {
        switch (currentItem) {
            case 0:
                nextButton.setText(phoneNumberFragment.getTitleResId());
                break;
            case 1:
                nextButton.setText(confirmationFragment.getTitleResId());
                break;
            case 2:
                nextButton.setText(operatorFragment.getTitleResId());
                break;
            default:
                Log.e(TAG, "Login viewpager has paged impossibly (item #" + currentItem + ")");
        }
    }

    /**
     * Serves the fixed fragment array to the pager; every page uses the app name as its title.
     */
    public class LoginPagerAdapter extends FragmentStatePagerAdapter {

        private BaseFragment[] fragments;

        public LoginPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            // Cloning keeps the page order independent of later changes to the caller's array; the
            // fragment objects are shared.
            this.fragments = fragments.clone();
        }

        @Override
        public Fragment getItem(int position) {
            return position > fragments.length ? null : fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(R.string.app_name);
        }
    }
}
