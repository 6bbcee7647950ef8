/*
 * Refreshes the locally stored recharge history from the server, when
 * periodicallyUpdateTopupHistory finds three days have passed or on demand. The fetch runs on a
 * new thread and requests the history for the stored phone number. It then writes each returned
 * record to TopupHistoryDatabase, saves the update time and posts TopupRecordsChangeEvent.
 * LuckyBrowserHelper reads the latest topup time from that database.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.content.Context;

import co.miravio.api.topup.GetRechargeHistoryRequest;
import co.miravio.database.model.TopupRecord;
import co.miravio.database.topup.TopupHistoryDatabase;
import co.miravio.events.TopupRecordsChangeEvent;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.util.Clock;

import org.greenrobot.eventbus.EventBus;

public class TopupHistoryHelper {
    private static final String TAG = TopupHistoryHelper.class.getSimpleName();

    // Update topup history every three days
    private static final long PERIODIC_UPDATE_RATE = 1000 * 60 * 60 * 24 * 3;

    public static void periodicallyUpdateTopupHistory(Context context) {
        long currentTime = Clock.getInstance().getMillis();
        long lastUpdate = getTopupHistoryLastUpdated(context);

        // Uses >=, so exactly three days later counts as due; with no stored time (0), the first
        // call fetches.
        if (currentTime - lastUpdate >= PERIODIC_UPDATE_RATE) {
            updateTopupHistory(context);
        }
    }

    public static long getTopupHistoryLastUpdated(Context context) {
        return SharedPrefs.getLong(context, "co.miravio.topup_history_last_updated", 0L);
    }

    private static void setTopupHistoryLastUpdated(Context context, long currentTime) {
        SharedPrefs.putLong(context, "co.miravio.topup_history_last_updated", currentTime);
    }

    public static void updateTopupHistory(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                updateTopupHistoryBlocking(context);
            }
        }).start();
    }

    public static void updateTopupHistoryBlocking(Context context) {
        JanaApiClient apiClient = ApiClient.getInstance(context);
        // Without a client nothing is fetched and the update time stays as it was, so the next
        // periodic check tries again.
        if (apiClient == null) {
            return;
        }
        String phoneNumber = PreferencesManager.getPhoneNumber(context);
        GetRechargeHistoryRequest.GetRechargeHistoryResponse topupHistoryResponse =
                apiClient.execute(new GetRechargeHistoryRequest(phoneNumber)).getResponse();

        // On failure the error, if there is one, is logged, and the stored records and update time
        // are left unchanged.
        if (!topupHistoryResponse.isSuccessful()) {
            Logger.error(TAG, "Failed to update topup history");
            if (topupHistoryResponse.hasError()) {
                Logger.error(TAG, topupHistoryResponse.getError().getMessage(),
                        topupHistoryResponse.getError());
            }
            return;
        }

        TopupHistoryDatabase topupHistoryDatabase = TopupHistoryDatabase
                .getInstance(context);

        // Each record in the response is passed to recordTopup one at a time.
        for (TopupRecord topupRecord: topupHistoryResponse.getTopupList()) {
            topupHistoryDatabase.recordTopup(topupRecord);
        }
        // Saved only after every record has been written, so an earlier failure leaves the history
        // due for another update.
        setTopupHistoryLastUpdated(context, Clock.getInstance().getMillis());

        // Posted from the background thread so listeners can reload the records.
        EventBus.getDefault().post(new TopupRecordsChangeEvent());
    }
}
