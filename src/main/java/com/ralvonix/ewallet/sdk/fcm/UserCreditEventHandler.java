/*
 * Handles a pushed user credit by parsing the message data into a UserCredit, inserting it through
 * TransactionDao and posting a UserCreditReceivedBusEvent on the UI thread. A null payload or
 * malformed credit is logged and ignored, and no event is posted.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class UserCreditEventHandler implements FcmEventHandler {

    private static final String TAG = UserCreditEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Map<String, String> eventData = event.getData();

        if (eventData == null){
            Log.w(TAG, "Null data payload for event");
            return;
        }

        UserCredit userCredit = UserCredit.fromMap(eventData);

        if (userCredit == null) {
            Log.e(TAG, "Ignoring malformed credit object");
            return;
        }

        // Inserted before the event is posted, so listeners can read the new credit.
        TransactionDao.getInstance(context).insertCredit(userCredit);

        BusHelper.postOnUiThread(new UserCreditReceivedBusEvent());
    }
}
