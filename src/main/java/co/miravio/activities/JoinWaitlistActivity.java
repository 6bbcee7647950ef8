/*
 * Collects a phone number, shown after a fixed country-code prefix, and an optional e-mail, then
 * sends an add-to-waitlist request through the shared API client. onCreate binds the views and
 * works out the country code. It also wires the field watchers and info icons, creates the three
 * dialogs and logs a view count. addToWaitlist validates the input, records the contact details on
 * the Appboy user, shows a spinner and sends the request. The callback stores the number and queue
 * position on success, sends the user on for known errors, and shows a toast for the rest.
 */
package co.miravio.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.api.waitlist.AddToWaitlistRequest;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.WaitlistDialog;
import co.miravio.exceptions.UnsupportedCountry;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.SharedPrefs;
import co.miravio.utilities.ToastMessage;

import com.appboy.Appboy;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;

import java.lang.ref.WeakReference;

import static co.miravio.utilities.StringUtils.isBlank;

/**
 * The sole job of this activity is to allow the user to join the waitlist.
 */
public class JoinWaitlistActivity extends AppCompatActivity {

    /**
     * Created once in setUpDialogs; the info dialogs are shown from the icon click listeners, and
     * each dialog is dismissed by its own click method at the end of the class.
     */
    private WaitlistDialog addedToWaitlistDialog;
    private WaitlistDialog emailInfoDialog;
    private WaitlistDialog phoneNumberInfoDialog;

    private JanaApiClient browserClient;

    @Bind(R.id.waitlist_phone_number_entry)
    EditText phoneNumberView;

    @Bind(R.id.waitlist_email_entry)
    EditText emailView;

    @Bind(R.id.join_waitlist_button)
    Button joinWaitlistButton;

    @Bind(R.id.phone_number_info_icon)
    ImageView phoneNumberInfo;

    @Bind(R.id.email_info_icon)
    ImageView emailInfo;

    @Bind(R.id.spinner)
    ProgressBar spinner;

    /**
     * COUNTRY_CODE is empty when the country is unsupported. COUNTRY_CODE_VIEW is the prefix kept
     * at the start of the phone field, e.g. "(91) " for code "91", or "() " for an empty code.
     */
    private String COUNTRY_CODE;
    private String COUNTRY_CODE_VIEW;

    /**
     * Background alpha values out of 255: dimmed while a request is running, restored afterwards.
     */
    private final static int SEMI_TRANSPARENT = 180, FULLY_OPAQUE = 255;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_waitlist);

        // Must follow setContentView so the ids resolve, and must come before the setUp methods,
        // which use the bound fields.
        ButterKnife.bind(this);

        // Pans the window to keep the focused field visible when the keyboard opens, instead of
        // resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Must be set before setUpEnterPhoneNumber, which writes COUNTRY_CODE_VIEW into the field.
        COUNTRY_CODE = getCountryCode();

        COUNTRY_CODE_VIEW = "(" + COUNTRY_CODE + ") ";

        browserClient = ApiClient.getInstance(this);

        setUpEnterPhoneNumber();

        setUpEnterEmail();

        setUpPhoneNumberInfo();

        setUpEmailInfo();

        setUpDialogs();

        // Logs a count under the join-waitlist and view keys, plus the current time in
        // milliseconds.
        ApiClient.count(this, new String[]{getString(R.string.k2_join_waitlist), getString(R.string.k3_view), String.valueOf(System.currentTimeMillis())});

    }

    private void setUpDialogs() {
        addedToWaitlistDialog = WaitlistDialog.newInstance(R.layout.dialog_added_to_waitlist);
        emailInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_email_info_icon);
        phoneNumberInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_phone_number_info_icon);
    }

    /**
     * Returns the user's country code
     *
     * @return non-null country code, may be empty string if country not supported
     */
    private String getCountryCode() {

        // Stays empty when LocaleHelper throws UnsupportedCountry, so callers never get null.
        String countryCode = "";

        try {

            countryCode = LocaleHelper.getCountryCode(this);

        } catch (UnsupportedCountry ignored) {
        }

        return countryCode;

    }

    private void setUpEnterPhoneNumber() {

        phoneNumberView.setText(COUNTRY_CODE_VIEW);

        // Puts the cursor after the prefix so typing starts after it.
        Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());

        phoneNumberView.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any edit resets the underline tint to blue, which clears the red error tint that
                // addToWaitlist may have set.
                phoneNumberView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);

                // Editing into the prefix resets the whole field to the bare prefix and drops the
                // digits typed. For example, deleting the space in "(91) 98" leaves "(91)98",
                // which becomes "(91) ". The reset fires the watcher again, but the text then
                // matches, so it does not loop.
                if (!s.toString().startsWith(COUNTRY_CODE_VIEW)) {
                    phoneNumberView.setText(COUNTRY_CODE_VIEW);
                    Selection.setSelection(phoneNumberView.getText(), phoneNumberView.getText().length());
                }

            }

            public void afterTextChanged(Editable s) {

                // s is the whole field text, prefix included.
                if (isBlank(s.toString())) {

                    joinWaitlistButton.setTextColor(getResources().getColor(R.color.private_control_normal));

                } else {

                    joinWaitlistButton.setTextColor(Color.WHITE);

                }

            }

        });

    }

    private void setUpEnterEmail() {
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Resets the e-mail underline to blue on every edit, clearing any red error tint.
                emailView.getBackground().mutate().setColorFilter(getResources().getColor(R.color.blue), PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void setUpPhoneNumberInfo() {
        phoneNumberInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showDialog(JoinWaitlistActivity.this, phoneNumberInfoDialog);
            }
        });
    }

    private void setUpEmailInfo() {
        emailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showDialog(JoinWaitlistActivity.this, emailInfoDialog);
            }
        });
    }


    /**
     * Strip out everything but digits and decimal points, and prefix the country code shown before
     * the field
     *
     * @param phoneNumber user entered string containing the phone number
     * @return parsed string starting with the country code
     */
    private String parsePhoneNumber(String phoneNumber) {
        // Keeps digits and dots only, e.g. "98 765-43210" becomes "9876543210". That is then
        // prefixed to "919876543210" for code "91", as on the registration screen, even when
        // the number's own first digits match the code. With an empty code, nothing is added.
        String parsedNumber = phoneNumber.replaceAll("[^\\d.]", "");

        parsedNumber = COUNTRY_CODE + parsedNumber;

        return parsedNumber;

    }

    /**
     * Null-safe. The whole text must match Android's built-in e-mail address pattern.
     */
    public static boolean validEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void showLoadingState() {

        // Disabled so a second request cannot be sent while one is in flight; hideLoadingState
        // re-enables it.
        joinWaitlistButton.setEnabled(false);

        joinWaitlistButton.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.dark_grey), PorterDuff.Mode.SRC_ATOP);

        joinWaitlistButton.getBackground().mutate().setAlpha(SEMI_TRANSPARENT);

        spinner.setVisibility(View.VISIBLE);

    }

    private void hideLoadingState() {

        // Called from the API response callback, so the view changes are posted to the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                joinWaitlistButton.setEnabled(true);

                joinWaitlistButton.getBackground().mutate().clearColorFilter();

                joinWaitlistButton.getBackground().mutate().setAlpha(FULLY_OPAQUE);

                spinner.setVisibility(View.GONE);

            }

        });

    }

    public void addToWaitlist(View view) {
        String userEmail = emailView.getText().toString();

        // Removes the prefix, e.g. "(91) 98765 43210" gives "98765 43210". This relies on the
        // watcher keeping the prefix at the start of the field.
        String userNumber = phoneNumberView.getText().toString().substring(COUNTRY_CODE_VIEW.length());

        // The number without prefix must be longer than the prefix itself. With "(91) " (5
        // characters), "12345" is rejected and "123456" passes.
        if (!isBlank(userNumber) && (userNumber.length() > COUNTRY_CODE_VIEW.length())) {

            // The e-mail is optional: a blank one passes, and only a non-blank one must be valid.
            if(!isBlank(userEmail) && !validEmail(userEmail)) {

                ToastMessage.show(this, getString(R.string.check_email_address));

            } else {

                if (!isBlank(userEmail)) {

                    Appboy.getInstance(this).getCurrentUser().setEmail(userEmail);

                }

                // Appboy gets the number as typed, while the request gets the digits-only form
                // with the country code in front.
                Appboy.getInstance(this).getCurrentUser().setPhoneNumber(userNumber);

                String parsedUserNumber = parsePhoneNumber(userNumber);

                String country = LocaleHelper.getCountry(this);

                showLoadingState();

                // Weak, so a pending response does not keep a closed activity alive; the error and
                // redirect paths check it before use.
                final WeakReference<JoinWaitlistActivity> activityRef = new WeakReference<>(this);

                browserClient.sendWithCallback(new AddToWaitlistRequest(country, parsedUserNumber, userEmail), new JanaApiResponse.ResponseCallback() {

                    @Override
                    public void onResponse(JanaApiResponse response) {

                        hideLoadingState();

                        // A null response and an unsuccessful one with no error both show the
                        // generic client error.
                        if (response == null) {

                            showErrorMessage(activityRef, R.string.api_client_error);

                        } else if (!response.isSuccessful()) {

                            if (response.getError() == null) {

                                showErrorMessage(activityRef, R.string.api_client_error);

                            } else if (response.getError().getName().equals("InvalidPhoneNumber")) {

                                showErrorMessage(activityRef, R.string.invalid_phone_number);

                            } else {

                                Activity activity = activityRef.get();

                                if (response.getError().getName().equals("AlreadyInQueueException")) {

                                    // Redirects are skipped if the activity has already been
                                    // collected.
                                    if (activity != null) {

                                        RegistrationHelper.setStatusAndSend(activity, RegistrationHelper.Status.IN_WAITLIST);

                                    }

                                } else if (response.getError().getName().equals("AlreadyEligibleToRegException")) {

                                    if (activity != null) {

                                        RegistrationHelper.sendToRegistrationActivity(activity);

                                    }

                                } else if (response.getError().getName().equals("PhoneNumberAlreadyRegistered")) {

                                    if (activity != null) {

                                        RegistrationHelper.sendToRegistrationActivity(activity);

                                    }

                                } else {

                                    showErrorMessage(activityRef, R.string.api_client_error);

                                }

                            }

                        } else {

                            // The cast relies on a successful response to this request being an
                            // AddToWaitlistResponse.
                            AddToWaitlistRequest.AddToWaitlistResponse waitlistResponse = (AddToWaitlistRequest.AddToWaitlistResponse) response;

                            // Stores the number as typed after the prefix, without the country
                            // code added by parsePhoneNumber.
                            SharedPrefs.putString(JoinWaitlistActivity.this, "co.miravio.waitlist_phone_number", userNumber);

                            ApiClient.count(JoinWaitlistActivity.this, new String[]{getString(R.string.k2_added_to_waitlist)});

                            // The position is saved before the confirmation dialog appears.
                            // positionInLine is stored under the num_ahead key.
                            savePosition(waitlistResponse.getPositionInLine(), waitlistResponse.getNumBehind());
                            DialogManager.showDialog(JoinWaitlistActivity.this, addedToWaitlistDialog);

                        }

                    }

                });

            }

        } else {

            // On an invalid number both fields turn red if a non-blank e-mail is also invalid;
            // otherwise only the phone field does.
            if (!isBlank(userEmail) && !validEmail(userEmail)) {

                phoneNumberView.requestFocus();

                phoneNumberView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_ATOP);
                emailView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_ATOP);
                ToastMessage.show(this, getString(R.string.both_phone_and_email_invalid));

            } else {

                phoneNumberView.requestFocus();

                phoneNumberView.getBackground().mutate().setColorFilter(ContextCompat.getColor(this, R.color.red), PorterDuff.Mode.SRC_ATOP);
                ToastMessage.show(this, getString(R.string.please_enter_a_valid_phone_number));

            }

        }

    }

    /**
     * Save the user's position in the waitlist
     */
    private void savePosition(int positionInLine, int numBehind) {

        // Stored under separate keys; positionInLine is kept as the number ahead.
        SharedPrefs.putInt(this, "co.miravio.num_behind", numBehind);
        SharedPrefs.putInt(this, "co.miravio.num_ahead", positionInLine);

    }

    /**
     * Show error message in UI thread.
     */
    private void showErrorMessage(final WeakReference<JoinWaitlistActivity> activityRef, final int textId) {

        // The reference is checked twice, here and inside the Runnable, because the activity may
        // be collected between posting and running.
        Activity activity = activityRef.get();

        if (activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Activity activity = activityRef.get();

                if (activity == null) return;

                Toast.makeText(activity, activity.getString(textId), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dismisses the confirmation dialog, then records the in-waitlist status through
     * RegistrationHelper.
     */
    public void addedToWaitlistDialogClick(View view) {

        if (addedToWaitlistDialog != null) {
            addedToWaitlistDialog.dismiss();
        }

        RegistrationHelper.setStatusAndSend(JoinWaitlistActivity.this, RegistrationHelper.Status.IN_WAITLIST);

    }

    /**
     * Only dismisses the dialog; the null check covers a click before setUpDialogs has run.
     */
    public void phoneInfoButtonClick(View view) {

        if (phoneNumberInfoDialog != null) {
            phoneNumberInfoDialog.dismiss();
        }

    }

    public void emailInfoButtonClick(View view) {

        if (emailInfoDialog != null) {
            emailInfoDialog.dismiss();
        }

    }

}
