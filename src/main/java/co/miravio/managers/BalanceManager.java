package co.miravio.managers;

import android.content.Context;
import android.net.TrafficStats;
import android.util.Log;

import co.miravio.api.datausage.GetBrowserDataUsageRequest;
import co.miravio.api.datausage.ReportBrowserDataUsageRequest;
import co.miravio.events.DataUsageFailedEvent;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.helpers.AppsflyerHelper;
import co.miravio.models.datausage.BrowserDataUsageRecord;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.SharedPrefs;
import co.miravio.utilities.Timestamp;

import com.pelsatro.client.constant.AircomPlanTypeEnum;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.ewallet.sdk.WalletSDK;
import com.ralvonix.ewallet.sdk.database.model.Balance;

import org.greenrobot.eventbus.EventBus;

/**
 * An application controller that keeps track of the user balance in MB
 */
public class BalanceManager {

    /**
     * Gets the current amount of this period's data used, in megabytes, as it should be displayed to the user.
     *
     * @return data used in megabytes
     */
    public static double getMBUsedToday(Context context) {
        // Adds in-memory usage not yet flushed to the saved total, so the display stays current
        // between flushes.
        return getUnreportedDataInMB(context) + getSavedMBUsedToday(context);
    }

    /**
     * Gets data used this period plus rewards won, in MB
     */
    public static double getTotalPointsToday(Context context) {
        return getMBUsedToday(context) + getMBRewardsWonThisPeriod(context);
    }

    /**
     * Gets total saved points from usage and rewards this period
     */
    public static double getTotalSavedPointsToday(Context context) {
        return getSavedMBUsedToday(context) + getMBRewardsWonThisPeriod(context);
    }

    /**
     * Gets max amount plus the rewards
     */
    public static double getMaxAndRewardPointsToday(Context context) {
        return getMaxData(context) + getMBRewardsWonThisPeriod(context);
    }

    /**
     * Get the amount of data used this period based on the last amount reported to the server and
     * saved locally. This may differ from the current amount of data used, and from what the server
     * reports as data used since there may be a delay before an update is sent or the update has
     * been received and processed by the server yet.
     *
     * @return data used, in megabytes
     */
    private static double getSavedMBUsedToday(Context context) {
        // Saved amounts count only when they were stored under today's local date key; from
        // another day they read as zero.
        if (!checkDataUsagePopulated(context)) {
            return 0.0;
        }
        long dataUsed = getRecordedDataUsage(context);
        // Bytes to MB uses 1.048576E06 (1024 * 1024), so 2097152 bytes gives 2.0 MB.
        return dataUsed / 1.048576E06;
    }

    /**
     * Gets the saved balance of this period based on the last amount reported to the server and
     * saved locally. This may differ from the current balance. If there is unreported data usage
     * then the current balance is more than the server reported balance.
     *
     * @return balance in megabytes
     */
    public static double getSavedBalanceMB(Context context) {
        if (!checkDataUsagePopulated(context)) {
            return 0.0;
        }
        long balanceData = getDataUsageBalance(context);
        return balanceData / 1.048576E06;
    }

    /**
     * Get the current balance as updated from the server plus the unreported data usage
     */
    public static double getCurrentBalanceMB(Context context) {
        // Unreported bytes are added, not subtracted, so balance grows with local usage until the
        // server reports back.
        return getSavedBalanceMB(context) + getUnreportedDataInMB(context);
    }

    /**
     * Get data usage (in MB) that has not been reported to the server yet
     *
     * @return data amount in megabytes between accumulation and reporting
     */
    private static double getUnreportedDataInMB(Context context) {
        // The record is null before any usage has accumulated, or right after a DB flush clears
        // it.
        BrowserDataUsageRecord dataUsage = DataUsageMonitor.getInstance().getUnreportedDataUsage();

        if (dataUsage == null) {
            return 0.0;
        } else {
            return dataUsage.getTotalBytes() / 1.048576E06;
        }
    }

    static long getCurrentRxFromSystem(Context context) {
        Log.d("test", "Current RX from system: context: " + context);
        // Traffic counters are per app uid and count from device boot, so callers need differences
        // between readings.
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
    }

    static long getCurrentTxFromSystem(Context context) {
        return TrafficStats.getUidTxBytes(context.getApplicationInfo().uid);
    }

    /**
     * Save the amount of data used during the period
     */
    private static void recordDataUsed(Context context, long dataUsedBytes) {
        SharedPrefs.putLong(context, "co.miravio.data_used_for_the_period", dataUsedBytes);
    }

    /**
     * Create a unique key for a data usage record, based on the current date (on device).
     *
     * @return String representing the current date
     */
    static String createDataUsageRecordKey() {
        // The key is the device's local date, so a new day makes every saved amount stale until
        // the server refreshes it.
        return Timestamp.getLocalDate();
    }

    /**
     * Check if the usage amounts are for the latest billing period
     *
     * @return whether the saved usage is for the latest billing period
     */
    public static boolean checkDataUsagePopulated(Context context) {
        String currKey = getDataUsageRecordKey(context);
        String lastUpdatedKey = createDataUsageRecordKey();
        // The stored key defaults to an empty string, so before the first server sync this is
        // false.
        return (lastUpdatedKey.equals(currKey));
    }


    /**
     * Set the minimum talktime amount of a top-up operation.
     */
    private static void setMinTopupTalktime(Context context, float minTopupMB) {
        SharedPrefs.putFloat(context, "co.miravio.min_topup_talktime_float", minTopupMB);
    }

    /**
     * Get the minimum talktime amount of a top-up operation.
     *
     * @return talktime amount
     */
    public static float getMinTopupTalktime(Context context) {
        return SharedPrefs.getFloat(context, "co.miravio.min_topup_talktime_float");
    }


    /**
     * Get the amount of data used so far in the current period.
     */
    static long getRecordedDataUsage(Context context) {
        // Stored in bytes even though callers show MB.
        return SharedPrefs.getLong(context, "co.miravio.data_used_for_the_period", 0L);
    }

    /**
     * Gets the period for which the usage is currently saved
     *
     * @return String of the current period for which the usage from shared prefs is saved
     */
    static String getDataUsageRecordKey(Context context) {
        return SharedPrefs.getString(context, "co.miravio.data_usage_period_sync_id", "");
    }

    /**
     * Save the key of the period for which the usage is saved
     */
    private static void setDataUsageRecordKey(Context context, String key) {
        SharedPrefs.putString(context, "co.miravio.data_usage_period_sync_id", key);
    }

    /**
     * Get the amount of data balance that's left.
     *
     * @return balance in bytes
     */
    private static long getDataUsageBalance(Context context) {
        return SharedPrefs.getLong(context, "co.miravio.data_balance", 0L);
    }

    /**
     * Record the current data balance in bytes
     */
    private static void setDataUsageBalance(Context context, long bytesOfBalance) {
        SharedPrefs.putLong(context, "co.miravio.data_balance", bytesOfBalance);
    }

    /**
     * Gets the max amount of data that can be saved in a period
     *
     * @return MB
     */
    public static long getMaxData(Context context) {
        // Stored in whole MB, truncated from the server's byte value in the response handlers.
        return SharedPrefs.getLong(context, "co.miravio.max_data_in_period", 0L);
    }

    /**
     * Record the max amount of data that can be saved in a period
     */
    private static void setMaxData(Context context, long dataMB) {
        SharedPrefs.putLong(context, "co.miravio.max_data_in_period", dataMB);
    }

    /**
     * Gets minTopUp.  0 mean topup not supported for this user.
     */
    public static long getMinTopUp(Context context) {
        // Stored in whole MB; 0 is also the default when nothing has been saved yet.
        return SharedPrefs.getLong(context, "co.miravio.min_topup", 0L);
    }

    /**
     * Sets min topup amount
     */
    private static void setMinTopup(Context context, long minTopup) {
        SharedPrefs.putLong(context, "co.miravio.min_topup", minTopup);
    }

    /**
     * Gets rewards won this period
     */
    private static double getMBRewardsWonThisPeriod(Context context) {
        long rewards = SharedPrefs.getLong(context, "co.miravio.rewards_won_this_period", 0L);
        return rewards / 1.048576E06;
    }

    /**
     * Sets rewards this period
     */
    private static void setRewardsWonThisPeriod(Context context, long rewardsWonThisPeriod) {
        SharedPrefs.putLong(context, "co.miravio.rewards_won_this_period", rewardsWonThisPeriod);
    }

    /**
     * Gets number of days left in period
     */
    public static int getDaysLeft(Context context) {
        return SharedPrefs.getInt(context, "co.miravio.days_left_in_period", 0);
    }

    /**
     * Sets the days left in the period
     */
    private static void setDaysLeft(Context context, int daysLeft) {
        SharedPrefs.putInt(context, "co.miravio.days_left_in_period", daysLeft);
    }

    /**
     * Sets the points multiplier
     */
    private static void setPointsMultiplier(Context context, int pointsMultiplier) {
        SharedPrefs.putInt(context, "co.miravio.points_multiplier", pointsMultiplier);
    }

    /**
     * Records how many rewards we have left for user today - out of daily limit
     */
    private static void setRewardsLeftToday(Context context, int rewardsLeft) {
        // This key has no dot after the package prefix; reads and writes must use the same
        // spelling.
        SharedPrefs.putInt(context, "co.zenbrowserrewards_left_today", rewardsLeft);
    }

    /**
     * Gets number of rewards user is eligible for today
     */
    public static int getRewardsLeftToday(Context context) {
        return SharedPrefs.getInt(context, "co.zenbrowserrewards_left_today", 0);
    }

    /**
     * Records daily limit of rewards for user on this device
     */
    private static void setRewardsDailyLimit(Context context, int limit) {
        SharedPrefs.putInt(context, "co.zenbrowserrewards_daily_limit", limit);
    }

    /**
     * Gets daily limit of rewards for user
     */
    public static int getRewardsDailyLimit(Context context) {
        return SharedPrefs.getInt(context, "co.zenbrowserrewards_daily_limit", 0);
    }

    /**
     * Sets whether first topup has happened
     */
    public static void setFirstTopUpHappened(Context context, boolean isFirstTopup) {
        SharedPrefs.putBoolean(context, "co.miravio.is_first_topup", isFirstTopup);
    }

    /**
     * Gets if first topup has already occurred for user on this device
     */
    public static boolean getFirstTopupHappened(Context context) {
        return SharedPrefs.getBoolean(context, "co.miravio.is_first_topup", false);
    }

    /**
     * Receive the response after reporting unreported data usage to server.
     * Save data usage and balance as received from the server
     * and broadcast the change.
     *
     * @param context Android context
     * @param result  response to the data usage record request.
     */
    public static void handleReportDataUsageResponse(Context context, ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse result) {
        // Every value is overwritten from the server response, and the date key is refreshed so
        // the saved values count as current. On failure nothing is stored, but listeners are still
        // told so views update.
        if (result != null && result.isSuccessful()) {
            setDataUsageBalance(context, result.getDataBalance());
            recordDataUsed(context, result.getDataUsedThisPeriod());
            setRewardsWonThisPeriod(context, result.getRewardsWonThisPeriod());
            // Divides by 1.048576E06 and truncates, so 1.5 MB worth of bytes is saved as 1.
            setMinTopup(context, (long) (result.getMinTopupMB() / 1.048576E06));
            setMinTopupTalktime(context, (float) result.getMinTopupCurrency());
            setMaxData(context, (long) (result.getMaxDataForPeriod() / 1.048576E06));
            setDaysLeft(context, result.getDaysLeftInPeriod());
            setDataUsageRecordKey(context, createDataUsageRecordKey());
            setPointsMultiplier(context, result.getPointsMultiplier());
            // Runs after the balance and minimum topup are stored, because it compares those new
            // values.
            checkIfTopupRefreshRequired(context);
            // Needs the non-null result; this branch has already checked it.
            handleFirstTopup(context, result);
            postDataUsageUpdated(context);
        } else {
            postDataUsageUpdated(context);
        }
    }

    public interface ServerCallCompleted {
        void onComplete(JanaApiResponse result, Boolean wasSuccessful);
    }

    /**
     * Clears the pending topup flag if the balance is less than minimum topup
     */
    private static void checkIfTopupRefreshRequired(Context context) {
        // Compares MB with MB: current balance (double) against minimum topup (whole MB).
        if (getCurrentBalanceMB(context) < getMinTopUp(context)) {
            PreferencesManager.setTopupPending(context, false);
        }
    }

    /**
     * Checks to see if this was users first topup and if so will save first topup has happened and
     * will log the first topup in Appsflyer
     */
    private static void handleFirstTopup(Context context, ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse result) {
        // Tracks the first topup only once per device; the flag stays set.
        if (!getFirstTopupHappened(context)) {
            boolean isFirstTopup = result.getIsFirstTopup();
            int topupAmount = result.getTopupAmount();
            if (isFirstTopup) {
                setFirstTopUpHappened(context, true);
                AppsflyerHelper.trackFirstTopup(context, topupAmount);
            }
        }
    }

    /**
     * Ask the server for the updated values in data usage,
     * balance, and minimum purchase amount.
     */
    public static void getServerDataUsageAmounts(final Context context, final ServerCallCompleted callback) {
        final JanaApiClient janaClient = ApiClient.getInstance(context);
        // With no client there is no request, so neither the callback nor any event fires.
        if (janaClient == null) {
            return;
        }
        janaClient.sendWithErrorCallback(new GetBrowserDataUsageRequest(), new JanaApiResponse.ResponseCallback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                GetBrowserDataUsageRequest.GetBrowserDataUsageResponse usageResponse = (GetBrowserDataUsageRequest.GetBrowserDataUsageResponse) response;
                if (usageResponse != null && usageResponse.isSuccessful()) {
                    // Stores the values before posting the event, so subscribers read fresh
                    // amounts.
                    parseDataUsageResponse(context, usageResponse);
                    postDataUsageUpdated(context);
                    if (callback != null) {
                        callback.onComplete(usageResponse, true);
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(usageResponse, false);
                    }
                    // A failed response calls the callback with false; a transport failure only
                    // posts the event, never the callback.
                    postDataUsageFailed();
                }
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                postDataUsageFailed();
            }
        });
    }

    /**
     * Parse the server response that returns data usage amounts.
     */
    static void parseDataUsageResponse(Context context, GetBrowserDataUsageRequest.GetBrowserDataUsageResponse usageResponse) {
        // Unlike the report handler, this also stores the daily reward limits. It does not run the
        // topup checks.
        setDataUsageBalance(context, usageResponse.getDataBalance());
        recordDataUsed(context, usageResponse.getDataUsedThisPeriod());
        setRewardsWonThisPeriod(context, usageResponse.getRewardsWonThisPeriod());
        setMinTopup(context, (long) (usageResponse.getMinTopupMB() / 1.048576E06));
        setMinTopupTalktime(context, (float) usageResponse.getMinTopupCurrency());
        setMaxData(context, (long) (usageResponse.getMaxDataForPeriod() / 1.048576E06));
        setDaysLeft(context, usageResponse.getDaysLeftInPeriod());
        setDataUsageRecordKey(context, createDataUsageRecordKey());
        setPointsMultiplier(context, usageResponse.getPointsMultiplier());
        setRewardsDailyLimit(context, usageResponse.getRewardsDailyLimit());
        setRewardsLeftToday(context, usageResponse.getRewardsLeftToday());
    }

    static void postDataUsageUpdated(Context context) {
        // Send the event to update the views and prompt for topup
        boolean showTopup = PreferencesManager.getTopupPending(context);
        EventBus.getDefault().post(new DataUsageUpdatedEvent(showTopup));
    }

    private static void postDataUsageFailed() {
        EventBus.getDefault().post(new DataUsageFailedEvent());
    }

    /**
     * Add data usage to the locally tracked amounts.
     * However, don't add to the balance if we are over the maximum amount.
     *
     * @param context      Android context
     * @param usageRecord  Local record of data usage that hasn't been reported to the server
     */
    public static void recordUnreportedDataUsage(Context context, BrowserDataUsageRecord usageRecord) {
        // maxData is whole MB, so it is changed back to bytes: 100 MB gives 104857600.
        long maxMB = (long) (getMaxData(context) * 1.048576E06);
        long currentDataUsed = getRecordedDataUsage(context);
        // The balance grows only while usage this period is under the max. Even then one record
        // adds at most maxMB bytes.
        if (currentDataUsed < maxMB) {
            long currentBalance = getDataUsageBalance(context);
            setDataUsageBalance(context, currentBalance
                    + Math.min(usageRecord.getTotalBytes(), maxMB));
        }
        // Usage is always added, even over the max, so the recorded total can exceed it.
        recordDataUsed(context, usageRecord.getTotalBytes() +
                getRecordedDataUsage(context));
        postDataUsageUpdated(context);
    }

    /**
     * Check if topup is supported, i.e. the minimum topup is above zero
     */
    public static AircomPlanTypeEnum getPlanType(Context context) {
        return PreferencesManager.getPlanType(context);
    }

    /**
     * Only 2G and 3G plans count as data top-up plans.
     */
    public static boolean isUsingDataTopup(Context context) {
        AircomPlanTypeEnum planType = getPlanType(context);
        return planType == AircomPlanTypeEnum.TWO_G || planType == AircomPlanTypeEnum.THREE_G;
    }

    public static boolean isTopupSupported(Context context) {
        return getMinTopUp(context) > 0;
    }

    public static Balance getWalletBalance(Context context) {
        return WalletSDK.getBalance(context);
    }
}
