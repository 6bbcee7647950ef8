/*
 * Binds the Appboy SDK's current user to one id per install. setUp reads the id saved in
 * SharedPrefs; on first use it creates the id from the device id, saves it and reports it through
 * the API client. It then switches the Appboy user only when the id differs from the current one.
 */
package co.miravio.helpers;

import android.app.Activity;
import android.content.Context;

import co.miravio.R;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.SharedPrefs;
import co.miravio.utilities.StringUtils;

import com.appboy.Appboy;
import com.appboy.AppboyUser;
import com.ralvonix.apiclient.api.JanaApiClient;

public class AppboyHelper {

    public static void setUp(Activity activity) {
        Appboy appboy = Appboy.getInstance(activity);
        String userId = getAppboyId(activity);
        AppboyUser currentUser = appboy.getCurrentUser();

        // changeUser runs only when there is no current user or the ids differ, so repeated setUp
        // calls leave the same user in place.
        if (currentUser == null || !userId.equals(currentUser.getUserId())) {
            appboy.changeUser(userId);
        }
    }

    private static String getAppboyId(Context context) {
        String userId = SharedPrefs.getString(context, "co.miravio.appboy_user_id", "");
        // A blank value, including the empty default returned when nothing is stored, triggers
        // creation of a new id.
        if (StringUtils.isBlank(userId)) {
            userId = setAppboyId(context);
        }
        return userId;
    }

    private static String setAppboyId(Context context) {
        String deviceId = DeviceIdHelper.getDeviceId(context);
        SharedPrefs.putString(context, "co.miravio.appboy_user_id", deviceId);
        JanaApiClient janaApiClient = ApiClient.getInstance(context);
        if (janaApiClient != null) {
            janaApiClient.trackEvent(context, new String[] {context.getString(R.string.k2_appboy_user_id), deviceId});
        }
        return deviceId;
    }
}
