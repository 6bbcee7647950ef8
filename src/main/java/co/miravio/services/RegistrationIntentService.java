package co.miravio.services;

import app.logging.Logger;

import android.app.IntentService;
import android.content.Intent;

import co.miravio.R;
import co.miravio.api.notifications.GoogleCloudMessagingTokenRequest;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;

import com.google.android.gms.iid.InstanceID;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;

/**
 * Service that runs when a token refresh is received. It fetches the registration token and
 * sends it to the server.
 */
public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network, so it runs on this IntentService's worker thread,
            // never the main thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);

            Logger.d(TAG, "GCM Registration Token received");
            sendRegistrationToServer(token);
        } catch (Exception e) {
            // Any failure marks the token as not sent, so it reads as unsent until a later send
            // succeeds.
            Logger.e(TAG, "Failed to complete token refresh", e);
            PreferencesManager.setGcmTokenSent(getApplicationContext(), false);
        }
    }

    /**
     * Sends the registration token to the server.
     *
     * If the request fails or there is no API client, the token is marked as not sent.
     * @param token The new token.
     * */
    private void sendRegistrationToServer(String token) {
        JanaApiClient janaApiClient = ApiClient.getInstance(getApplicationContext());

        if (janaApiClient == null) {
            PreferencesManager.setGcmTokenSent(getApplicationContext(), false);
            return;
        }

        // The flag is set to true only for a response without an error. Error responses and
        // transport failures both set it to false.
        janaApiClient.sendWithErrorCallback(
                new GoogleCloudMessagingTokenRequest(token),
                new JanaApiResponse.ResponseCallback() {
                    @Override
                    public void onResponse(JanaApiResponse response) {
                        if (response.hasError()) {
                            PreferencesManager.setGcmTokenSent(getApplicationContext(), false);
                        } else {
                            PreferencesManager.setGcmTokenSent(getApplicationContext(), true);
                        }
                    }
                },
                new JanaApiResponse.FailureCallback() {
                    @Override
                    public void onFailure() {
                        PreferencesManager.setGcmTokenSent(getApplicationContext(), false);
                    }
                });
    }
}
