/*
 * Blocking counterpart of AccountHelper.refreshBalance. syncBalance fetches the balance for the
 * stored currency code and hands it to AccountHelper.saveBalance, which decides whether to post
 * BalanceUpdatedBusEvent. It then records the time under BALANCE_LAST_SYNC. syncBalanceIfDue gates
 * this on AccountHelper.isDue and runs it on a background thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.request.balance.GetBalanceRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;

/**
 * Brings the stored balance up to date with the server's.
 */
public class BalanceSyncHelper {

    private static final String TAG = BalanceSyncHelper.class.getSimpleName();
    private static final String BALANCE_LAST_SYNC = "com.ralvonix.ewallet.sdk.BALANCE_LAST_SYNC";

    /**
     * Fetches the account's balance and stores it (AccountHelper.saveBalance). The balance
     * endpoint takes no start time, so since only matches the other history syncs' form. Blocks:
     * call it off the main thread.
     */
    public static void syncBalance(Context context, long since) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        String currencyCode = AccountHelper.getCurrencyCode(context);
        // Without a client or a saved currency code the sync is skipped and the timestamp is left
        // alone, so the check stays due.
        if (client == null || currencyCode == null) {
            return;
        }
        GetBalanceRequest.BalanceResponse response = (GetBalanceRequest.BalanceResponse)
                client.execute(new GetBalanceRequest(AppInfo.getSessionToken(context), currencyCode)).getResponse();
        if (response.isSuccessful()) {
            AccountHelper.saveBalance(context, response.getBalance());
            // Recorded only after a successful save, so a refused request is tried again at the
            // next due check.
            AccountHelper.markSynced(context, BALANCE_LAST_SYNC);
        } else {
            Log.w(TAG, "Failed to sync the balance");
        }
    }

    /**
     * Syncs when the last sync is at least maxAgeMs old (0 syncs always).
     */
    public static void syncBalanceIfDue(Context context, long maxAgeMs) {
        if (AccountHelper.isDue(context, BALANCE_LAST_SYNC, maxAgeMs)) {
            // The runnable keeps only the application context while it waits on the background
            // thread.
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
            syncBalance(context, 0L);
        }
    }
}
