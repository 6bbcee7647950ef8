/*
 * Sends requests to the backend and queues small tracking events. getInstance stores the base URI,
 * device, app and country values in static fields that every FIBRequest reads when it is
 * constructed, and it wraps an OkHttpClient that can gzip request bodies. doRequest sends one
 * request synchronously or asynchronously and lets the request parse its own response. Tracking
 * calls such as count become Batchable records in BatchableDatabase. Once more than
 * BATCH_THRESHOLD records are pending, a background thread sends up to MAX_BATCH_SIZE of them in
 * one BatchedFIBRequest, and hands them back to the database if the call fails.
 */
package com.pelsatro.client.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.pelsatro.client.api.batchable.CountRequest;
import com.pelsatro.client.api.batchable.ExperimentRequest;
import com.pelsatro.client.api.database.BatchableDatabase;
import com.pelsatro.client.interceptor.GzipRequestInterceptor;
import com.pelsatro.client.models.Batchable;
import com.pelsatro.client.models.DeviceInfo;
import com.pelsatro.client.models.EmulatorType;
import com.pelsatro.client.util.Emulators;
import com.pelsatro.client.util.NetworkUtil;
import com.ralvonix.lockscreen.sdk.utils.Strings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class FIBClient {
    static final String TAG = FIBClient.class.getSimpleName();
    /**
     * Upper bound on the number of items pulled from the database into a single batch request.
     */
    private static final int MAX_BATCH_SIZE = 50;
    /**
     * A flush starts when the pending count exceeds this after a record: with 10 already pending,
     * the eleventh record triggers it.
     */
    private static final int BATCH_THRESHOLD = 10;

    Context context;
    private static String baseUri;
    private static String deviceId;
    private static String appId;
    private static String countryVersion;
    private static int appVersion;
    private OkHttpClient httpClient;

    /**
     * Must run before any request is built, because FIBRequest copies these static values at
     * construction. Each call overwrites them for all instances and returns a new client that
     * holds only the application context.
     */
    public static FIBClient getInstance(Context ctx, String baseUri, String deviceId, String appId, int appVersion, String countryVersion, boolean gzipBody) {
        FIBClient.baseUri = baseUri;
        FIBClient.deviceId = deviceId;
        FIBClient.appId = appId;
        FIBClient.appVersion = appVersion;
        FIBClient.countryVersion = countryVersion;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (gzipBody) builder.addInterceptor(new GzipRequestInterceptor());
        return new FIBClient(ctx.getApplicationContext(), builder.build());
    }

    public static FIBClient getInstance(Context ctx, String baseUri, String deviceId, String appId, int appVersion, boolean gzipBody) {
        // Leaves the country version null, which is then dropped when the request is turned into
        // JSON.
        return getInstance(ctx, baseUri, deviceId, appId, appVersion, null, gzipBody);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getBaseUri() {
        return baseUri;
    }

    public static int getAppVersion() {
        return appVersion;
    }

    public static String getCountryVersion() {
        return countryVersion;
    }

    private FIBClient(Context context, OkHttpClient httpClient) {
        this.context = context;
        this.httpClient = httpClient;
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Blocks the calling thread. On an IOException the error is logged and the request is returned
     * without parseResponse having run, so its stored response stays null.
     */
    public <T extends FIBRequest> T doRequest(T request) {
        try {
            Response response = httpClient.newCall(request.build()).execute();
            request.parseResponse(response);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return request;
    }

    public <T extends FIBRequest> void doRequest(final T request, final FIBResponse.Callback callback) {
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure passes null instead of a response object, so callbacks must
                // handle null.
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // OkHttp runs this on its own dispatcher thread, not on the Android main thread.
                request.parseResponse(response);
                callback.onResponse(request.getResponse());
            }
        });
    }

    public <T extends FIBRequest> void doRequest(final T request, final FIBResponse.Callback callback, final FIBResponse.FailureCallback failureCallback) {
        httpClient.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the two-argument form, failures go only to the separate failure callback,
                // and callback is not invoked.
                failureCallback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                request.parseResponse(response);
                callback.onResponse(request.getResponse());
            }
        });
    }

    /**
     * Each call becomes one pending Batchable; nothing is sent until the threshold triggers a
     * flush.
     */
    public void count(String ... counts) {
        addBatchCall(new CountRequest(counts));
    }

    public void countPreReg(String country, String ... counts) {
        CountRequest countRequest = new CountRequest(counts);
        // The country is attached to the request itself, in addition to whatever count keys are
        // passed.
        countRequest.addCountry(country);
        addBatchCall(countRequest);
    }

    public void trackExperimentVariant(String experimentName, Integer variant) {
        addBatchCall(new ExperimentRequest(experimentName, variant));
    }

    /**
     * The same array feeds both the count call and the change-detection hash. Reordering or adding
     * keys therefore changes every stored hash, and each device is tracked once more.
     */
    private String[] getDeviceInfoTrackingKeys(DeviceInfo deviceInfo) {
        return new String[]{"device_info",
                            deviceInfo.getVersionRelease(),
                            String.valueOf(getAppVersion()),
                            deviceInfo.getDevice(),
                            deviceInfo.getManufacturer(),
                            deviceInfo.getOperatorName()
        };
    }

    /**
     * Tracks device info only if the hash of its tracking keys differs from the cached one.
     *
     * @param context
     * @param cachedDeviceTrackingKey
     * @return the new tracking key hash, or -1 on error
     */
    public int trackDeviceInfoIfChanged(Context context, int cachedDeviceTrackingKey) {
        // Stays -1 if building DeviceInfo or joining the keys throws; in that case the error is
        // counted instead.
        int deviceTrackingKey = -1;
        try {
            DeviceInfo info = new DeviceInfo(context);
            String keysString = TextUtils.join("_", getDeviceInfoTrackingKeys(info));
            // For example, the keys device_info, 13, 42, a, b and c join to
            // "device_info_13_42_a_b_c". Its String.hashCode is compared with the cached value and
            // is returned either way, so the caller can store it for the next call.
            deviceTrackingKey = keysString.hashCode();
            if (cachedDeviceTrackingKey != deviceTrackingKey) {
                trackDeviceInfo(info);
            }
        } catch (Exception e) {
            count("device_info_error", e.getClass().getSimpleName());
        }
        return deviceTrackingKey;
    }

    public void trackDeviceInfo(Context context) {
        try {
            trackDeviceInfo(new DeviceInfo(context));
        } catch (Exception e) {
            count("device_info_error", e.getClass().getSimpleName());
        }
    }

    public void trackDeviceInfo(DeviceInfo deviceInfo) {
        try {
            count(getDeviceInfoTrackingKeys(deviceInfo));
        } catch (Exception e) {
            count("device_info_error", e.getClass().getSimpleName());
        }
    }

    public void trackInstallSource(String source, String country) {
        try {
            // One record carries the country both as a batch attribute and as a count key, along
            // with the app version and the build fingerprint.
            countPreReg(country, "install_source", source, country, String.valueOf(getAppVersion()), Build.FINGERPRINT);
        } catch (Exception e) {
            this.count("install_source_error", e.getClass().getSimpleName());
        }
    }

    public void trackEmulator() {
        try {
            EmulatorType emulatorType = Emulators.getEmulatorType();
            // Nothing is recorded on a device that is not detected as an emulator.
            if (EmulatorType.NONE.equals(emulatorType)) {
                return;
            }

            String value = emulatorType.getValue();
            // A blank value is sent as an empty string.
            if (Strings.isBlank(value))
                value = "";

            this.count("emulator_detection", emulatorType.getName(), value, String.valueOf(getAppVersion()));
        } catch (Exception e) {
            this.count("emulator_detection_error", e.getClass().getSimpleName());
        }
    }

    /**
     * The database write happens on the caller's thread; only the flush moves to a new thread.
     * Several calls past the threshold can each start a thread of their own.
     */
    private void addBatchCall(Batchable execution) {
        BatchableDatabase db = BatchableDatabase.getInstance(context);
        db.recordBatch(execution);
        if (db.getPendingBatchables() > BATCH_THRESHOLD) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    flushBatchables();
                }
            }).start();
        }
    }

    final void flushBatchables() {
        // When offline nothing is read, so items stay pending until a later record crosses the
        // threshold again.
        if (NetworkUtil.isOnline(context)) {
            BatchableDatabase db = BatchableDatabase.getInstance(context);
            // Takes at most MAX_BATCH_SIZE items. A null or empty result ends the flush without
            // sending a request.
            Batchable[] batchables = db.getPendingBatchables(MAX_BATCH_SIZE);
            if (batchables == null || batchables.length == 0) return;

            final BatchedFIBRequest request = new BatchedFIBRequest();
            for (Batchable batchable : batchables) {
                request.addBatchable(batchable);
            }
            Log.d(TAG, "Starting batch request with " + batchables.length + " items");

            httpClient.newCall(request.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure returns every item of the batch to the database.
                    BatchableDatabase.getInstance(context).recordBatch(request.getBatchables());
                    Log.d(TAG, "Batch call failed - requeued " + request.getBatchables().size() + " items");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx status also returns the items; on a 2xx status nothing is
                    // re-recorded.
                    if (response != null && !response.isSuccessful()) {
                        BatchableDatabase.getInstance(context).recordBatch(request.getBatchables());
                    }
                    // Only the body needs to be closed to release the connection
                    if (response != null && response.body() != null) {
                        // The body is never read, and closing it lets OkHttp release the
                        // connection.
                        response.body().close();
                    }
                }
            });
        }
    }
}
