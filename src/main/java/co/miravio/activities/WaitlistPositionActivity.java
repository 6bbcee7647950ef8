/*
 * Shows how many people are ahead of and behind the user in a waitlist, first from counts saved on
 * the device and then from a fresh server reply. Each resume shows the saved numbers or a spinner
 * and sends a request. Its callback moves to the UI thread, where handleResponse refreshes the
 * views, saves the new pair and may open the invitation dialog.
 */
package co.miravio.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.miravio.R;
import co.miravio.api.waitlist.WaitlistPositionRequest;
import co.miravio.dialogs.DialogManager;
import co.miravio.dialogs.WaitlistDialog;
import co.miravio.helpers.LocaleHelper;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * This activity requests waitlist positioning data, and displays it to the user.
 */
public class WaitlistPositionActivity extends AppCompatActivity {

    private WaitlistDialog invitedToRegisterDialog;
    private WaitlistDialog waitlistPositionInfoDialog;

    @Bind(R.id.num_ahead) TextView numAheadView;
    @Bind(R.id.num_behind) TextView numBehindView;
    @Bind(R.id.people_ahead_of_you) TextView peopleAheadOfYou;
    @Bind(R.id.people_behind_you) TextView peopleBehindYou;
    @Bind(R.id.status_info_icon) ImageView infoIcon;
    @Bind(R.id.spinner) ProgressBar progressBar;

    /**
     * Last known counts; they start as the saved values on each resume and are replaced only by a
     * successful reply.
     */
    private int numAhead;
    private int numBehind;
    /**
     * Sentinel for a count that is not known; if either saved count equals it, the numbers are
     * hidden and the spinner shown, and countPositionInLine logs nothing.
     */
    private static final int errorNum = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitlist_position);
        ButterKnife.bind(this);

        invitedToRegisterDialog = WaitlistDialog.newInstance(R.layout.dialog_invited_to_register);
        waitlistPositionInfoDialog = WaitlistDialog.newInstance(R.layout.dialog_waitlist_position_info);
    }

    @Override
    protected void onResume() {
        super.onResume();

        numAhead = SharedPrefs.getInt(this, "co.miravio.num_ahead");
        numBehind = SharedPrefs.getInt(this, "co.miravio.num_behind");

        if (numAhead == errorNum || numBehind == errorNum) {
            hideTextViews();
            progressBar.setVisibility(View.VISIBLE);
        } else {
            updateTextViews();
        }
        // Logs the saved position before the fresh request goes out, so with a reply the position
        // is logged again from handleResponse.
        countPositionInLine(numAhead, numBehind);
        handleWaitlistPositionRequest();
        ApiClient.count(this, getString(R.string.k2_waitlist_position), getString(R.string.k3_view));
    }

    private void handleWaitlistPositionRequest() {
        String country = LocaleHelper.getCountry(this);
        JanaApiClient client = ApiClient.getInstance(this);
        // With no client nothing is sent, so a spinner shown by onResume stays until a later
        // resume succeeds.
        if (client != null) {
            client.sendWithCallback(new WaitlistPositionRequest(country), new JanaApiResponse.ResponseCallback() {
                @Override
                public void onResponse(final JanaApiResponse response) {
                    // A null reply is dropped; otherwise runOnUiThread moves the view updates onto
                    // the UI thread whichever thread delivers the callback, and the cast relies on
                    // this request producing a WaitlistPositionResponse.
                    if (response != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResponse((WaitlistPositionRequest.WaitlistPositionResponse) response);
                            }
                        });
                    }
                }
            });
        }
    }

    private void handleResponse(WaitlistPositionRequest.WaitlistPositionResponse response) {
        // An unsuccessful reply changes nothing, leaving the saved counts and any spinner in
        // place; a successful one is also saved so the next resume shows it at once.
        if (response.isSuccessful()) {
            this.numAhead = response.getPositionInLine();
            this.numBehind = response.getNumBehind();

            progressBar.setVisibility(View.GONE);
            updateTextViews();
            showTextViews();
            SharedPrefs.putInt(this, "co.miravio.num_ahead", numAhead);
            SharedPrefs.putInt(this, "co.miravio.num_behind", numBehind);

            countPositionInLine(this.numAhead, this.numBehind);
            if (response.isEligibleToRegister()) {
                DialogManager.showDialog(this, invitedToRegisterDialog);
            }
        }
    }

    private void updateTextViews() {
        numAheadView.setText(String.valueOf(numAhead));
        // The count also chooses the plural form of the label, so 1 and 7 can get different
        // wording while the digits themselves go into the separate number views.
        peopleAheadOfYou.setText(getResources().getQuantityString(R.plurals.people_ahead_of_you, numAhead));
        numBehindView.setText(String.valueOf(numBehind));
        peopleBehindYou.setText(getResources().getQuantityString(R.plurals.people_behind_you, numBehind));
    }

    /**
     * Makes the info icon show the waitlist position info dialog when clicked.
     */
    public void showStatusInfoDialog(View view) {
        // Installs the listener for later clicks of the icon.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.showDialog(WaitlistPositionActivity.this, waitlistPositionInfoDialog);
            }
        });
        // The tap that installs the listener shows the dialog too.
        DialogManager.showDialog(this, waitlistPositionInfoDialog);
    }

    public void onInfoIconDialogButtonClicked(View view) {
        if (waitlistPositionInfoDialog != null) {
            waitlistPositionInfoDialog.dismiss();
        }
    }

    public void onGoodNewsDialogButtonClicked(View view) {
        if (invitedToRegisterDialog != null){
            invitedToRegisterDialog.dismiss();
        }
        // Logs the eligibility with the current time in milliseconds as the value before handing
        // off to the registration screen.
        ApiClient.count(this, getString(R.string.k2_eligible_to_register),
                String.valueOf(System.currentTimeMillis()));
        RegistrationHelper.sendToRegistrationActivity(this);
    }

    /**
     * Logs only when both counts are known; a -1 in either one skips the event.
     */
    public void countPositionInLine(int numAhead, int numBehind) {
        if (numAhead != errorNum && numBehind != errorNum) {
            ApiClient.count(this, getString(R.string.k2_waitlist_position),
                    String.valueOf(numAhead), String.valueOf(numBehind));
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden views take no space while the spinner is showing;
     * showTextViews reverses this after a successful reply.
     */
    private void hideTextViews() {
        numAheadView.setVisibility(View.GONE);
        peopleAheadOfYou.setVisibility(View.GONE);
        numBehindView.setVisibility(View.GONE);
        peopleBehindYou.setVisibility(View.GONE);
    }

    private void showTextViews() {
        numAheadView.setVisibility(View.VISIBLE);
        peopleAheadOfYou.setVisibility(View.VISIBLE);
        numBehindView.setVisibility(View.VISIBLE);
        peopleBehindYou.setVisibility(View.VISIBLE);
    }
}
