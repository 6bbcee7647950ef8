/*
 * Handles a pushed top-up status change by parsing the data into a TopupRecord, storing it and
 * posting a TopupStatusUpdatedBusEvent. A notification follows only when the record's source app
 * equals this app's and the status is SUCCESS or FAILED. Missing data or an unparseable record is
 * logged and dropped before anything is stored.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.notification.NotificationType;
import com.ralvonix.ewallet.sdk.notification.Notifier;
import com.ralvonix.ewallet.sdk.util.StringHelper;

import java.util.Map;

public class TopupStatusEventHandler implements FcmEventHandler {

    private static final String TAG = TopupStatusEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Map<String, String> data = event.getData();

        if (data == null){
            Log.w(TAG, "Null data payload for event");
            return;
        }

        TopupRecord record = TopupRecord.fromMap(data);
        if (record == null) {
            Log.w(TAG, "Got invalid topup record");
            return;
        }

        Log.i(TAG, "Saving new information for topup " + record.getAirtimeId());

        TransactionDao transactionDao = TransactionDao.getInstance(context);
        transactionDao.insertTopupRecord(record);

        BusHelper.postOnUiThread(new TopupStatusUpdatedBusEvent());

        // Records with no source app, or from another app, are still stored and announced but
        // raise no notification.
        String sourceApp = record.getSourceApp();
        if (StringHelper.isEmpty(sourceApp)) {
            return;
        }

        if (!sourceApp.equals(AppInfo.getSourceApp(context))){
            return;
        }

        Notifier notifier = null;

        // Any other status leaves notifier null, so nothing is shown.
        switch (record.getStatus()) {
            case SUCCESS:
                notifier = NotificationType.TOP_UP_SUCCESS_NOTIFICATION.createNotifier();
                break;
            case FAILED:
                notifier = NotificationType.TOP_UP_FAILED_NOTIFICATION.createNotifier();
                break;
        }

        if (notifier != null){
            notifier.show(context, null);
        }
    }

}
