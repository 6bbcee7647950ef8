package co.miravio.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GCMInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // This intent service handles refresh of registration tokens.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // Runs when the instance ID token changes; the new token has to be fetched and sent again.
        startService(intent);
    }
}
