/*
 * Feeds AppsFlyer with a customer id and reports registration, pre-credit and first top-up events.
 * setUp first sets the ids if AppsFlyer has none, then starts tracking on the UI thread with the
 * dev key from resources. Each track method builds its event map with setCustomerUserIdMapParam,
 * sends the event to AppsFlyer, and sends a matching count through ApiClient with the AppsFlyer
 * UID and customer user id.
 */
package co.miravio.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import co.miravio.R;
import co.miravio.constants.Conversions;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.StringUtils;

import com.appsflyer.AppsFlyerLib;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerHelper {

    @SuppressLint("HardwareIds")
    private static void setCustomerUserId(Activity activity){
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        String userId = appsFlyerLib.getCustomerUserId();
        JanaApiClient janaApiClient = ApiClient.getInstance(activity);

        // The block runs only while AppsFlyer reports no customer user id.
        if (Strings.isEmpty(userId)){
            // Any exception in this block is logged to Crashlytics; for example,
            // TelephonyManager.getDeviceId throws SecurityException without the phone-state
            // permission. Setters already called before the exception keep their effect, and the
            // rest of the block is skipped.
            try {
                String deviceId = DeviceIdHelper.getDeviceId(activity);
                appsFlyerLib.setCustomerUserId(deviceId);
                appsFlyerLib.setAndroidIdData(deviceId);
                String imei2 = ((TelephonyManager) activity
                        .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                appsFlyerLib.setImeiData(imei2);
                // The event is skipped when no API client instance is available. Null ids are sent
                // as empty strings.
                if (janaApiClient != null) {
                    janaApiClient.trackEvent(activity, new String[] {activity.getString(R.string.k2_appsFlyer_id),
                            appsFlyerLib.getAppsFlyerUID(activity),
                            StringUtils.nullToEmpty(deviceId),
                            StringUtils.nullToEmpty(imei2)});
                }
            } catch (Exception e){
                FabricHelper.logExceptionToCrashlytics(e);
            }
        }
    }

    public static void setUp(final Activity activity){
        // The customer id is set before tracking starts.
        setCustomerUserId(activity);

        // runOnUiThread runs the block at once if setUp is already on the UI thread; otherwise it
        // is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Resources resources = activity.getApplicationContext().getResources();
                AppsFlyerLib.getInstance().startTracking(activity.getApplication(),
                        resources.getString(R.string.appsflyer_dev_key));
            }
        });
    }

    public static void trackRegistrationStart(Context context){
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        Map<String, Object> eventValue = setCustomerUserIdMapParam(appsFlyerLib);

        appsFlyerLib.trackEvent(context.getApplicationContext(),
                context.getString(R.string.appsflyer_event_tracking_registration_start), eventValue);

        ApiClient.count(context, new String[] {context.getString(R.string.k2_appsflyer_registration_start_event),
                appsFlyerLib.getAppsFlyerUID(context), appsFlyerLib.getCustomerUserId()});
    }

    public static void trackRegistrationComplete(Context context){
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        Map<String, Object> eventValue = setCustomerUserIdMapParam(appsFlyerLib);

        // Registration complete uses a literal event name, while the other events take their names
        // from string resources.
        appsFlyerLib.trackEvent(context.getApplicationContext(),
                "af_complete_registration", eventValue);

        ApiClient.count(context,
                new String[] {context.getString(R.string.k2_appsflyer_registration_complete_event),
                appsFlyerLib.getAppsFlyerUID(context), appsFlyerLib.getCustomerUserId()});
    }

    public static void trackLuckyBrowserPrecredit(Context context, int amount){
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        Map<String, Object> eventValue = setCustomerUserIdMapParam(appsFlyerLib);
        // The pre-credit amount is added under a resource-defined key next to the customer id.
        eventValue.put(context.getString(R.string.appsflyer_event_tracking_precredit_amount), amount);

        appsFlyerLib.trackEvent(context.getApplicationContext(),
                context.getString(R.string.appsflyer_event_tracking_precredit), eventValue);

        ApiClient.count(context,
                new String[] {context.getString(R.string.k2_appsflyer_lucky_browser_precredit_event),
                appsFlyerLib.getAppsFlyerUID(context), appsFlyerLib.getCustomerUserId()});
    }

    public static void trackFirstTopup(Context context, int topupAmount){
        AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        Map<String, Object> eventValue = setCustomerUserIdMapParam(appsFlyerLib);
        // The top-up amount goes through Conversions.bytes_to_mb both here and in the count below,
        // so both places report the same converted figure.
        eventValue.put(context.getString(R.string.appsflyer_event_tracking_first_topup_amount),
                Conversions.bytes_to_mb(topupAmount));

        appsFlyerLib.trackEvent(context.getApplicationContext(),
                context.getString(R.string.appsflyer_event_tracking_first_topup), eventValue);

        ApiClient.count(context, new String[] {context.getString(R.string.k2_appsflyer_first_topup_event),
                appsFlyerLib.getAppsFlyerUID(context), appsFlyerLib.getCustomerUserId(),
                String.valueOf(Conversions.bytes_to_mb(topupAmount))});
    }

    /**
     * Returns a new mutable map on each call so callers can add their own keys. The customer id is
     * added only when it is not empty; an unset id gives an empty map.
     */
    private static Map<String, Object> setCustomerUserIdMapParam(AppsFlyerLib appsFlyerLib){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String userId = appsFlyerLib.getCustomerUserId();
        if (!Strings.isEmpty(userId)) {
            eventValue.put("af_customer_user_id", userId);
        }
        return eventValue;
    }
}
