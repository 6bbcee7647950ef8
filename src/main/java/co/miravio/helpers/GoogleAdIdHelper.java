/*
 * Fetches the Google advertising ID and caches it in shared preferences; updateGoogleAdId does the
 * fetch and store, while getGoogleAdId only reads the cached value.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.content.Context;

import co.miravio.utilities.SharedPrefs;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Wrapper of the Google advertising ID
 */
public class GoogleAdIdHelper {

    private static final String TAG = GoogleAdIdHelper.class.getSimpleName();

    /**
     * On a failed lookup the cached value is left unchanged and only a warning is logged.
     */
    public static void updateGoogleAdId(Context context) {
        AdvertisingIdClient.Info adInfo = getGoogleAdInfo(context);
        if (adInfo == null) {
            Logger.warn(TAG, "Failed to update google ad ID");
        } else {
            setGoogleAdId(context, adInfo.getId());
        }
    }

    private static void setGoogleAdId(Context context, String id) {
        SharedPrefs.putString(context, "co.miravio.google_advertising_id", id);
    }

    public static String getGoogleAdId(Context context) {
        return SharedPrefs.getString(context, "co.miravio.google_advertising_id", "");
    }

    /**
     * getAdvertisingIdInfo blocks, so callers should be off the main thread. Because the return
     * sits in finally, any throwable is discarded, including ones not caught above, and null comes
     * back.
     */
    private static AdvertisingIdClient.Info getGoogleAdInfo(Context context) {
        AdvertisingIdClient.Info googleAdInfo = null;

        try {
            googleAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException e) {
            Logger.error(TAG, e.getMessage(), e);
        } catch (GooglePlayServicesRepairableException e) {
            Logger.error(TAG, e.getMessage(), e);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.error(TAG, e.getMessage(), e);
        } catch (SecurityException e) {
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            return googleAdInfo;
        }
    }
}
