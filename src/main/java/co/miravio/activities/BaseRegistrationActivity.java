/*
 * Common base for the registration screens. In onCreate it puts a custom button on the action bar,
 * with its label and tap handler supplied by the subclass. It then moves to another screen in a
 * fresh task when RegistrationHelper returns a class for this screen's expected status. Subclasses
 * pass failed API responses to handleResponseErrors, which counts the error and then either
 * redirects with a saved status or shows a toast. The progress overlay is found in onStart, and
 * showLoading, hideLoading and showError all act on it.
 */
package co.miravio.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.helpers.LuckyBrowserHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.helpers.TopupHistoryHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.exceptions.AccountAlreadyExists;
import com.ralvonix.apiclient.api.exceptions.ChinaUserNotUsingCorrectVersion;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.api.exceptions.MissingPhoneData;
import com.ralvonix.apiclient.api.exceptions.RegistrationComplete;

public abstract class BaseRegistrationActivity extends AppCompatActivity {

    /**
     * Hooks for subclasses. getActionBarButtonTextId and getExpectedRegistrationStatus are called
     * from this onCreate, before the subclass's own onCreate body and its setContentView have run.
     */
    abstract int getActionBarButtonTextId();
    abstract void submitActionBar();
    abstract RegistrationHelper.Status getExpectedRegistrationStatus();

    boolean submitting = false;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();

        // A non-null class sends the user straight to that screen; null keeps them here.
        Class nextActivity = RegistrationHelper.getRegistrationActivityClass(BaseRegistrationActivity.this, getExpectedRegistrationStatus());

        if (nextActivity != null) {
            Intent i = new Intent(this, nextActivity);
            // CLEAR_TASK together with NEW_TASK empties the current task, so Back from the target
            // cannot return to this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Looked up here rather than in onCreate because subclasses call setContentView after
        // super.onCreate returns; before onStart the field is null.
        progressView = findViewById(getProgressViewId());
    }

    /**
     * Saves the phone number only when one is given and always saves the status. It then hides the
     * overlay and opens the target in a cleared task with from_registration set to true.
     */
    private void redirectFromResponse(String phoneNumber, RegistrationHelper.Status registrationStatus, Class nextActivityClass) {
        if (phoneNumber != null) {
            PreferencesManager.setPhoneNumber(BaseRegistrationActivity.this, phoneNumber);
        }

        PreferencesManager.setRegistrationStatus(BaseRegistrationActivity.this, registrationStatus.toString());

        hideLoading();
        Intent i = new Intent(BaseRegistrationActivity.this, nextActivityClass);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("from_registration", true);
        startActivity(i);
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * With no error attached, the generic api_client_error is shown and counted with the default
     * error key. Otherwise the error's name is counted under the flow key and k3resourceId, and
     * the error class picks the outcome. RegistrationComplete and AccountAlreadyExists both lead
     * to BrowserActivity as REGISTERED. MissingPhoneData leads to SelectOperatorActivity as
     * PENDING_OPERATOR, and the rest show a toast.
     */
    void handleResponseErrors(JanaApiResponse janaApiResponse, int k3resourceId) {
        if (!janaApiResponse.hasError()) {
            showError(R.string.api_client_error);
            ApiClient.count(this, new int[] { getK2ID(), k3resourceId, R.string.k4_default_error });
        } else {
            JanaApiError error = janaApiResponse.getError();

            ApiClient.count(this,
                    getString(getK2ID()),
                    getString(k3resourceId),
                    error.getName());

            // isAssignableFrom also matches subclasses of each error type, so the first branch
            // that matches in this order wins.
            if (RegistrationComplete.class.isAssignableFrom(error.getClass())) {
                RegistrationComplete e = (RegistrationComplete) error;
                PreferencesManager.setUserId(this, e.getUserId());
                LuckyBrowserHelper.setReceivedPrecredit(this, e.isLuckyBrowserPrecredited());
                LuckyBrowserHelper.syncAll(this);
                TopupHistoryHelper.updateTopupHistory(this);
                PreferencesManager.setTutorialPagesFinished(this, true);
                redirectFromResponse(e.getPhoneNumber(), RegistrationHelper.Status.REGISTERED, BrowserActivity.class);
            } else if (AccountAlreadyExists.class.isAssignableFrom(error.getClass())) {
                PreferencesManager.setTutorialPagesFinished(this, true);
                // Passing null leaves the stored phone number as it was.
                redirectFromResponse(null, RegistrationHelper.Status.REGISTERED, BrowserActivity.class);
            } else if (MissingPhoneData.class.isAssignableFrom(error.getClass())) {
                MissingPhoneData e = (MissingPhoneData) error;
                redirectFromResponse(e.getPhoneNumber(), RegistrationHelper.Status.PENDING_OPERATOR, SelectOperatorActivity.class);
            } else if (ChinaUserNotUsingCorrectVersion.class.isAssignableFrom(error.getClass())) {
                // The country-version error gets a fixed message; any other error supplies its own
                // message resource.
                showError(R.string.invalid_country);
            } else {
                showError(error.getMessageResId());
            }
        }
    }

    @SuppressLint("InflateParams")
    private void setUpActionBar() {
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayShowTitleEnabled(false);
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
            // The second setDisplayHomeAsUpEnabled(false) repeats the call above it.
            ab.setDisplayHomeAsUpEnabled(false);

            // The OR keeps the existing flags and adds DISPLAY_SHOW_CUSTOM, without which the view
            // given to setCustomView is not drawn.
            ab.setDisplayOptions(ab.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);

            LayoutInflater inflator = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, which the InflateParams suppression covers. The root's
            // own layout params are therefore dropped and replaced by the ActionBar params set
            // below.
            final View actionButton = inflator.inflate(R.layout.fragment_registration_action_button, null);

            TextView actionText = (TextView) actionButton.findViewById(R.id.registration_action_text);
            actionText.setText(getActionBarButtonTextId());

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitActionBar();
                }
            });

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.END | Gravity.CENTER_VERTICAL
            );

            actionButton.setLayoutParams(params);
            ab.setCustomView(actionButton);
        }
    }

    private int getProgressViewId() {
        return co.miravio.R.id.progress_overlay;
    }

    private View getProgressView() {
        return progressView;
    }

    /**
     * Hides the overlay before the long toast, so every error shown through here also ends the
     * loading state.
     */
    void showError(int message) {
        hideLoading();
        Toast.makeText(BaseRegistrationActivity.this, getString(message), Toast.LENGTH_LONG).show();
    }

    void showLoading() {
        getProgressView().setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        getProgressView().setVisibility(View.GONE);
    }

    void sendBackToWelcomeScreen() {
        Intent i = new Intent(BaseRegistrationActivity.this, WelcomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Flow key used by every count call in these activities; the add-number screens return
     * k2_add_number_flow instead.
     */
    public int getK2ID() {
        return R.string.k2_registration_flow;
    }
}
