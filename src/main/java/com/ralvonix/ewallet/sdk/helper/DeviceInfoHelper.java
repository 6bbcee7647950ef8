/*
 * Serves both as the counter record that CounterDao stores and returns, and as the static entry
 * points that fill and drain that table. saveCounter pads or cuts the keys to six and inserts one
 * row. postPendingCounters reads up to fifty rows at a time and posts them with the session token
 * and country. It deletes each accepted batch and repeats until the table is empty or a post is
 * refused. sendDeviceInfoIfDue runs the api client's device-info check on a new thread and stores
 * the returned hash for the next comparison.
 */
package com.ralvonix.ewallet.sdk.helper;

import android.content.Context;
import android.util.Log;

import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.ewallet.sdk.database.batchable.CounterDao;
import com.ralvonix.ewallet.sdk.request.batch.BatchCounterRequest;
import com.ralvonix.ewallet.sdk.util.ApiClientProvider;
import com.ralvonix.ewallet.sdk.util.PreferenceHelper;

import java.util.List;

/**
 * A usage counter (up to six keys, one row of the counter table, its row id as label), and the
 * static helpers that save counters and post them to the server in batches.
 */
public class DeviceInfoHelper {

    private static final String TAG = DeviceInfoHelper.class.getSimpleName();
    private static final int KEY_COUNT = 6;
    private static final int BATCH_SIZE = 50;
    private static final String DEVICE_INFO_HASH = "com.ralvonix.ewallet.sdk.DEVICE_INFO_HASH";

    /**
     * Always six entries; keys that were not given are null.
     */
    private final String[] values;
    /**
     * Null until setLabel is called; saveCounter never sets it.
     */
    private String label;

    public DeviceInfoHelper(String key1, String key2, String key3, String key4, String key5, String key6) {
        values = new String[] {key1, key2, key3, key4, key5, key6};
    }

    public String getValue(int index) {
        return values[index];
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores a counter of up to six keys, to be posted with the next batch.
     */
    public static void saveCounter(Context context, String[] keys) {
        String[] row = new String[KEY_COUNT];
        // Copies at most six keys: three keys leave row[3] to row[5] null, and with eight keys the
        // last two are dropped.
        System.arraycopy(keys, 0, row, 0, Math.min(keys.length, KEY_COUNT));
        CounterDao.getInstance(context).insert(
                new DeviceInfoHelper(row[0], row[1], row[2], row[3], row[4], row[5]));
    }

    public static void saveCounterFromResources(Context context, int[] keyResIds) {
        String[] keys = new String[keyResIds.length];
        for (int i = 0; i < keyResIds.length; i++) {
            keys[i] = context.getString(keyResIds[i]);
        }
        saveCounter(context, keys);
    }

    public static void postCountersAsync(Context context) {
        // Starts a plain new thread on each call; concurrent runs are serialized because
        // postPendingCounters is synchronized on the class.
        new Thread(new PostCountersRunnable(context.getApplicationContext())).start();
    }

    /**
     * Posts the stored counters in batches; each batch the server accepts is deleted, and the
     * first one it refuses stops the run, keeping it and the rest for the next one. Blocks: call
     * it off the main thread.
     */
    public static synchronized void postPendingCounters(Context context) {
        JanaApiClient client = ApiClientProvider.getClient(context);
        if (client == null) {
            return;
        }
        CounterDao dao = CounterDao.getInstance(context);
        List<DeviceInfoHelper> batch = dao.queryCounters(BATCH_SIZE);
        // Re-querying after each delete also picks up counters saved while the run is going.
        while (!batch.isEmpty()) {
            BatchCounterRequest request = client.execute(new BatchCounterRequest(
                    AppInfo.getSessionToken(context), CountryHelper.getCountry(context), batch));
            if (!request.getResponse().isSuccessful()) {
                Log.w(TAG, "Failed to post " + batch.size() + " counters");
                return;
            }
            // Deleted only after the server accepted the batch, so an interrupted run at worst
            // sends that batch again.
            dao.deleteAll(batch);
            batch = dao.queryCounters(BATCH_SIZE);
        }
    }

    /**
     * Sends the device info when it changed since it was last sent (the client compares hashes).
     */
    public static void sendDeviceInfoIfDue(Context context) {
        new Thread(new DeviceInfoRunnable(context.getApplicationContext())).start();
    }

    private static class PostCountersRunnable implements Runnable {
        private final Context context;

        PostCountersRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            postPendingCounters(context);
        }
    }

    private static class DeviceInfoRunnable implements Runnable {
        private final Context context;

        DeviceInfoRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            JanaApiClient client = ApiClientProvider.getClient(context);
            if (client != null) {
                // 0 when nothing has been sent yet; checkDeviceInfo gets the old hash and returns
                // the one to keep.
                int previousHash = PreferenceHelper.getPreferences(context).getInt(DEVICE_INFO_HASH, 0);
                int hash = client.checkDeviceInfo(context, previousHash, true);
                PreferenceHelper.getPreferences(context).edit().putInt(DEVICE_INFO_HASH, hash).apply();
            }
        }
    }
}
