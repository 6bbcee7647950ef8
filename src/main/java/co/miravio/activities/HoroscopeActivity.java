/*
 * Shows daily horoscope predictions as a stack of cards. It fetches them through HoroscopeHelper
 * when a new sign arrives or the stored data is not from today, and otherwise builds the cards
 * from stored data. A progress dialog covers the fetch. The helper answers through onSuccess or
 * onFailure, which hand work to the success and failure runnables on the UI thread. Those close
 * the dialog and then either build the cards or show a toast and finish.
 */
package co.miravio.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.miravio.R;
import co.miravio.utilities.HoroscopeHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.Timestamp;

import java.util.HashMap;

public class HoroscopeActivity extends AppCompatActivity implements HoroscopeHelper.HoroscopeAPIListener {

    /**
     * Optional intent extra key that carries the chosen sign.
     */
    public static final String SIGN = "sign";

    private HoroscopeHelper horoscopeHelper;
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_horoscope);

        horoscopeHelper = new HoroscopeHelper(this);

        handleIntentExtras();

    }

    private void handleIntentExtras() {
        Intent incomingIntent = getIntent();

        String horoscopeSign = incomingIntent.getStringExtra(SIGN);
        // The last-seen time is stamped on every open, before choosing whether to fetch.
        PreferencesManager.setHoroscopeLastSeen(this, System.currentTimeMillis());
        // A sign in the extra that differs from the stored one is saved in lower case and fetched
        // at once, whatever the date of the last fetch.
        if (horoscopeSign != null && !horoscopeSign.equals(PreferencesManager.getHoroscopeSign(this))) {

            PreferencesManager.setHoroscopeSign(this, horoscopeSign.toLowerCase());
            showLoadingState();
            loadHoroscope();

        } else {
            // Check if data was already fetched today
            String todaysDate = Timestamp.getLocalDate();
            // Both dates are local calendar dates. Data fetched at 09:00 and reopened at 21:00
            // that day is reused; reopening after midnight fetches again.
            String lastFetchedDate = Timestamp.getLocalDateFromTimestamp(PreferencesManager.getHoroscopeLastFetched(this));

            if (todaysDate.equals(lastFetchedDate)) {
                showHoroscope();
            } else {
                showLoadingState();
                loadHoroscope();
            }
        }
    }

    private void showLoadingState() {
        // A dialog that is already showing is kept, so repeated calls don't stack dialogs. The
        // empty title and indeterminate flag give a plain spinner.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getString(R.string.horoscope_loading), true);
        }
    }

    /**
     * Called by the success runnable after a fetch, and directly when today's data is already
     * stored.
     */
    final void showHoroscope() {
        populateHoroscopeDetails();
    }

    private void populateHoroscopeDetails() {

        HashMap<String, String> horoscopeDataMap = HoroscopeHelper.getPredictionData(this);
        // A null map means no stored prediction data, which is handled like a failed fetch.
        if (horoscopeDataMap == null) {
            showErrorToastAndExit();
        } else {
            // Cards follow PredictionType order. A type missing from the map gets no card, so an
            // empty map yields an empty page rather than an error.
            for (HoroscopeHelper.PredictionType predictionType : HoroscopeHelper.PredictionType.values()) {
                String predictionDetail = horoscopeDataMap.get(predictionType.getKey());

                if (predictionDetail != null) {
                    generateHoroscopeDetailsCard(predictionType.getLabel(), predictionDetail);
                }
            }
        }
    }

    private void generateHoroscopeDetailsCard(String label, String predictionText) {

        LinearLayout container = (LinearLayout) findViewById(R.id.horoscope_details);

        // Inflated with no parent; addView then places the card in the horoscope_details
        // container.
        CardView horoscopeCardContainer = (CardView) getLayoutInflater().inflate(R.layout.card_horoscope_detail, null);

        TextView horoscopeCardLabel = (TextView) horoscopeCardContainer.findViewById(R.id.horoscope_card_title);
        TextView horoscopeCardPrediction = (TextView) horoscopeCardContainer.findViewById(R.id.horoscope_card_body);

        horoscopeCardLabel.setText(label);
        horoscopeCardPrediction.setText(predictionText);

        container.addView(horoscopeCardContainer);

    }

    public void hideLoadingState() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so it isn't left on a destroyed
        // window.
        hideLoadingState();
        super.onDestroy();
    }

    private void loadHoroscope() {
        // The helper reports to this activity as its listener. Both callbacks go through
        // runOnUiThread, which runs at once on the UI thread and posts otherwise.
        horoscopeHelper.refreshSunSignHoroscope(this);
    }

    @Override
    public void onSuccess() {
        runOnUiThread(new HoroscopeSuccessRunnable(this));
    }

    @Override
    public void onFailure() {
        runOnUiThread(new HoroscopeFailureRunnable(this));
    }

    /**
     * Shared by the missing-data path and the fetch-failure runnable.
     */
    public void showErrorToastAndExit() {
        Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        finish();
    }
}
