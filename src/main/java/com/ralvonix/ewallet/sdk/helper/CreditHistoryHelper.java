/*
 * Pulls the credits paid into the account and stores them with TransactionDao.insertCredits.
 * fetchCreditHistory sends the device language with every request and, on success, marks
 * CREDITS_LAST_SYNC through AccountHelper.markSynced and posts a UserCreditReceivedBusEvent on the
 * main thread. syncCreditHistoryIfDue gates a full fetch on AccountHelper.isDue and runs it off
 * the main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.request.credithistory.CreditHistoryRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

/**
 * Fetches the credits paid into the account into the transaction store.
 */
public class CreditHistoryHelper {

    private static final String TAG = CreditHistoryHelper.class.getSimpleName();
    private static final String CREDITS_LAST_SYNC = "com.ralvonix.ewallet.sdk.CREDITS_LAST_SYNC";
    private static final int HISTORY_LIMIT = 100;

    /**
     * Fetches the credits made since the given time (0 for the whole history). Blocks: call it
     * off the main thread.
     */
    public static void fetchCreditHistory(Context context, long since) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        String sessionToken = AppInfo.getSessionToken(context);
        // A language code such as "en", sent with both request forms.
        String language = CountryHelper.getDeviceLanguage();
        // A positive since asks for at most HISTORY_LIMIT credits after that time; 0 or a negative
        // value asks for the whole history.
        CreditHistoryRequest request = since > 0
                ? new CreditHistoryRequest(sessionToken, language, since, HISTORY_LIMIT)
                : new CreditHistoryRequest(sessionToken, language);
        CreditHistoryRequest.CreditHistoryResponse response =
                (CreditHistoryRequest.CreditHistoryResponse) client.execute(request).getResponse();
        if (response.isSuccessful()) {
            TransactionDao.getInstance(context).insertCredits(response.getCredits());
            // Moved only on success, so a failure leaves the check due.
            AccountHelper.markSynced(context, CREDITS_LAST_SYNC);
            BusHelper.postOnUiThread(new UserCreditReceivedBusEvent());
        } else {
            Log.w(TAG, "Failed to fetch the credit history");
        }
    }

    /**
     * Fetches the whole history when the last fetch is at least maxAgeMs old (0 fetches always).
     */
    public static void syncCreditHistoryIfDue(Context context, long maxAgeMs) {
        if (AccountHelper.isDue(context, CREDITS_LAST_SYNC, maxAgeMs)) {
            ThreadHelper.runOffMainThread(new FetchRunnable(context.getApplicationContext()));
        }
    }

    private static class FetchRunnable implements Runnable {
        private final Context context;

        FetchRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Always the full history; the incremental form is only reached by a direct call with
            // since > 0.
            fetchCreditHistory(context, 0L);
        }
    }
}
