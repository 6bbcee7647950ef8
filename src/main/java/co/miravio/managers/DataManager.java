/*
 * Measures this app's mobile-data traffic by reading the system's per-UID byte counters against a
 * saved baseline, then turns each measured difference into a local usage record and an updated
 * balance. Counting starts and stops with the network state. Each flush writes a record to the
 * database, adds to the stored counters in preferences, and sends all pending records to the
 * server. Server replies overwrite the stored balance, limits and plan fields in preferences.
 * EventBus events tell the UI when the numbers change or a fetch fails. One shared instance is
 * built from the application context, and setInstance can replace it.
 */
package co.miravio.managers;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.DateUtils;

import co.miravio.database.DataUsageDatabase;
import co.miravio.events.DataUsageFailedEvent;
import co.miravio.events.DataUsageUpdatedEvent;
import co.miravio.events.PrepayCompleteEvent;
import co.miravio.helpers.ScheduleNotificationHelper;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.NetworkHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.Timestamp;
import co.miravio.utilities.BrowserWebViewClient;

import com.pelsatro.client.api.FIBClient;
import com.pelsatro.client.api.FIBResponse;
import com.pelsatro.client.api.datausage.GetBrowserDataUsageRequest;
import com.pelsatro.client.api.datausage.ReportBrowserDataUsageRequest;
import com.pelsatro.client.constant.AircomPlanTypeEnum;
import com.pelsatro.client.models.datausage.BrowserDataUsageRecord;
import com.pelsatro.client.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.EventBus;

public class DataManager implements BrowserWebViewClient.ResourceLoadListener {
    /**
     * Bytes per megabyte, used to convert both ways; for example 52,428,800 bytes is 50 MB.
     */
    private static final int MB = 1024 * 1024;
    // min time between data usage display update
    private final long MIN_TIME_BETWEEN_DATA_USAGE_DISPLAY_UPDATE;
    /**
     * Shared instance, created lazily by getInstance with no locking.
     */
    private static DataManager instance = null;
    Context appContext;
    DataUsageDatabase dataUsageDatabase;
    /**
     * Receive and send counter values at the last baseline. Each flush moves them forward, so
     * every byte counts in exactly one delta.
     */
    final AtomicLong dataReceivedStart = new AtomicLong(0);
    final AtomicLong dataSentStart = new AtomicLong(0);
    /**
     * True while mobile-data bytes are being attributed; it gates baseline capture, flushing and
     * the unreported estimate.
     */
    private final AtomicBoolean isCounting = new AtomicBoolean(false);
    private long dataUsageLastRefreshed = 0;

    protected DataManager(Context appContext) {
        MIN_TIME_BETWEEN_DATA_USAGE_DISPLAY_UPDATE = 1 * DateUtils.SECOND_IN_MILLIS;
        this.appContext = appContext;
        this.dataUsageDatabase = DataUsageDatabase.getInstance(appContext);
    }

    /**
     * The application context is stored rather than the caller's context, so the singleton does
     * not hold an activity.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    public static void setInstance(DataManager dataManager) {
        instance = dataManager;
    }

    public synchronized void initializeDataTracking() {
        if (shouldBeCounting()) {
            startCountingIfNotCountingAlready();
        }
    }

    /**
     * getAndSet takes the baseline only on the false-to-true switch. Re-taking it while already
     * counting would drop the bytes since the old baseline.
     */
    public synchronized void startCountingIfNotCountingAlready() {
        if (!isCounting.getAndSet(true)) {
            dataReceivedStart.set(getCurrentRxFromSystem());
            dataSentStart.set(getCurrentTxFromSystem());
        }
    }

    /**
     * The flag is cleared before the flush, so the background flush still uses the baseline from
     * this session and the unreported estimate reads zero from then on.
     */
    public void stopCountingIfStillCounting() {
        if (isCounting.getAndSet(false)) {
            incrementDataUsageCount();
        }
    }

    /**
     * Called by the web view client on load progress. It refreshes the display only when more than
     * one second has passed since dataUsageLastRefreshed.
     */
    @Override
    public void progressCompleted() {
        // Update data usage periodically
        if ((System.currentTimeMillis() - dataUsageLastRefreshed) > MIN_TIME_BETWEEN_DATA_USAGE_DISPLAY_UPDATE) {
            // While counting, a flush happens here only when the balance has reached the minimum
            // top-up or today's usage has reached the period maximum; otherwise only the display
            // is refreshed.
            if (isCounting.get() && shouldForceReportData()) {
                incrementDataUsageCount();
            }
            postDataUsageUpdated();
        }
    }

    /**
     * Both sides are in MB; for example a current balance of 12.4 with a minimum top-up of 10
     * forces a report.
     */
    private boolean shouldForceReportData() {
        return getCurrentBalanceMB() >= getMinTopUp() || getMBUsedToday() >= getMaxData();
    }

    public void handleDataUsageCount() {
        if (isCounting.get()) {
            incrementDataUsageCount();
        }
    }

    /**
     * Combines bytes stored from earlier flushes with bytes not yet flushed, so the display stays
     * current between reports.
     */
    public double getMBUsedToday() {
        return getUnreportedDataInMB() + getSavedMBUsedToday();
    }

    /**
     * Stored values count only when the record key matches today's local date. Otherwise they
     * belong to an earlier day and zero is returned.
     */
    public double getSavedMBUsedToday() {
        if (checkDataUsagePopulated()) {
            return getRecordedDataUsage() / (double) MB;
        }
        return 0;
    }

    public double getSavedBalanceMB() {
        if (checkDataUsagePopulated()) {
            return getDataUsageBalance() / (double) MB;
        }
        return 0;
    }

    public double getCurrentBalanceMB() {
        return getSavedBalanceMB() + getUnreportedDataInMB();
    }

    /**
     * Byte difference since the baseline converted to MB, e.g. 3,145,728 bytes gives 3.0.
     * Zero when not counting, as the baseline is then stale.
     */
    protected double getUnreportedDataInMB() {
        if (!isCounting.get()) {
            return 0;
        }
        double unreported = (getCurrentRxFromSystem() - dataReceivedStart.get()) + (getCurrentTxFromSystem() - dataSentStart.get());
        return unreported / (double) MB;
    }

    protected long getCurrentRxFromSystem() {
        return TrafficStats.getUidRxBytes(appContext.getApplicationInfo().uid);
    }

    protected long getCurrentTxFromSystem() {
        return TrafficStats.getUidTxBytes(appContext.getApplicationInfo().uid);
    }

    protected void recordDataUsed(long bytes) {
        PreferencesManager.setDataUsed(appContext, bytes);
    }

    /**
     * The counters are read and the work is done on a new thread. synchronized covers only
     * starting that thread.
     */
    protected synchronized void incrementDataUsageCount() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long dataReceivedEnd = getCurrentRxFromSystem();
                long dataSentEnd = getCurrentTxFromSystem();

                // getAndSet returns the old baseline and stores the new reading in one step. For
                // example, if the baseline is 1,000 and the reading is 5,000, the delta is 4,000
                // and the next delta starts from 5,000.
                long dataSent = dataSentEnd - dataSentStart.getAndSet(dataSentEnd);
                long dataReceived = dataReceivedEnd - dataReceivedStart.getAndSet(dataReceivedEnd);

                // A zero delta writes no record and triggers no server call.
                if (dataSent + dataReceived > 0) {
                    BrowserDataUsageRecord record = new BrowserDataUsageRecord(dataSent, dataReceived, Clock.getInstance().getTime());
                    dataUsageDatabase.recordDataUsageRecord(record);
                    // The balance grows only while recorded usage is below the period maximum in
                    // bytes. For example, with a maximum of 50 MB the limit is 52,428,800 bytes.
                    // Usage is always added.
                    if (getRecordedDataUsage() < getMaxData() * (double) MB) {
                        setDataUsageBalance(dataReceived + dataSent + getDataUsageBalance());
                    }
                    recordDataUsed(dataSent + dataReceived + getRecordedDataUsage());

                    postDataUsageUpdated();
                    reportDataUsage(null);
                }
            }
        }).start();
    }

    public Boolean isMobileDataOn() {
        return NetworkHelper.isConnectedToMobileData(appContext);
    }

    /**
     * Only the TWO_G and THREE_G plan types count as top-up plans.
     */
    public boolean isUsingDataTopup() {
        boolean hasTopup = false;
        switch (getPlanType()) {
            case TWO_G:
            case THREE_G:
                hasTopup = true;
                break;
            default:
                break;
        }
        return hasTopup;
    }

    public String createDataUsageRecordKey() {
        return Timestamp.getLocalDate();
    }

    /**
     * The key is written only after a successful server sync, so a key that does not match today's
     * date means the stored amounts are from a previous day.
     */
    public boolean checkDataUsagePopulated() {
        String trackedLocalDate = getDataUsageRecordKey();
        return createDataUsageRecordKey().equals(trackedLocalDate);
    }

    protected void postDataUsageUpdated() {
        EventBus.getDefault().post(new DataUsageUpdatedEvent(PreferencesManager.getTopupPending(appContext)));
    }

    final void postDataUsageFailed() {
        EventBus.getDefault().post(new DataUsageFailedEvent());
    }


    public Boolean isCounting() {
        return isCounting.get();
    }

    protected AtomicBoolean getIsCounting() { return isCounting; }
    protected AtomicLong getDataReceivedStart() { return dataReceivedStart; }
    protected AtomicLong getDataSentStart() { return dataSentStart; }

    public interface ServerCallCompleted {
        void onComplete(FIBResponse response, Boolean isSuccess);
    }

    /**
     * Sends every record still in the database and, on success, replaces the local balance, usage
     * and limits with the server's values. The callback may be null.
     */
    protected void reportDataUsage(final ServerCallCompleted serverCallCompleted) {

        FIBClient client = ApiClient.getFibClient(appContext);
        if (client != null) {
            // Marks a top-up as pending before the request when the saved balance already meets
            // the minimum top-up.
            if (getSavedBalanceMB() >= getMinTopUp()) {
                PreferencesManager.setTopupPending(appContext, true);
            }
            List<BrowserDataUsageRecord> records = new ArrayList<>();
            // Converts the app's database model to the client library's record type one by one;
            // the two classes share a simple name.
            for (co.miravio.models.datausage.BrowserDataUsageRecord record : dataUsageDatabase.getDataUsageRecords()) {
                records.add(new BrowserDataUsageRecord(record.getTotalBytesSent(), record.getTotalBytesReceived(), record.getTimestamp()));
            }
            client.doRequest(new ReportBrowserDataUsageRequest(records),
                    new FIBResponse.Callback() {
                        @Override
                        public void onResponse(FIBResponse response) {
                            ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse reportBrowserDataUsageResponse = (ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse) response;
                            if (reportBrowserDataUsageResponse != null && reportBrowserDataUsageResponse.isSuccessful()) {
                                setDataUsageBalance(reportBrowserDataUsageResponse.getDataBalance());
                                recordDataUsed(reportBrowserDataUsageResponse.getDataUsedThisPeriod());
                                // Size fields come back in bytes and are stored as whole MB. The
                                // division truncates, so 1,572,864 bytes (1.5 MB) is stored as 1.
                                setMinTopup((long) (reportBrowserDataUsageResponse.getMinTopupMB() / (double) MB));
                                setMinTopupTalktime(reportBrowserDataUsageResponse.getMinTopupCurrency());
                                setMaxData((long) (reportBrowserDataUsageResponse.getMaxDataForPeriod() / (double) MB));
                                setTotalPrepayForPeriod((long) (reportBrowserDataUsageResponse.getTotalPrepayForPeriod() / (double) MB));
                                setDaysLeft(reportBrowserDataUsageResponse.getDaysLeftInPeriod());
                                // Stamping today's key makes the saved balance and usage valid for
                                // today's reads.
                                setDataUsageRecordKey(createDataUsageRecordKey());
                                setMaxPrepayDataAmount((long) (reportBrowserDataUsageResponse.getMaxPrepayDataAmount() / (double) MB));
                                setRecurringPrepayExpirationDate(reportBrowserDataUsageResponse.getRecurringPrepayExpirationDate());

                                // The pending flag is cleared only once the balance, including
                                // unflushed bytes, is back below the minimum.
                                if (getCurrentBalanceMB() < getMinTopUp()) {
                                    PreferencesManager.setTopupPending(appContext, false);
                                }

                                if (reportBrowserDataUsageResponse.hasPrepayCompleted()) {
                                    EventBus.getDefault().post(new PrepayCompleteEvent());
                                }

                                // Only rows whose timestamps the server confirms are deleted; the
                                // rest are sent again in the next report.
                                List<Long> successfulTimestamps = reportBrowserDataUsageResponse.getTimestamps();
                                if (successfulTimestamps != null) {
                                    dataUsageDatabase.deleteRowsForTimestamps(successfulTimestamps);
                                }

                                postDataUsageUpdated();
                                if (serverCallCompleted != null) {
                                    serverCallCompleted.onComplete(reportBrowserDataUsageResponse, true);
                                }
                            } else {
                                if (serverCallCompleted != null) {
                                    serverCallCompleted.onComplete(reportBrowserDataUsageResponse, false);
                                }
                                postDataUsageUpdated();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the server's amounts without sending records. It also stores the prepay status and
     * plan type and schedules the prepay reminder. Both an unsuccessful response and a transport
     * failure post the failure event.
     */
    public void getServerDataUsageAmounts(final ServerCallCompleted serverCallCompleted) {

        FIBClient client = ApiClient.getFibClient(appContext);
        if (client != null) {
            client.doRequest(new GetBrowserDataUsageRequest(),
                    new FIBResponse.Callback() {
                        @Override
                        public void onResponse(FIBResponse response) {
                            GetBrowserDataUsageRequest.GetBrowserDataUsageResponse getBrowserDataUsageResponse = (GetBrowserDataUsageRequest.GetBrowserDataUsageResponse) response;
                            if (getBrowserDataUsageResponse != null && getBrowserDataUsageResponse.isSuccessful()) {
                                setDataUsageBalance(getBrowserDataUsageResponse.getDataBalance());
                                recordDataUsed(getBrowserDataUsageResponse.getDataUsedThisPeriod());
                                setMinTopup((long) (getBrowserDataUsageResponse.getMinTopupMB() / (double) MB));
                                setMinTopupTalktime(getBrowserDataUsageResponse.getMinTopupCurrency());
                                setMaxData((long) (getBrowserDataUsageResponse.getMaxDataForPeriod() / (double) MB));
                                setTotalPrepayForPeriod((long) (getBrowserDataUsageResponse.getTotalPrepayForPeriod() / (double) MB));
                                setDaysLeft(getBrowserDataUsageResponse.getDaysLeftInPeriod());
                                setDataUsageRecordKey(createDataUsageRecordKey());
                                setMaxPrepayDataAmount((long) (getBrowserDataUsageResponse.getMaxPrepayDataAmount() / (double) MB));
                                setHasReceivedPrepay(getBrowserDataUsageResponse.hasReceivedPrepay());
                                setRecurringPrepayExpirationDate(getBrowserDataUsageResponse.getRecurringPrepayExpirationDate());
                                setPlanType(getBrowserDataUsageResponse.getPlanType());

                                postDataUsageUpdated();
                                ScheduleNotificationHelper.scheduleChinaPrepayReminder(appContext);

                                if (serverCallCompleted != null) {
                                    serverCallCompleted.onComplete(getBrowserDataUsageResponse, true);
                                }
                            } else {
                                if (serverCallCompleted != null) {
                                    serverCallCompleted.onComplete(getBrowserDataUsageResponse, false);
                                }
                                postDataUsageFailed();

                            }
                        }
                    },
                    new FIBResponse.FailureCallback() {
                        @Override
                        public void onFailure() {
                            postDataUsageFailed();
                        }
                    });
        }
    }

    final void setMinTopupTalktime(long minTopupTalktime) {
        PreferencesManager.setMinTopupTalktime(appContext, minTopupTalktime);
    }
    public long getMinTopupTalktime() {
        return PreferencesManager.getMinTopupTalktime(appContext);
    }
    public long getRecordedDataUsage() {
        return PreferencesManager.getDataUsed(appContext);
    }
    public String getDataUsageRecordKey() {
        return PreferencesManager.getDataUsageRecordKey(appContext);
    }
    protected void setDataUsageRecordKey(String key) {
        PreferencesManager.setDataUsageRecordKey(appContext, key);
    }
    protected void setMaxPrepayDataAmount(long maxPrepayDataAmount) {
        PreferencesManager.setMaxPrepayDataAmount(appContext, maxPrepayDataAmount);
    }
    public long getDataUsageBalance() {
        return PreferencesManager.getDataUsedBalance(appContext);
    }
    protected void setDataUsageBalance(long balance) {
        PreferencesManager.setDataUsedBalance(appContext, balance);
    }
    public long getMaxData() {
        return PreferencesManager.getMaxDataForPeriod(appContext);
    }
    protected void setMaxData(long maxData) {
        PreferencesManager.setMaxDataForPeriod(appContext, maxData);
    }
    public long getTotalPrepayForPeriod() {
        return PreferencesManager.getTotalPrepayForPeriod(appContext);
    }
    protected void setTotalPrepayForPeriod(long totalPrepayForPeriod) {
        PreferencesManager.setTotalPrepayForPeriod(appContext, totalPrepayForPeriod);
    }

    public long getMinTopUp() {
        return PreferencesManager.getMinTopupMB(appContext);
    }
    protected void setMinTopup(long minTopUp) {
        PreferencesManager.setMinTopupMB(appContext, minTopUp);
    }

    public int getDaysLeft() {
        return PreferencesManager.getDaysLeftInPeriod(appContext);
    }
    protected void setDaysLeft(int daysLeft) {
        PreferencesManager.setDaysLeftInPeriod(appContext, daysLeft);
    }

    protected void setHasReceivedPrepay(boolean hasReceivedPrepay) { PreferencesManager.setHasReceivedPrepay(appContext, hasReceivedPrepay); }
    public boolean hasReceivedPrepay() { return PreferencesManager.getHasReceivedPrepay(appContext); }

    public long getMaxPrepayDataAmount() { return PreferencesManager.getMaxPrepayDataAmount(appContext); }

    protected void setRecurringPrepayExpirationDate(String recurringPrepayExpirationDate) { PreferencesManager.setRecurringPrepayExpirationDate(appContext, recurringPrepayExpirationDate); }
    public String getRecurringPrepayExpirationDate() { return PreferencesManager.getRecurringPrepayExpirationDate(appContext); }

    public AircomPlanTypeEnum getPlanType() { return PreferencesManager.getPlanType(appContext); }
    public void setPlanType(AircomPlanTypeEnum planType) { PreferencesManager.setPlanType(appContext, planType); }

    /**
     * Counting happens only on mobile data; Wi-Fi and no connection both give false.
     */
    public boolean shouldBeCounting() {
        boolean shouldBeCounting = false;
        if (isMobileDataOn()) {
            shouldBeCounting = true;
        } else {
            if (NetworkHelper.isConnectedToWifi(appContext)) {
                shouldBeCounting = false;
            }
        }
        return shouldBeCounting;
    }

    /**
     * Starts or stops attribution to match the new connection, then refreshes the display even
     * when nothing changed.
     */
    public void onNetworkStateChanged() {
        if (shouldBeCounting()) {
            startCountingIfNotCountingAlready();
        } else {
            stopCountingIfStillCounting();
        }
        postDataUsageUpdated();
    }
}
