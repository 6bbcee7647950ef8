/*
 * Starts RegistrationIntentService only when the app is registered and the preference shows the
 * GCM token has not yet been sent; otherwise it does nothing.
 */
package co.miravio.helpers;

import android.content.Context;
import android.content.Intent;

import co.miravio.services.RegistrationIntentService;
import co.miravio.utilities.PreferencesManager;

public class GcmHelper {
    public static void setupGcmToken(Context context) {
        if (RegistrationHelper.isRegistered(context) && !PreferencesManager.getGcmTokenSent(context)) {
            // Start GCM registration intent service
            Intent intent = new Intent(context, RegistrationIntentService.class);
            context.startService(intent);
        }
    }
}
