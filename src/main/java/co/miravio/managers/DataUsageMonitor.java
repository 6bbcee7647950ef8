package co.miravio.managers;

import android.content.Context;
import android.net.TrafficStats;

import co.miravio.api.datausage.ReportBrowserDataUsageRequest;
import co.miravio.database.DataUsageDatabase;
import co.miravio.events.NetworkStateChangedEvent;
import co.miravio.models.datausage.BrowserDataUsageRecord;
import co.miravio.receiver.NetworkStateReceiver;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.NetworkHelper;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.util.Clock;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * DataUsageMonitor accumulates the number of bytes sent and received since it starts monitoring,
 * and uploads the accumulated data to the db and to server in intervals.
 */
public class DataUsageMonitor {
    /**
     * Monitoring state decides which bucket, cellular or wifi, gets each traffic delta.
     */
    private static final int STATE_NOT_MONITORING       = 0;
    private static final int STATE_MONITORING_CELLULAR  = 1;
    private static final int STATE_MONITORING_WIFI      = 2;

    private static DataUsageMonitor instance;

    private Timer flushTimer;
    /**
     * A DB flush runs about 1s after usage is recorded; a server upload runs 10s after a DB flush.
     */
    private long dbDelayMS = 1000;
    private long serverDelayMS = 10000;

    private boolean dbFlushIsScheduled = false;
    private boolean serverFlushIsScheduled = false;

    private int monitoringState = STATE_NOT_MONITORING;

    private long lastSentByteCount = 0;
    private long lastReceivedByteCount = 0 ;

    /**
     * Static, so it is shared even when a test swaps the instance with setInstance.
     */
    private static BrowserDataUsageRecord unreportedDataUsage = null;


    /**
     * Registers on the default EventBus so network changes update the monitoring state.
     */
    DataUsageMonitor() {
        // subscribe to the event so we know if wifi state changes
        EventBus.getDefault().register(this);
        flushTimer = new Timer();
    }

    public synchronized static DataUsageMonitor getInstance() {
        if (instance == null) {
            instance = new DataUsageMonitor();
        }
        return instance;
    }

    protected static void setInstance(DataUsageMonitor usageMonitor) {
        DataUsageMonitor.instance = usageMonitor;
    }


    public BrowserDataUsageRecord getUnreportedDataUsage() {
        return unreportedDataUsage;
    }


    private static boolean isMonitoringAllowed(Context context) {
        return true;
    }

    private synchronized void setMonitoringState(Context context, int newState) {
        if (!isMonitoringAllowed(context)) {
            monitoringState = STATE_NOT_MONITORING;
        } else if (newState != monitoringState) {
            // Traffic up to now goes to the bucket it was used on; when monitoring starts, the
            // baseline is taken now, so earlier traffic is never counted.
            update(context);
            monitoringState = newState;
        }
    }


    public synchronized void update(Context context) {
        long currentSentBytes = getAppTxBytes(context);
        long currentReceivedBytes = getAppRxBytes(context);

        // When not monitoring, the baseline still moves forward, so traffic from that time is
        // never counted later.
        if (monitoringState == STATE_NOT_MONITORING) {
            lastSentByteCount = currentSentBytes;
            lastReceivedByteCount = currentReceivedBytes;
        } else {
            long currentTime = Clock.getInstance().getMillis();

            long cellularTxBytes = 0;
            long cellularRxBytes = 0;
            long wifiTxBytes = 0;
            long wifiRxBytes = 0;

            // Counters are cumulative since boot; only the delta since the last update is
            // recorded.
            long txBytesDiff = currentSentBytes - lastSentByteCount;
            lastSentByteCount = currentSentBytes;
            long rxBytesDiff = currentReceivedBytes - lastReceivedByteCount;
            lastReceivedByteCount = currentReceivedBytes;

            if (monitoringState ==STATE_MONITORING_CELLULAR) {
                cellularTxBytes = txBytesDiff;
                cellularRxBytes = rxBytesDiff;
            } else if (monitoringState == STATE_MONITORING_WIFI) {
                wifiTxBytes = txBytesDiff;
                wifiRxBytes = rxBytesDiff;
            }

            // Created on first use, since the DB flush sets it back to null.
            if(unreportedDataUsage==null){
                unreportedDataUsage = new BrowserDataUsageRecord(0,0,
                        0,0,currentTime);
            }
            unreportedDataUsage.accumulate(cellularTxBytes,cellularRxBytes,wifiTxBytes,wifiRxBytes,currentTime);
            scheduleDbFlushTask(context);
        }
    }


    protected DataUsageDatabase getDataUsageDatabase(Context context) {
        return DataUsageDatabase.getInstance(context);
    }


    protected JanaApiClient getJanaApiClient(Context context) {
        return ApiClient.getInstance(context);
    }

    /**
     * Get the number of bytes sent from the app since device boot, can be used to see the overall
     * app data usage if used over IP, including all TCPs and UDPs sent over wifi and cellular data.
     *
     * Note: this is not supported for devices before android API 8.
     *
     * @return byte count since device boot for the app
     */
    protected long getAppTxBytes(Context context) {
        return TrafficStats.getUidTxBytes(context.getApplicationInfo().uid);
    }

    /**
     * Get the number of bytes received by the app since device boot, can be used to see the overall
     * app data usage if used over IP, including all TCPs and UDPs received over wifi and cellular data.
     *
     * Note: this is not supported for devices before android API 8.
     *
     * @return byte count since device boot for the app
     */
    protected long getAppRxBytes(Context context) {
        return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
    }


    protected boolean isConnectedToWifi(Context context) {
        return NetworkHelper.isConnectedToWifi(context);
    }


    protected boolean isConnectedToMobileData(Context context) {
        return NetworkHelper.isConnectedToMobileData(context);
    }


    public void setDBDelayMS(long delay) {
        this.dbDelayMS = delay;
    }


    public long getDBDelayMS() {
        return dbDelayMS;
    }


    public void setServerDelayMS(long delay) {
        this.serverDelayMS = delay;
    }


    public long getServerDelayMS() {
        return serverDelayMS;
    }


    private synchronized void saveToDB(Context context) {
        // The record is cleared only after it is written to the DB and added to the local balance;
        // with no DB it stays and keeps growing.
        if (unreportedDataUsage != null) {
            DataUsageDatabase dataUsageDb = getDataUsageDatabase(context);
            if (dataUsageDb != null ) {
                dataUsageDb.recordDataUsageRecord(unreportedDataUsage);
                BalanceManager.recordUnreportedDataUsage(context, unreportedDataUsage);
                unreportedDataUsage = null;
            }
        }
        dbFlushIsScheduled = false;
        // Every DB flush arms a server upload, even when there was nothing to save.
        scheduleServerFlushTask(context);
    }


    private synchronized void uploadToServer(Context context) {

        DataUsageDatabase dataUsageDb = getDataUsageDatabase(context);
        if (dataUsageDb == null) {
            return;
        }

        List<BrowserDataUsageRecord> records = dataUsageDb.getDataUsageRecords();
        // Stop here only when there is nothing to send. The scheduled flag is otherwise cleared by
        // the upload result.
        if (records == null || records.isEmpty()) {
            serverFlushIsScheduled = false;
            return;
        }

        ReportBrowserDataUsageRequest request = new ReportBrowserDataUsageRequest(records);
        makeReportBrowserDataUsageRequest(context, request);
    }


    protected void makeReportBrowserDataUsageRequest(final Context context, ReportBrowserDataUsageRequest request) {
        final JanaApiClient janaClient = getJanaApiClient(context);
        // With no client, serverFlushIsScheduled stays true, so later uploads are not scheduled.
        if (janaClient != null) {
            janaClient.sendWithCallback(request, new JanaApiResponse.ResponseCallback() {
                @Override
                public void onResponse(JanaApiResponse response) {
                    onUploadFinished(context, response);
                }
            });
        }
    }


    private synchronized void onUploadFinished(Context context, JanaApiResponse response) {

        ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse reportResponse = (ReportBrowserDataUsageRequest.ReportBrowserDataUsageResponse)response;
        if (reportResponse == null || !reportResponse.isSuccessful()) {
            // The finished upload no longer counts as scheduled, so a retry can be scheduled.
            serverFlushIsScheduled = false;
            scheduleServerFlushTask(context); // try and upload again later
        } else {
            DataUsageDatabase dataUsageDb = getDataUsageDatabase(context);
            List<Long> timestamps = reportResponse.getTimestamps();
            if (timestamps != null && !timestamps.isEmpty()) {
                // Deletes only the rows the server confirmed by timestamp; later rows stay for the
                // next upload.
                dataUsageDb.deleteRowsForTimestamps(timestamps);
            }

            serverFlushIsScheduled = false;
        }

        // send notification to anyone listening so they can update their views.
        BalanceManager.handleReportDataUsageResponse(context, reportResponse);
    }


    @Subscribe
    public void onEvent(NetworkStateChangedEvent event) {
        int newState = STATE_NOT_MONITORING;
        // Wifi wins when both wifi and data are reported connected.
        if (event.isWifiConnected()) {
            newState = STATE_MONITORING_WIFI;
        } else if (event.isDataConnected()) {
            newState = STATE_MONITORING_CELLULAR;
        }
        setMonitoringState(event.getContext(), newState);
    }


    public void startMonitoring(Context context) {
        int newState = STATE_NOT_MONITORING;
        if (isConnectedToWifi(context)) {
            newState = STATE_MONITORING_WIFI;
        } else if (isConnectedToMobileData(context)) {
            newState = STATE_MONITORING_CELLULAR;
        }
        setMonitoringState(context, newState);
        // Later changes arrive as NetworkStateChangedEvent (onEvent) from this receiver.
        NetworkStateReceiver.register(context);
    }


    public boolean isMonitoring(){
        return monitoringState != STATE_NOT_MONITORING;
    }

    private synchronized void scheduleDbFlushTask(final Context context) {
        // At most one pending flush; usage arriving meanwhile joins the same record.
        if (!dbFlushIsScheduled) {

            TimerTask flushTask = new TimerTask() {
                @Override
                public void run() {
                    saveToDB(context);
                }
            };
            // One Timer thread runs all tasks in turn, and the synchronized methods keep them in
            // order.
            flushTimer.schedule(flushTask, dbDelayMS);
            dbFlushIsScheduled = true;
        }
    }

    private synchronized void scheduleServerFlushTask(final Context context) {
        if (!serverFlushIsScheduled) {
            TimerTask flushTask = new TimerTask() {
                @Override
                public void run() {
                    uploadToServer(context);
                }
            };
            flushTimer.schedule(flushTask, serverDelayMS);
            serverFlushIsScheduled = true;
        }
    }



}
