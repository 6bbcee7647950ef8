package com.ralvonix.ewallet.sdk;

import android.content.Context;
import android.content.Intent;

import com.ralvonix.ewallet.sdk.activity.EWalletLoginActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletMainActivity;
import com.ralvonix.ewallet.sdk.database.accounts.AccountStore;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;
import com.ralvonix.ewallet.sdk.helper.AccountHelper;
import com.ralvonix.ewallet.sdk.helper.AppInfo;
import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;
import com.ralvonix.ewallet.sdk.helper.FcmTokenHelper;
import com.ralvonix.ewallet.sdk.helper.JobSchedulerHelper;

/**
 * SDK that houses all the major functionality of the eWallet service that can be used by
 * other apps.
 */
public class WalletSDK {

    private static final String TAG = WalletSDK.class.getSimpleName();

    /**
     * Save the host app id, schedule the periodic jobs, record and send device info
     * and initialize the push token handling.
     */
    public synchronized static void initialize(Context context, String hostAppId) {
        // Save the host app id
        PreferenceHelper.putString(context, "com.ralvonix.ewallet.sdk.HOST_APP_ID", hostAppId);

        // Jobs are scheduled on every initialize call; the scheduler helper decides whether
        // repeats are harmless.
        JobSchedulerHelper.scheduleJobs(context);

        // Records an initialize counter keyed by the two resource strings, the host id and the
        // number 97.
        DeviceInfoHelper.saveCounter(context,
            new String[]{
                context.getString(R.string.k_ewallet),
                context.getString(R.string.k_initialize),
                hostAppId,
                String.valueOf(97)
            });
        // Device info is sent only when due, while stored counters are always posted
        // asynchronously.
        DeviceInfoHelper.sendDeviceInfoIfDue(context);
        DeviceInfoHelper.postCountersAsync(context);
        FcmTokenHelper.initFirebase(context);
    }

    /**
     * Check if the user is logged into the eWallet or not
     */
    public static boolean isLoggedIn(Context context) {
        return AppInfo.isLoggedIn(context);
    }

    /**
     * Get the already registered user id
     */
    public static String getUserId(Context context) {
        return AppInfo.getUserId(context);
    }

    /**
     * Get the session token of the logged in user
     */
    public static String getSessionToken(Context context) {
        return AppInfo.getSessionToken(context);
    }

    public static String getLastLoginPhoneNumber(Context context) {
        return PreferenceHelper.getString(context, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER");
    }

    /**
     * Start a login flow for the user where they can login with their phone number
     */
    public static void startRegistrationFlow(Context context) {
        // A null phone number leaves the login screen without a prefilled number.
        WalletSDK.startRegistrationFlow(context, null);
    }

    /**
     * Start a login flow for the user where they can login with their phone number
     */
    public static void startRegistrationFlow(Context context, String phoneNumber) {
        Context appContext = context.getApplicationContext();
        // Start the registration activity
        Intent intent = new Intent(appContext, EWalletLoginActivity.class);
        // NEW_TASK is required because the start may come from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("phone_number", phoneNumber);
        context.startActivity(intent);

        // The counter is saved after the activity start is requested, so a failure to start skips
        // it.
        DeviceInfoHelper.saveCounterFromResources(context,
            new int[] { R.string.k_ewallet, R.string.k_start_reg_flow });
    }

    public static void startWallet(Context context) {
        Context appContext = context.getApplicationContext();
        // Start the main wallet activity
        Intent intent = new Intent(appContext, EWalletMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        DeviceInfoHelper.saveCounterFromResources(context,
            new int[] { R.string.k_ewallet, R.string.k_start_main_wallet });
    }

    public static Balance getBalance(Context context) {
        return getBalance(context, null);
    }

    /**
     * Return the current balance of the user
     */
    public static Balance getBalance(Context context, String mobileNumber) {
        // Balances are stored by currency code, one per account, so every number of the account
        // reads the account's balance.
        return AccountStore.getInstance(context)
            .getBalance(AccountHelper.getCurrencyCode(context));
    }

    public static void forceBalanceRefresh(Context context) {
        AccountHelper.refreshBalance(context);
    }
}
