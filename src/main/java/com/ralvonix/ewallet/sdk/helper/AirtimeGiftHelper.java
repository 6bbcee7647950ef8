/*
 * Pulls the airtime gift history from the server and stores it with TransactionDao.insertGifts.
 * fetchAirtimeGiftHistory sends the blocking request and, on success, records the time under
 * GIFTS_LAST_SYNC through AccountHelper.markSynced and posts an AirtimeGiftBusEvent on the main
 * thread. fetchAirtimeGiftHistoryIfDue checks that timestamp with AccountHelper.isDue and runs a
 * full fetch on a background thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.request.gifting.GiftingHistoryRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

/**
 * Fetches the airtime gifts sent and received into the transaction store.
 */
public class AirtimeGiftHelper {

    private static final String TAG = AirtimeGiftHelper.class.getSimpleName();
    private static final String GIFTS_LAST_SYNC = "com.ralvonix.ewallet.sdk.GIFTS_LAST_SYNC";
    /**
     * Page size sent only with the incremental request; the full-history request carries no limit.
     */
    private static final int HISTORY_LIMIT = 100;

    /**
     * Fetches the gifts made since the given time (0 for the whole history). Blocks: call it off
     * the main thread.
     */
    public static void fetchAirtimeGiftHistory(Context context, long since) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        String sessionToken = AppInfo.getSessionToken(context);
        // A positive since asks for at most HISTORY_LIMIT gifts after that time; 0 or a negative
        // value uses the token-only request.
        GiftingHistoryRequest request = since > 0
                ? new GiftingHistoryRequest(sessionToken, since, HISTORY_LIMIT)
                : new GiftingHistoryRequest(sessionToken);
        GiftingHistoryRequest.GiftingHistoryResponse response =
                (GiftingHistoryRequest.GiftingHistoryResponse) client.execute(request).getResponse();
        if (response.isSuccessful()) {
            TransactionDao.getInstance(context).insertGifts(response.getGifts());
            // Marked only on success, so a failed fetch stays due for the next check.
            AccountHelper.markSynced(context, GIFTS_LAST_SYNC);
            BusHelper.postOnUiThread(new AirtimeGiftBusEvent());
        } else {
            Log.w(TAG, "Failed to fetch the airtime gift history");
        }
    }

    /**
     * Fetches the whole history when the last fetch is at least maxAgeMs old (0 fetches always).
     */
    public static void fetchAirtimeGiftHistoryIfDue(Context context, long maxAgeMs) {
        if (AccountHelper.isDue(context, GIFTS_LAST_SYNC, maxAgeMs)) {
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
            // Always a full fetch with since 0; the incremental form is only reached by a direct
            // call.
            fetchAirtimeGiftHistory(context, 0L);
        }
    }
}
