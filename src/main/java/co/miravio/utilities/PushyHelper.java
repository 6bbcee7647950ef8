/*
 * Decides whether the Pushy push service is used, starts its listener, and registers the device,
 * uploading the Pushy token to the backend through the FIB client. Preferences hold the
 * registration id and a sent flag. registerDevice skips all work once the flag is true, and the
 * upload callbacks set or clear it.
 */
package co.miravio.utilities;

import android.content.Context;
import android.util.Log;

import co.miravio.R;
import co.miravio.helpers.RegistrationHelper;
import co.miravio.managers.CountryViewManager;

import com.pelsatro.client.api.FIBClient;
import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.notifications.PushyTokenRequest;

import me.pushy.sdk.Pushy;
import me.pushy.sdk.exceptions.PushyException;

public class PushyHelper {
    private static final String TAG = "Pushy";

    /**
     * True only for the China experience, a registered user, and experiment variant exactly 1.
     */
    public static boolean usePushy(Context context) {
        return CountryViewManager.useChinaExperience(context) &&
                RegistrationHelper.isRegistered(context)
                && ExperimentHelper.getExperimentVariant(context,
                context.getString(R.string.browser_china_pushy_registration))==1;
    }

    public static void listen(Context context) {
        if (usePushy(context))
            Pushy.listen(context);
    }

    public static void registerDevice(final Context context) {
        boolean pushyTokenSent = PreferencesManager.getPushyTokenSent(context);
        // Once the token has been uploaded successfully, nothing is repeated.
        if (!usePushy(context) || pushyTokenSent) return;
        // The work runs on a new thread, so Pushy registration and the upload stay off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String pushyRegistrationId = PreferencesManager.getPushyRegistrationId(context);
                    // A stored id is reused; Pushy is asked for a new one only when none is
                    // stored.
                    if (StringUtils.isBlank(pushyRegistrationId))
                        pushyRegistrationId = Pushy.register(context.getApplicationContext());
                    // Saved before uploading, so a failed upload later resends the same id rather
                    // than registering again.
                    PreferencesManager.setPushyRegistrationId(context, pushyRegistrationId);
                    FIBClient client = ApiClient.getFibClient(context.getApplicationContext());
                    // Without a client nothing is sent and the flag stays as it was, so the next
                    // call tries again.
                    if (client != null) {
                        client.doRequest(new PushyTokenRequest(pushyRegistrationId), new FIBResponse.Callback() {
                            @Override
                            public void onResponse(FIBResponse response) {
                                // An error or unsuccessful response clears the sent flag, so the
                                // next call tries the upload again.
                                if (response.hasError() || !response.isSuccessful()) {
                                    PreferencesManager.setPushyTokenSent(context.getApplicationContext(), false);
                                } else {
                                    PreferencesManager.setPushyTokenSent(context.getApplicationContext(), true);
                                }
                            }
                        }, new FIBResponse.FailureCallback() {
                            @Override
                            public void onFailure() {
                                PreferencesManager.setPushyTokenSent(context.getApplicationContext(), false);
                            }
                        });
                        Log.d(TAG, pushyRegistrationId);
                    }
                } catch (PushyException e) {
                    // A registration failure is only counted; the sent flag is untouched, so a
                    // later call retries.
                    ApiClient.count(context, R.string.k2_pushy_exception);
                }

            }
        }).start();
    }
}
