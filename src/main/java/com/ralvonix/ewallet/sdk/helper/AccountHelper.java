/*
 * Keeps the signed-in account's state in the SDK preferences and keeps local copies of its balance
 * and top-up history fresh. Balance refreshes are sent asynchronously and land in saveBalance
 * through BalanceResponseCallback. syncAccount blocks and is normally reached through
 * syncAccountIfDue, which runs it on a background thread. isDue and markSynced keep one last-sync
 * timestamp per preference key; the gift, credit and balance sync helpers reuse them with their
 * own keys. Each successful sync posts a bus event on the main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.request.balance.GetBalanceRequest;
import com.ralvonix.ewallet.sdk.topup.TopupHistoryRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;

/**
 * The signed-in account: login flag, currency and balance, and its top-up history.
 */
public class AccountHelper {

    private static final String TAG = AccountHelper.class.getSimpleName();

    /**
     * Balances are stored under this code (AccountStore.saveBalance keys them by currency).
     */
    private static final String CURRENCY_CODE = "com.ralvonix.ewallet.sdk.CURRENCY_CODE";
    /**
     * Millisecond time of the last successful top-up history sync; markSynced writes it and isDue
     * reads it.
     */
    private static final String ACCOUNT_LAST_SYNC = "com.ralvonix.ewallet.sdk.ACCOUNT_LAST_SYNC";
    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000.
     */
    private static final long ONE_WEEK = 604800000L;

    /**
     * Sets the flag that AppInfo.isLoggedIn reads.
     */
    public static void markLoggedIn(Context context) {
        // apply writes to disk in the background, but a read right after it on the same
        // preferences already sees true.
        PreferenceHelper.getPreferences(context).edit().putBoolean(AppInfo.LOGGED_IN, true).apply();
    }

    public static void setCurrencyCode(Context context, String currencyCode) {
        PreferenceHelper.putString(context, CURRENCY_CODE, currencyCode);
    }

    /**
     * The key of the account's balance; null before the first login.
     */
    public static String getCurrencyCode(Context context) {
        return PreferenceHelper.getString(context, CURRENCY_CODE);
    }

    public static void refreshBalance(Context context) {
        // A null code, as before the first login, makes the two-argument overload return without
        // sending anything.
        refreshBalance(context, getCurrencyCode(context));
    }

    /**
     * Asks the server for the balance in this currency; a changed balance is stored and announced
     * with a BalanceUpdatedBusEvent.
     */
    public static void refreshBalance(Context context, String currencyCode) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        // Without a client or a currency nothing is sent and neither callback ever fires.
        if (client == null || currencyCode == null) {
            return;
        }
        // The response callback keeps the application context rather than the caller's, because it
        // outlives this call.
        client.sendWithErrorCallback(
                new GetBalanceRequest(AppInfo.getSessionToken(context), currencyCode),
                new BalanceResponseCallback(context.getApplicationContext()),
                new BalanceFailureCallback());
    }

    /**
     * Stores the balance unless the stored one is newer, and posts a BalanceUpdatedBusEvent only
     * when the stored balance changed, so a subscriber that refreshes on the event stops there.
     */
    static void saveBalance(Context context, Balance balance) {
        AccountStore store = AccountStore.getInstance(context);
        // The store's copy is read before and after saving, because the save may keep the older
        // value; comparing the two shows whether anything was written.
        Balance before = store.getBalance(balance.getCurrency());
        store.saveBalance(balance);
        Balance after = store.getBalance(balance.getCurrency());
        // A changed timestamp or an amount that compares unequal posts the event; a save that
        // leaves the stored balance as it was posts nothing.
        if (before.getUpdatedAt() != after.getUpdatedAt()
                || before.getBalance().compareTo(after.getBalance()) != 0) {
            BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
        }
    }

    /**
     * Fetches the account's top-up history into the transaction store. Blocks: call it off the
     * main thread.
     */
    public static void syncAccount(Context context) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        // execute waits for the server's answer; the cast expects the top-up request to yield a
        // TopupHistoryResponse.
        TopupHistoryRequest.TopupHistoryResponse response = (TopupHistoryRequest.TopupHistoryResponse)
                client.execute(new TopupHistoryRequest(AppInfo.getSessionToken(context))).getResponse();
        if (response.isSuccessful()) {
            TransactionDao.getInstance(context).insertTopupRecords(response.getRecords());
            // The timestamp moves only on success, so after a failure isDue stays true and the
            // next syncAccountIfDue tries again.
            markSynced(context, ACCOUNT_LAST_SYNC);
            BusHelper.postOnUiThread(new TopupStatusUpdatedBusEvent());
        } else {
            Log.w(TAG, "Failed to sync the top-up history");
        }
    }

    /**
     * Syncs the account when the last sync is a week old or more.
     */
    public static void syncAccountIfDue(Context context) {
        if (isDue(context, ACCOUNT_LAST_SYNC, ONE_WEEK)) {
            // The runnable holds the application context, so the background thread keeps no
            // shorter-lived caller context alive.
            ThreadHelper.runOffMainThread(new SyncAccountRunnable(context.getApplicationContext()));
        }
    }

    /**
     * True when nothing was synced under the key yet or the last sync is at least maxAgeMs old.
     */
    static boolean isDue(Context context, String lastSyncKey, long maxAgeMs) {
        // A key never written reads as 0, so a never-synced key is due. Example with ONE_WEEK:
        // last sync at 1,000,000 and now 605,800,000 give a difference of exactly 604,800,000, and
        // >= makes that due. A maxAgeMs of 0 is due whenever the clock has not gone backwards.
        long lastSync = PreferenceHelper.getPreferences(context).getLong(lastSyncKey, 0L);
        return Clock.getInstance().getMillis() - lastSync >= maxAgeMs;
    }

    static void markSynced(Context context, String lastSyncKey) {
        // Stores the current Clock time; isDue sees it at once even though apply writes it to disk
        // later.
        PreferenceHelper.getPreferences(context).edit().putLong(lastSyncKey, Clock.getInstance().getMillis()).apply();
    }

    private static class BalanceResponseCallback implements JanaApiResponse.ResponseCallback {
        private final Context context;

        BalanceResponseCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(JanaApiResponse response) {
            // Only a successful response is cast to BalanceResponse and saved; a refused one is
            // just logged.
            if (response.isSuccessful()) {
                saveBalance(context, ((GetBalanceRequest.BalanceResponse) response).getBalance());
            } else {
                Log.w(TAG, "Failed to refresh the balance");
            }
        }
    }

    private static class BalanceFailureCallback implements JanaApiResponse.FailureCallback {
        @Override
        public void onFailure() {
            Log.w(TAG, "Failed to reach the server for the balance");
        }
    }

    private static class SyncAccountRunnable implements Runnable {
        private final Context context;

        SyncAccountRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs the blocking sync; syncAccountIfDue hands this runnable to
            // ThreadHelper.runOffMainThread.
            syncAccount(context);
        }
    }
}
