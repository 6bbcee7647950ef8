/*
 * Downloads the phone numbers the server holds for the signed-in session and saves each one into
 * the AccountStore. syncPhoneNumbers makes the blocking request. On success it stamps the
 * last-sync time under its own preferences key and posts an update event on the UI thread.
 * syncPhoneNumbersIfDue checks that stamp against one day and runs the sync through ThreadHelper,
 * which starts a thread only when called from the main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.request.user.GetPhoneNumbersRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

/**
 * Brings the account's phone numbers up to date with the server's.
 */
public class PhoneNumberSyncHelper {

    private static final String TAG = PhoneNumberSyncHelper.class.getSimpleName();
    private static final String NUMBERS_LAST_SYNC = "com.ralvonix.ewallet.sdk.NUMBERS_LAST_SYNC";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86400000.
     */
    private static final long ONE_DAY = 86400000L;

    /**
     * Saves every number the server holds for the account and posts a
     * PhoneDetailsUpdatedBusEvent. Blocks: call it off the main thread.
     */
    public static void syncPhoneNumbers(Context context) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        GetPhoneNumbersRequest.GetPhoneNumbersResponse response = (GetPhoneNumbersRequest.GetPhoneNumbersResponse)
                client.execute(new GetPhoneNumbersRequest(AppInfo.getSessionToken(context))).getResponse();
        if (response.isSuccessful()) {
            AccountStore store = AccountStore.getInstance(context);
            // Numbers are saved one at a time, and nothing here deletes numbers the server no
            // longer lists.
            for (Object number : response.getPhoneNumbers()) {
                store.savePhoneNumber((PhoneNumber) number);
            }
            // The stamp is written only after a successful response, so a failed sync stays due
            // and runs again on the next syncPhoneNumbersIfDue call.
            AccountHelper.markSynced(context, NUMBERS_LAST_SYNC);
            BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());
        } else {
            Log.w(TAG, "Failed to sync the phone numbers");
        }
    }

    /**
     * Syncs when the last sync is a day old or more.
     */
    public static void syncPhoneNumbersIfDue(Context context) {
        if (AccountHelper.isDue(context, NUMBERS_LAST_SYNC, ONE_DAY)) {
            // Called from the main thread, this starts a new thread; called from a job thread, the
            // sync runs in place and blocks that thread.
            ThreadHelper.runOffMainThread(new SyncRunnable(context.getApplicationContext()));
        }
    }

    private static class SyncRunnable implements Runnable {
        private final Context context;

        SyncRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            syncPhoneNumbers(context);
        }
    }
}
