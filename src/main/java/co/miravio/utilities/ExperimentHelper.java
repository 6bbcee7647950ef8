/*
 * Keeps the app's experiment assignments. Variants are fetched through the API client, persisted
 * as JSON in preferences and mirrored in an in-memory map from experiment name to integer variant,
 * which the feature-flag helpers at the bottom read. Each refresh attempts a variant fetch and, at
 * most once per two-minute window measured from the stored last-updated time, also fetches
 * metadata for two named experiments. Atomic flags stop overlapping requests of the same kind. The
 * map is filled lazily from preferences on first read, so flags work before any network response,
 * and each tracked variant read reports a counted event.
 */
package co.miravio.utilities;

import android.content.Context;
import android.text.format.DateUtils;

import co.miravio.events.ExperimentDataUpdated;
import co.miravio.events.ExperimentMetaDataUpdated;

import app.logging.Logger;
import com.ralvonix.apiclient.api.JanaApiClient;
import com.ralvonix.apiclient.api.JanaApiResponse;
import com.ralvonix.apiclient.api.experiments.ExperimentMetaDataRequest;
import com.ralvonix.apiclient.api.experiments.ExperimentsRequest;
import com.ralvonix.apiclient.models.experiments.ExperimentData;
import com.ralvonix.apiclient.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentHelper {
    private static final String TAG = ExperimentHelper.class.getSimpleName();
    /**
     * Length of the refresh window in minutes; converted to milliseconds in
     * isItTimeToRefreshExperimentData.
     */
    private static final int EXPERIMENT_RATE_LIMIT_MINUTE = 2;

    /**
     * Writes are synchronized on this map, and getExperimentDataCache returns a copy taken under
     * the same lock.
     */
    private static final Map<String, Integer> experimentDataCache = new HashMap<>();
    /**
     * Set by the first getExperimentDataCache call, so the stored JSON is parsed into the map only
     * once per process.
     */
    private static final AtomicBoolean experimentCacheLoaded = new AtomicBoolean(false);
    /**
     * True while a variant request is in flight; cleared on response, on failure, or when no API
     * client exists, so a later call can retry.
     */
    private static final AtomicBoolean experimentDataIsRefreshing = new AtomicBoolean(false);
    /**
     * Shared by both metadata requests; whichever callback arrives first clears it.
     */
    private static final AtomicBoolean experimentMetaDataIsRefreshing = new AtomicBoolean(false);

    /** REFRESHING EXPERIMENT DATA */
    public static void updateExperimentDataIfNecessary(final Context context) {
        // The first fetch is attempted on every call; the one inside the branch is skipped by the
        // in-flight flag while the first is still pending. The timestamp is written before the
        // requests, so calls within the window don't start metadata fetches again even if the
        // requests fail.
        updateExperimentData(context);
        if (isItTimeToRefreshExperimentData(context)) {
            updateExperimentUpdatedTime(context);
            updateExperimentData(context);
            updateExperimentMetaData(context);
        }
    }

    protected static boolean isItTimeToRefreshExperimentData(final Context context) {
        final long timeUpdated = PreferencesManager.getExperimentDataLastUpdated(context);
        // Example: a last update at 1,000,000 ms gives an overdue time of 1,000,000 + 2 × 60,000 =
        // 1,120,000, so a refresh is due only once the clock passes that.
        final long overdueTime = timeUpdated + (EXPERIMENT_RATE_LIMIT_MINUTE * DateUtils.MINUTE_IN_MILLIS);
        return overdueTime < System.currentTimeMillis();
    }

    private static void updateExperimentUpdatedTime(final Context context) {
        PreferencesManager.setExperimentDataLastUpdated(context, System.currentTimeMillis());
    }

    private static void updateExperimentData(final Context context) {
        // compareAndSet lets only one caller start a request; the others return at once.
        if (!experimentDataIsRefreshing.compareAndSet(false, true)) {
            return;
        }

        final JanaApiClient janaApiClient = ApiClient.getInstance(context);
        if (janaApiClient == null) {
            experimentDataIsRefreshing.set(false);
            return;
        }

        final ExperimentsRequest dataRequest = new ExperimentsRequest();
        janaApiClient.sendWithErrorCallback(dataRequest, new JanaApiResponse.ResponseCallback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                experimentDataIsRefreshing.set(false);
                ExperimentsRequest.ExperimentsResponse noidResponse = (ExperimentsRequest.ExperimentsResponse) response;
                storeExperimentData(context, noidResponse.getExperimentData());
                // Sticky posting lets subscribers that register later still receive the latest
                // update event.
                EventBus.getDefault().postSticky(new ExperimentDataUpdated());
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                experimentDataIsRefreshing.set(false);
            }
        });
    }

    private static void updateExperimentMetaData(Context context) {
        if (!experimentMetaDataIsRefreshing.compareAndSet(false, true)) {
            return;
        }

        // Checked up front so the flag is released when no client exists; each per-experiment call
        // checks again.
        if (ApiClient.getInstance(context) == null) {
            experimentMetaDataIsRefreshing.set(false);
            return;
        }

        // Within this class, metadata is fetched only for these two experiment names.
        updateMetaDataForExperiment(context, "browser_fan_native_ads_ff");
        updateMetaDataForExperiment(context, "browser_history_reporting");
    }

    private static void updateMetaDataForExperiment(final Context context, final String experimentName) {
        final JanaApiClient janaApiClient = ApiClient.getInstance(context);
        if (janaApiClient == null) {
            experimentMetaDataIsRefreshing.set(false);
            return;
        }

        final ExperimentMetaDataRequest dataRequest = new ExperimentMetaDataRequest(experimentName);
        janaApiClient.sendWithErrorCallback(dataRequest, new JanaApiResponse.ResponseCallback() {
            @Override
            public void onResponse(JanaApiResponse response) {
                experimentMetaDataIsRefreshing.set(false);
                ExperimentMetaDataRequest.ExperimentMetaDataResponse noidResponse = (ExperimentMetaDataRequest.ExperimentMetaDataResponse) response;
                storeExperimentMetaData(context, experimentName, noidResponse.getMetaData());
                // The event carries the experiment name, so subscribers can reload just that entry
                // through getExperimentMetaData.
                EventBus.getDefault().postSticky(new ExperimentMetaDataUpdated(context, experimentName));
            }
        }, new JanaApiResponse.FailureCallback() {
            @Override
            public void onFailure() {
                experimentMetaDataIsRefreshing.set(false);
            }
        });
    }

    /** STORING and ACCESSING EXPERIMENT DATA */

    /** CACHED EXPERIMENT VARIANTS */
    public static void storeExperimentData(Context context, ExperimentData experimentData) {
        Logger.debug(TAG, "storeExperimentData");
        // Null or empty data is ignored, leaving the previous cache and stored JSON in place; a
        // successful store also restarts the refresh window.
        if (experimentData != null && !experimentData.isEmpty()) {
            String json = experimentData.toJson().toString();
            Logger.debug(TAG, "storeExperimentData json: " + json);
            updateExperimentVariantCache(experimentData);
            PreferencesManager.setExperimentJSON(context, json);
            PreferencesManager.setExperimentDataLastUpdated(context, System.currentTimeMillis());
        }
    }

    /**
     * Clear-and-refill under the lock means readers copying the map never see a mix of old and new
     * variants; only the integer values of the data are kept.
     */
    private static void updateExperimentVariantCache(ExperimentData experimentData) {
        synchronized (experimentDataCache) {
            experimentDataCache.clear();
            for (Map.Entry<String, Integer> entry : experimentData.getIntegerValues().entrySet()) {
                experimentDataCache.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * If the first read happens before any fetch, the map is filled from the stored JSON, or left
     * empty when that JSON cannot be parsed.
     */
    private static Map<String, Integer> getExperimentDataCache(Context context) {
        //Load into experimentCache the first time this is called.
        if (experimentCacheLoaded.compareAndSet(false, true)) {
            updateExperimentVariantCache(getExperimentData(context));
        }

        synchronized (experimentDataCache) {
            return new HashMap<>(experimentDataCache);
        }
    }

    /** META DATA CACHE */
    public static void storeExperimentMetaData(Context context, String experiment, Map metaData) {
        Logger.debug(TAG, "storeExperimentMetaData");
        // Same rule as storeExperimentData: empty metadata never overwrites what is stored, and
        // storing it also counts as an update for the refresh window.
        if (metaData != null && !metaData.isEmpty()) {
            JSONObject json = JsonUtils.toJsonObject(metaData);
            PreferencesManager.setExperimentMetaData(context, experiment, json.toString());
            PreferencesManager.setExperimentDataLastUpdated(context, System.currentTimeMillis());
        }
     }

    /**
     * Missing or unparsable stored metadata yields an empty JSONObject rather than an exception,
     * so callers can look up optional keys directly.
     */
    public static JSONObject getExperimentMetaData(Context context, String experiment) {
        String string = PreferencesManager.getExperimentMetaData(context, experiment);
        JSONObject json;
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        return json;
    }

    /** DIRECT ACCESSORS */
    private static ExperimentData getExperimentData(Context context) {
        // A parse failure yields an empty ExperimentData, which leaves the in-memory map empty
        // when loaded.
        String json = PreferencesManager.getExperimentsJSON(context);
        ExperimentData experimentData;
        try {
            experimentData = new ExperimentData(new JSONObject(json));
        } catch (JSONException e) {
            experimentData = new ExperimentData(new HashMap());
        }
        return experimentData;
    }

    /** USED TO PICK EXPERIMENTS */
    public static Integer getExperimentVariant(Context context, String experimentName) {
        return getExperimentVariant(context, experimentName, true);
    }

    /**
     * Unknown experiments read as variant 0, so every boolean helper below returns false for them.
     * With track set, each read sends a counted event, so a helper called repeatedly reports once
     * per call.
     */
    private static Integer getExperimentVariant(Context context, String experimentName, boolean track) {
        int variant = 0;
        Map<String, Integer> experimentCache = getExperimentDataCache(context);
        if (experimentCache.containsKey(experimentName)) {
            variant = experimentCache.get(experimentName);
        }

        if (track) {
            trackExperimentVariant(context, experimentName, variant);
        }
        return variant;
    }

    /**
     * Tracking is skipped silently when the API client isn't set up yet; the variant is still
     * returned to the caller.
     */
    private static void trackExperimentVariant(Context context, String experiment, Integer variant) {
        JanaApiClient janaApiClient = ApiClient.getInstance(context);
        //check for null here. In case we're coming here before the setup is complete
        if (janaApiClient != null) {
            janaApiClient.trackCountedEvent(context, experiment, variant);
        }
    }

    /** SPECIFIC EXPERIMENT ACTIONS **/
    public static boolean isPhoneNumberChangeDisabled(Context context) {
        // Boolean flags are on only for variant 1; any other value, including the default 0, means
        // off.
        return getExperimentVariant(context, "browser_restrict_to_one_number_ff") == 1;
    }

    public static boolean useNewSearchBar(Context context) {return getExperimentVariant(context, "browser_search_bar_v2") == 1; }

    public static boolean useDirectCpiBanner(Context context) {return getExperimentVariant(context, "browser_banner_direct_cpi_v2") == 1; }

    /**
     * Returns the raw variant for callers that branch on more than two values.
     */
    public static int getBannerAlternativeVariant(Context context) {return getExperimentVariant(context, "browser_banner_alternatives"); }

    public static int getSearchMonetizationVariant(Context context) {return getExperimentVariant(context, "browser_search_monetization"); }
    /**
     * True only for search monetization variant 2.
     */
    public static boolean isCheetahSearchEnabled(Context context) { return getSearchMonetizationVariant(context) == 2; }

    public static boolean turnOffDisplayAds(Context context) { return getExperimentVariant(context, "browser_turn_off_display_ads") == 1; }

    public static boolean isDealsEnabled(Context context) { return getExperimentVariant(context, "browser_deals_ff") == 1; }

    public static int getDataOnNotifExperimentVariant(Context context) { return getExperimentVariant(context, "browser_data_on_notification"); }

    public static boolean isNPSFeatureFlagOn(Context context) { return getExperimentVariant(context, "browser_nps_ff") == 1; }

    public static boolean useHomePage(Context context) { return getExperimentVariant(context, "browser_home_page") == 1; }

}
