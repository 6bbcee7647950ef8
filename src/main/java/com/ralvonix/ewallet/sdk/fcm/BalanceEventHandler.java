/*
 * Handles a pushed balance change by parsing the message data into a Balance, saving it in the
 * account store, then posting a BalanceUpdatedBusEvent on the UI thread. A missing payload or
 * malformed balance is logged and ignored.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class BalanceEventHandler implements FcmEventHandler {

    private static final String TAG = BalanceEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Map<String, String> data = event.getData();

        if (data == null){
            Log.w(TAG, "Null data payload for event");
            return;
        }

        Balance updatedBalance = Balance.fromMap(data);

        if (updatedBalance == null){
            Log.e(TAG, "Ignoring malformed balance");
            return;
        }

        AccountStore accountStore = AccountStore.getInstance(context);
        // Saved before the event is posted, so listeners reading the store see the new balance.
        accountStore.saveBalance(updatedBalance);

        BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
    }
}
