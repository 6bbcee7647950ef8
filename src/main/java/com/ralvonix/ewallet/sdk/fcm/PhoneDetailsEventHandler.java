/*
 * Handles a pushed phone-number update by parsing the message data into a PhoneNumber record,
 * saving it in the account store and posting a PhoneDetailsUpdatedBusEvent on the UI thread. A
 * null payload or an unparseable record is logged as a warning and dropped.
 */
package com.ralvonix.ewallet.sdk.fcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

import java.util.Map;

public class PhoneDetailsEventHandler implements FcmEventHandler {

    private static final String TAG = PhoneDetailsEventHandler.class.getSimpleName();

    @Override
    public void handle(Context context, RemoteMessage event) {
        Map<String, String> data = event.getData();

        if (data == null){
            Log.w(TAG, "Null data payload for event");
            return;
        }

        PhoneNumber updatedNumber = PhoneNumber.fromMap(data);
        if (updatedNumber == null) {
            Log.w(TAG, "Got invalid phone record");
            return;
        }

        Log.i(TAG, "Saving new information for number " + updatedNumber.getNumber());

        AccountStore accountStore = AccountStore.getInstance(context);
        // Stored before the bus event, so listeners reloading from the store see the update.
        accountStore.savePhoneNumber(updatedNumber);

        BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
    }

}
