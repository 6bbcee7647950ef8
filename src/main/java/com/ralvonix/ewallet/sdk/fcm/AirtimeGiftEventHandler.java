/*
 * Handles a pushed airtime gift by parsing the message data into a gift record, storing it and
 * announcing it on the bus. A notification is shown only when this user is the receiver. A null
 * payload, or a record that fails to parse, is logged and dropped before anything is stored or
 * posted.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.notification.AirtimeGiftNotification;

import java.util.Map;

public class AirtimeGiftEventHandler implements FcmEventHandler {

    private static final String TAG = AirtimeGiftEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Map<String, String> data = event.getData();

        if (data == null){
            Log.w(TAG, "Null data payload for event");
            return;
        }

        AirtimeGift record = AirtimeGift.fromMap(data);

        if (record == null) {
            Log.w(TAG, "Got invalid airtime gifting record");
            return;
        }

        Log.i(TAG, "Saving gifting record topup " + record.getAccountingId());

        TransactionDao.getInstance(context).insertGift(record);

        BusHelper.postOnUiThread(new AirtimeGiftBusEvent());

        // Senders get the stored record and bus event but no notification.
        if (record.isReceiver(context)) {
            new AirtimeGiftNotification(record).show(context, null);
        }
    }
}
