/*
 * Runs a three-page flow that adds a phone number: enter the number, enter a confirmation code,
 * then pick an operator and possibly a circle. The pages sit in a pager that cannot be swiped, so
 * pages change only through code outside this class. Both the next button and the fragments'
 * ConfirmationListener lead to onConfirmationRequested. That method shows the progress overlay,
 * records a submit counter and picks one of three submit methods by the current page index. Each
 * submit method checks its input and then sends a request with a response callback and an error
 * callback built on this activity. The phoneNumber saved at step 0 is sent again at steps 1 and 2,
 * so the steps must run in that order.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.content.Context;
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
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.CountryHelper;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadHelper;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.StringUtils;
import com.ralvonix.ewallet.sdk.request.operator.SetOperatorRequest;
import com.ralvonix.ewallet.sdk.request.user.AddNumberRequest;
import com.ralvonix.ewallet.sdk.request.user.ConfirmAddNumberRequest;
import com.ralvonix.ewallet.sdk.sms.SmsReceiver;
import com.ralvonix.ewallet.sdk.view.NonSwipeableViewPager;

public class EWalletAddNumberActivity extends AppCompatActivity implements BaseFragment.ConfirmationListener {

    private static final String TAG = EWalletAddNumberActivity.class.getSimpleName();

    private Button nextButton;
    private View progressView;
    /**
     * Its current item (0, 1 or 2) decides which submit method, step title and button label apply.
     */
    NonSwipeableViewPager viewPager;
    private EnterPhoneNumberFragment phoneNumberFragment;
    PhoneConfirmationFragment confirmationFragment;
    SelectOperatorFragment operatorFragment;

    private SmsReceiver smsReceiver;
    /**
     * Set by submitPhoneNumber and reused by the confirmation and operator requests, so all three
     * carry the same number; null until step 0 is submitted.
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
    }

    @Override
    protected void onDestroy() {
        unregisterSmsReceiver();
        super.onDestroy();
    }

    private void findViews() {
        progressView = findViewById(R.id.activity_login_processing_view);
        nextButton = (Button) findViewById(R.id.activity_login_next_button);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.activity_login_view_pager);
    }

    private void registerSmsReceiver() {
        // The null check keeps a second call from registering another receiver while one is held.
        if (smsReceiver == null) {
            smsReceiver = SmsReceiver.register(this, new AddNumberErrorCallback(this));
        }
    }

    private void unregisterSmsReceiver() {
        if (smsReceiver != null) {
            unregisterReceiver(smsReceiver);
            // Cleared after unregistering so a later register call can create a new receiver.
            smsReceiver = null;
        }
    }

    /**
     * The array order fixes the page indexes that every switch in this class relies on: 0 is the
     * number, 1 is the code and 2 is the operator.
     */
    private void setupPager() {
        phoneNumberFragment = new EnterPhoneNumberFragment();
        confirmationFragment = new PhoneConfirmationFragment();
        operatorFragment = new SelectOperatorFragment();
        final AddNumberPagerAdapter adapter = new AddNumberPagerAdapter(
                getSupportFragmentManager(), new BaseFragment[] {
                phoneNumberFragment, confirmationFragment, operatorFragment});
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new AddNumberPageChangeListener(this));
    }

    /**
     * Maps a page index to the string resource naming that step for counters, for example 1 gives
     * k_conf_code; any index outside 0..2 gives 0.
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
        // The progress view stays visible once a request is sent; only the local validation
        // branches below hide it again.
        setProgressVisible(true);
        hideKeyboard();

        // The counter is built from four resources in a fixed order: wallet, add-number flow, the
        // current step's title and submit.
        DeviceInfoHelper.saveCounterFromResources(this, new int[] {
                R.string.k_ewallet,
                R.string.k_add_number_flow,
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
                Log.e(TAG, "Viewpager has paged impossibly (item #" + viewPager.getCurrentItem() + ")");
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
        // The stored number is overwritten before validation, so an empty entry also replaces any
        // earlier value.
        phoneNumber = phoneNumberFragment.getPhoneNumber();
        if (StringUtils.isEmpty(phoneNumber)) {
            showMessage(R.string.invalid_phone_number);
            setProgressVisible(false);
        } else {

            final JanaApiClient client = ApiClientProvider.getClient(this);
            if (client == null) {
                showMessage(R.string.api_client_error);
                setProgressVisible(false);
            } else {
                // The session token, the number and the device language go to the server; the
                // result arrives through the two callbacks, not through a return value.
                client.sendWithErrorCallback(
                        new AddNumberRequest(AppInfo.getSessionToken(this), phoneNumber, CountryHelper.getDeviceLanguage()),
                        new AddNumberRequestCallback(this),
                        new AddNumberNetworkErrorCallback(this));
            }
        }
    }

    private void submitConfirmationCode() {
        final String code = confirmationFragment.getCode();
        if (StringUtils.isEmpty(code)) {
            showMessage(R.string.invalid_confirmation_code);
            setProgressVisible(false);
        } else {
            final JanaApiClient client = ApiClientProvider.getClient(this);
            if (client == null) {
                showMessage(R.string.api_client_error);
                setProgressVisible(false);
            } else {
                // The code is sent together with the number saved at step 0.
                client.sendWithErrorCallback(
                        new ConfirmAddNumberRequest(AppInfo.getSessionToken(this), phoneNumber, code),
                        new AddNumberSecondResponseCallback(this),
                        new AddNumberFailureCallback(this));
            }
        }
    }

    private void submitOperator() {
        final String operatorKey = operatorFragment.getOperatorKey();
        final String circleKey = operatorFragment.getCircleKey();

        if (StringUtils.isEmpty(operatorKey)) {
            showMessage(R.string.please_select_an_operator);
            setProgressVisible(false);
        } else if (CountryHelper.isInCountry(this) && StringUtils.isEmpty(circleKey)) {
            showMessage(R.string.please_select_a_circle);
            setProgressVisible(false);
        } else {
            final JanaApiClient client = ApiClientProvider.getClient(this);
            if (client == null) {
                showMessage(R.string.api_client_error);
                setProgressVisible(false);
            } else {
                client.sendWithErrorCallback(
                        new SetOperatorRequest(AppInfo.getSessionToken(this), phoneNumber, operatorKey, circleKey),
                        new AddNumberResponseCallback(this),
                        new SetOperatorFailureCallback(this));
            }
        }
    }

    /**
     * Toasts are shown on the main thread; a call from any other thread is posted through
     * runOnUiThread with the same message resource.
     */
    protected void showMessage(int messageRes) {
        if (ThreadHelper.isMainThread()) {
            Toast.makeText(this, getString(messageRes), Toast.LENGTH_LONG).show();
        } else {
            runOnUiThread(new ShowErrorRunnable(this, messageRes));
        }
    }

    private void setupNextButton() {
        nextButton.setOnClickListener(new SubmitClickListener(this));
    }

    /**
     * On page 1 this returns to page 0 so the number can be re-entered, on page 2 it closes the
     * activity, and on page 0 it falls back to the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        switch (viewPager.getCurrentItem()) {
            case 1:
                viewPager.setCurrentItem(0);
                break;
            case 2:
                finish();
                break;
            default:
                super.onBackPressed();
        }
    }

    void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The button label comes from each fragment's getTitleResId, so the text follows whichever
     * page is showing.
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
                Log.e(TAG, "Viewpager has paged impossibly (item #" + currentItem + ")");
        }
    }

    /**
     * Serves the fixed fragment array to the pager; every page returns the app name as its title.
     */
    public class AddNumberPagerAdapter extends FragmentStatePagerAdapter {

        private BaseFragment[] fragments;

        public AddNumberPagerAdapter(FragmentManager fm, BaseFragment[] fragments) {
            super(fm);
            // Cloning the array means a later change to the caller's array cannot reorder the
            // pages, while the fragments themselves are the same objects.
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
