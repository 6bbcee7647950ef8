/*
 * Sends ApiRequest objects over one OkHttpClient and keeps a local queue of tracked events. Direct
 * calls go through execute, which blocks, or through sendAsync, sendWithCallback and
 * sendWithErrorCallback. Each of these first builds the request against this client, so the common
 * fields come from its getters. Tracked events are posted to one background handler thread and
 * saved in BatchStore. Once the store holds more than ten, up to fifty are wrapped in a
 * BatchRequest and sent, and failed or unsuccessful batch calls save their events back. Device and
 * network checks compare a caller-held hash with a fresh one and send data only when they differ.
 */
package com.ralvonix.apiclient.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.ralvonix.apiclient.api.batch.CounterRequest;
import com.ralvonix.apiclient.api.batch.ExperimentRequest;
import com.ralvonix.apiclient.api.device.DeviceInfoRequest;
import com.ralvonix.apiclient.api.device.NetworkInfoRequest;
import com.ralvonix.apiclient.api.store.BatchStore;
import com.ralvonix.apiclient.gzip.GzipInterceptor;
import com.ralvonix.apiclient.models.ApiModel;
import com.ralvonix.apiclient.models.DeviceInfo;
import com.ralvonix.apiclient.models.DeviceProperty;
import com.ralvonix.apiclient.models.NetworkInfo;
import com.ralvonix.apiclient.util.ModelResolver;
import com.ralvonix.apiclient.util.NetworkUtils;
import com.ralvonix.apiclient.util.Strings;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Api client built on okhttp. Sends requests and queues tracked events,
 * which are sent to the backend in batches.
 */
public class JanaApiClient {
    private static final String TAG = JanaApiClient.class.getSimpleName();

    /**
     * Every queued event is saved to the store; once the store holds more
     * events than this, a batch is sent to the API.
     */
    private static final int EVENT_COUNT_DELETE_TRIGGER = 10;

    /**
     * Number of stored events sent to the API in one batch call.
     * Batch responses are dropped.
     */
    private static final int BATCH_SIZE = 50;

    /**
     * One client serves every call here, so the gzip interceptor chosen in create applies to all
     * of them, batch calls included.
     */
    private OkHttpClient httpClient;

    // Base url, endpoints are appended to it.
    private String baseUrl;

    // Sent with all backend calls.
    private String hardwareId;
    private String appId;
    private int appVersion;

    private String countryVersion;



    /**
     * Bound to this client's own HandlerThread. Posted work runs one item at a time in posting
     * order, so saves and flush checks never overlap each other.
     */
    private Handler handler;

    /**
     * With isGzip, every request body is compressed by GzipInterceptor before sending.
     */
    public static JanaApiClient create(String baseUrl, String hardwareId, String appId, int appVersion, String countryVersion, boolean isGzip) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if(isGzip) {
            builder.addInterceptor(new GzipInterceptor());
        }
        return new JanaApiClient(builder.build(), baseUrl, hardwareId, appId, appVersion, countryVersion);
    }
    public static JanaApiClient create(String baseUrl, String hardwareId, String appId, int appVersion, boolean isGzip) {
        // The country version stays null here, but it is still put into every request's common
        // fields.
        return create(baseUrl, hardwareId, appId, appVersion, null, isGzip);
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getAppId() {
        return appId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getCountryVersion() {
        return countryVersion;
    }

    private JanaApiClient(OkHttpClient client, String baseUrl, String hardwareId, String appId, int appVersion, String countryVersion) {
        this.httpClient = client;
        this.baseUrl = baseUrl;
        this.hardwareId = hardwareId;
        this.appId = appId;
        this.appVersion = appVersion;
        this.countryVersion = countryVersion;

        // Each client starts its own background thread when it is constructed; only
        // postQueuedEvent uses it.
        HandlerThread handlerThread = new HandlerThread("JanaApiClient");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }




    public <T extends ApiRequest> T execute(T request) {
        // Blocks the calling thread until the call finishes, so this must not run on Android's
        // main thread.
        Call call = httpClient.newCall(request.build(this));
        try {
            Response response = call.execute();
            request.parseResponse(response);
        } catch(IOException ioe) {
            Log.e(TAG, ioe.getMessage(), ioe);
        }
        return request;
    }

    public <T extends ApiRequest> T sendAsync(T request) {
        httpClient.newCall(request.build(this)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Ignored.
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Ignored.
                if (response != null && response.body() != null) {
                    // Closing the unread body releases the connection back to OkHttp.
                    response.body().close();
                }
            }
        });
        return request;
    }


    /**
     * Sends with callback. If the call fails, the callback receives null;
     * otherwise it receives the request's parsed response.
     */
    public <T extends ApiRequest> void sendWithCallback(final T request, final JanaApiResponse.ResponseCallback callback) {
        httpClient.newCall(request.build(this)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures give the callback null rather than an exception, so callers have to
                // check for it.
                callback.onResponse(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread, so the callback does too.
                request.parseResponse(response);
                callback.onResponse(request.getResponse());
            }
        });
    }

    public <T extends ApiRequest> void sendWithErrorCallback(final T request, final JanaApiResponse.ResponseCallback callback, final JanaApiResponse.FailureCallback failureCallback) {
        httpClient.newCall(request.build(this)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike sendWithCallback, failures reach a separate callback and carry no
                // exception.
                failureCallback.onFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                request.parseResponse(response);
                callback.onResponse(request.getResponse());
            }
        });
    }






    /*
     * EVENTS
     */

    /**
     * Track event built from the given params.
     */
    public void trackEvent(Context context, String... params) {
        // Only queues the event; nothing is saved or sent on the caller's thread.
        postQueuedEvent(context, new CounterRequest(params));
    }
    public void trackNamedEvent(Context context, String country, String... params) {
        CounterRequest request = new CounterRequest(params);
        request.setCountry(country);
        postQueuedEvent(context, request);
    }
    public void trackCountedEvent(Context context, String name, Integer count) {
        postQueuedEvent(context, new ExperimentRequest(name, count));
    }


    /*
     * Builds the device info event params.
     */
    private String[] buildDeviceInfoParams(DeviceInfo deviceInfo) {
        String[] deviceInfoArray = new String[]{"device_info",
                deviceInfo.getAndroidVersion(),
                String.valueOf(getAppVersion()),
                deviceInfo.getDevice(),
                deviceInfo.getManufacturer(),
                deviceInfo.getCarrierName()
        };
        return deviceInfoArray;
    }

    /**
     * Check device info - returns a hash of the contents that matter.
     */
    public int checkDeviceInfo(Context context, int hash, boolean useHash) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        int deviceInfoHash;

        if(useHash) {
            deviceInfoHash = deviceInfo.computeHash();
        } else {
            // Without useHash, the hash covers only the joined event params, for example
            // "device_info_13_42_..." for Android version 13 and app version 42, so a change in
            // any of them triggers a resend.
            deviceInfoHash = TextUtils.join("_", buildDeviceInfoParams(deviceInfo)).hashCode();
        }

        // If hashes dont match, send device info again.
        if(hash != deviceInfoHash) {
            // The same useHash flag decides whether the DeviceInfoRequest call is sent; the event
            // is tracked either way.
            sendDeviceInfo(context, deviceInfo, useHash);
        }
        // The caller stores this value and passes it back as hash next time, so an unchanged
        // device sends nothing.
        return deviceInfoHash;
    }




    public int checkNetworkInfo(Context context, int hash) {
        // If the network info hash changed, send network info again.
        NetworkInfo networkInfo = new NetworkInfo(context);
        int networkHash = networkInfo.computeHash();
        if(hash != networkHash) {
            // Network info is only sent as a direct call, never as a tracked event.
            sendAsync(new NetworkInfoRequest(networkInfo));
        }

        return networkHash;
    }







    public void sendDeviceInfo(Context context, DeviceInfo deviceInfo, boolean sendCall) {
        try {
            if(sendCall) {
                sendAsync(new DeviceInfoRequest(deviceInfo));
            }
            trackEvent(context, buildDeviceInfoParams(deviceInfo));
        } catch(Exception e) {
            // Any failure while building or queuing is reported as its own event carrying just the
            // exception class name.
            trackEvent(context, "device_info_error", e.getClass().getSimpleName());
        }
    }
    public void trackInstallSource(Context context, String ref, String country) {
        try {
            // The country is used both as the event's country setting and as one of its params.
            trackNamedEvent(context, country, new String[]{"install_source", ref, country, String.valueOf(getAppVersion()), Build.FINGERPRINT});
        } catch(Exception e) {
            trackEvent(context, "install_source_error", e.getClass().getSimpleName());
        }
    }

    public void trackEmulatorDetection(Context context) {
        try {
            DeviceProperty deviceProperty = ModelResolver.resolve();
            // NONE means there is nothing to report, so no event is queued.
            if(!DeviceProperty.NONE.equals(deviceProperty)) {
                String val = deviceProperty.getValue();
                // A value that Strings.isEmpty rejects is sent as an empty string.
                if(Strings.isEmpty(val)) {
                    val = "";
                }
                trackEvent(context, new String[]{"emulator_detection", deviceProperty.getKey(), val, String.valueOf(getAppVersion())});
            }
        } catch(Exception e) {
            trackEvent(context, "emulator_detection_error", e.getClass().getSimpleName());
        }
    }


    /**
     * Queue an event for saving.
     */
    private void postQueuedEvent(Context context, ApiModel event) {
        // Saving is done on the handler's background thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the handler thread, so exceptions from saving surface there, not
                // inside the callers' try blocks.
                enqueueEvent(context, event);
            }
        });
    }

    /**
     * Saves the call to be batched later. This runs on the background thread.
     */
    private void enqueueEvent(Context context, ApiModel call) {
        BatchStore store = BatchStore.getInstance(context);
        store.save(call);

        // The count is taken after saving, so the eleventh stored event is the first to trigger a
        // flush. Every later event tries again while the count stays above ten.
        final int callCount = store.countAll();
        if(callCount > EVENT_COUNT_DELETE_TRIGGER) {
            flushEvents(context);
        }
    }


    /**
     * Takes a batch of stored events and sends them to the server.
     * On failure the events are stored again.
     */
    private void flushEvents(final Context context) {
        /*
         * If no network, immediately return.
         */
        if (!NetworkUtils.isNetworkConnected(context)) {
            // Without a network, nothing is taken from the store, so events keep accumulating
            // until a later save finds a connection.
            return;
        }
        BatchStore store = BatchStore.getInstance(context);
        // The store is asked for at most fifty events for this one batch.
        ApiModel[] events = store.takeBatch(BATCH_SIZE);
        if (events == null || events.length == 0) {
            return;
        }

        final BatchRequest batch = new BatchRequest();
        for (ApiModel event : events) {
            batch.addCall(event);
        }

        Log.d(TAG, "Starting batch request with " + events.length + " items");
        // Sent asynchronously; the callbacks run on OkHttp threads, not on the handler thread.
        httpClient.newCall(batch.build(this)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Requeue
                BatchStore.getInstance(context).saveAll(batch.getAllCalls());
                Log.d(TAG, "Batch call failed - requeued " + batch.getAllCalls().size() + " items");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A completed call with a non-2xx status is requeued like a failure. A successful
                // response is only closed, and its content is never read.
                if (response != null && !response.isSuccessful()) {
                    BatchStore.getInstance(context).saveAll(batch.getAllCalls());
                }
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        });
    }
}
