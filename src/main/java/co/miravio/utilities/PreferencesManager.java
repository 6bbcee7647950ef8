/*
 * Persisted app settings and counters as typed get/set pairs over one SharedPreferences file. A
 * small group goes through SharedPrefs instead. Each getter supplies its own default for a missing
 * key, so a fresh install or a cleared file reads as 0, false, "", null, -1, 1 or a resource
 * string, depending on the key. Most setters edit and apply a single key; setRegistrationStatus
 * may write two keys in one edit. Keys are plain literals or literal concatenations, and a getter
 * finds a value only if its key text matches the setter's character for character.
 */
package co.miravio.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import co.miravio.R;

import com.pelsatro.client.constant.AircomPlanTypeEnum;

/**
 * Static accessors for one private preferences file named "co.miravio". Each value has a fixed
 * key string, and the key's exact spelling is what links new code to values already stored on
 * devices. Writes use apply(), so they are queued, and a read in the same process sees the new
 * value at once.
 */
public class PreferencesManager {

    /**
     * Empties the "co.miravio" file, so every direct getter below falls back to its default until
     * its setter runs again.
     */
    public static void clearPreferences(Context context) {
        SharedPreferences.Editor prefsEditor = getSharedPreferences(context).edit();
        // Within one editor, clear() takes effect before any puts regardless of call order;
        // nothing else is put here, so the file ends up empty.
        prefsEditor.clear();
        prefsEditor.apply();

        // The event is counted right after the clear is queued; apply() does not wait for the disk
        // write, so the count can go out before the file reaches storage.
        ApiClient.count(context, context.getString(R.string.k2_shared_pref_cleared));
    }

    /**
     * Every direct accessor opens the file with this same name and MODE_PRIVATE. Android hands
     * back one cached SharedPreferences object per name within a process, so all accessors share
     * one in-memory map.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("co.miravio", Context.MODE_PRIVATE);
    }

    /**
     * Written through SharedPrefs rather than through the editor used by most methods here.
     */
    public static void setUserId(Context context, String userId) {
        SharedPrefs.putString(context, "co.miravio.user_id", userId);
    }

    public static String getUserId(Context context) {
        return SharedPrefs.getString(context, "co.miravio.user_id");
    }

    /**
     * Returns 0 when nothing has been stored, so any positive version code compares as meeting the
     * minimum.
     */
    public static int getMinimumEnabledAppVersion(Context context) {
        return getSharedPreferences(context).getInt("co.miravio.minimum_enabled_app_version", 0);
    }

    public static void setMinimumEnabledAppVersionInfo(Context context,
                                                       int minimumEnabledAppVersion) {
        SharedPreferences pref = getSharedPreferences(context);
        // Key must match the one read by getMinimumEnabledAppVersion, or the stored value is never
        // seen.
        pref.edit().putInt("co.miravio.minimum_enabled_app_version",
                minimumEnabledAppVersion).apply();
    }

    /**
     * Same 0 default as the enabled minimum, so with nothing stored no version is below the
     * suggested one.
     */
    public static int getMinimumSuggestedAppVersion(Context context) {
        return getSharedPreferences(context).getInt("co.miravio.minimum_suggested_app_version", 0);
    }

    public static void setMinimumSuggestedAppVersion(Context context,
                                                     int minimumSuggestedAppVersion) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putInt("co.miravio.minimum_suggested_app_version",
                minimumSuggestedAppVersion).apply();
    }

    public static void setMinimumSuggestedAppVersionDesc(Context context, String desc) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putString("co.miravio.minimum_suggested_app_version_desc",
                desc).apply();
    }

    /**
     * Storing null removes the key, because putString with null acts as remove. A missing value
     * then falls back to the nudge_message string resource, which is looked up in the current
     * locale on each read.
     */
    public static String getMinimumSuggestedAppVersionDesc(Context context) {
        return getSharedPreferences(context).getString(
                "co.miravio.minimum_suggested_app_version_desc",
                context.getString(R.string.nudge_message));
    }
    /**
     * A separate description under its own key, with the same resource fallback as
     * getMinimumSuggestedAppVersionDesc.
     */
    public static void setMinimumSuggestedAppVersionDescLocal(Context context, String desc) {
        SharedPreferences pref = getSharedPreferences(context);
        // This key has no dot after the "co.miravio" prefix. Stored values depend on that exact
        // spelling, so changing it orphans them.
        pref.edit().putString("co.miravio"
                + "minimum_suggested_app_version_desc_local",
                desc).apply();
    }

    /**
     * Reads the joined key "co.miraviominimum_suggested_app_version_desc_local", matching the
     * setter above.
     */
    public static String getMinimumSuggestedAppVersionDescLocal(Context context) {
        return getSharedPreferences(context).getString(
                "co.miravio"
                        + "minimum_suggested_app_version_desc_local",
                context.getString(R.string.nudge_message));
    }

    /**
     * Returns 0 when unset, so "now minus this value" is as large as the clock reading itself.
     */
    public static long getNudgeSuggestedAt(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.nudge_suggested_at", 0);
    }

    public static void setNudgeSuggestedAt(Context context, long timeInMillis) {
        SharedPreferences pref = getSharedPreferences(context);
        pref.edit().putLong("co.miravio.nudge_suggested_at", timeInMillis).apply();
    }

    /**
     * Read back by getTutorialPagesFinished further down, under the same key.
     */
    public static void setTutorialPagesFinished(Context context, boolean tutorialPagesFinished) {
        SharedPreferences sharedPrefs = getSharedPreferences(context);
        sharedPrefs.edit().putBoolean("co.miravio.tutorial_pages_finished",
                tutorialPagesFinished).apply();
    }

    public static void setDeviceId(Context context, String deviceId) {
        getSharedPreferences(context).edit().putString("co.miravio.device_id", deviceId).apply();
    }

    /**
     * The default is an empty string, not null, so a null check alone does not detect a missing
     * device id.
     */
    public static String getDeviceId(Context context) {
        return getSharedPreferences(context).getString("co.miravio.device_id", "");
    }

    public static void setGcmTokenSent(Context context, boolean sent) {
        // The key text is gmc_token_sent; getGcmTokenSent reads the same string, and existing
        // stored flags are found only under that spelling.
        getSharedPreferences(context).edit().putBoolean("co.miravio.gmc_token_sent", sent).apply();
    }

    public static boolean getGcmTokenSent(Context context) {
        return getSharedPreferences(context).getBoolean("co.miravio.gmc_token_sent", false);
    }

    public static void setExperimentJSON(Context context, String json) {
        // Paired with getExperimentsJSON, whose name ends in "Experiments", through the shared key
        // experiment_data.
        getSharedPreferences(context).edit().putString("co.miravio.experiment_data",
                json).apply();
    }

    public static String getExperimentsJSON(Context context) {
        // Returns "" when nothing is stored; an empty string is not valid JSON, so a parser given
        // this value must handle that case.
        return getSharedPreferences(context).getString("co.miravio.experiment_data", "");
    }

    public static void setExperimentDataLastUpdated(Context context, Long date) {
        // putLong takes a primitive, so the Long is unboxed here; a null date throws
        // NullPointerException before the edit is applied.
        getSharedPreferences(context).edit().putLong("co.miravio.experiments_last_updated",
                date).apply();
    }

    public static long getExperimentDataLastUpdated(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.experiments_last_updated", 0);
    }

    public static void setTrackDeviceHash(Context context, int deviceHash) {
        getSharedPreferences(context).edit().putInt("co.miravio.TRACK_DEVICE_HASH",
                deviceHash).apply();
    }

    public static int getTrackDeviceHash(Context context) {
        // Returns -1 when no hash has been stored, so a first comparison with a computed hash
        // differs unless that hash itself is -1.
        return getSharedPreferences(context).getInt("co.miravio.TRACK_DEVICE_HASH", -1);
    }

    public static int getTrackNetworkHash(Context context) {
        // Same -1 convention as the device hash.
        return getSharedPreferences(context).getInt("co.miravio.TRACK_NETWORK_HASH", -1);
    }

    public static void setTrackNetworkHash(Context context, int networkHash) {
        getSharedPreferences(context).edit().putInt("co.miravio.TRACK_NETWORK_HASH",
                networkHash).apply();
    }

    public static void setInstallSource(Context context, String source) {
        getSharedPreferences(context).edit().putString("co.miravio.INSTALL_SOURCE",
                source).apply();
    }

    public static String getInstallSource(Context context) {
        // Unlike getDeviceId, this returns null when unset, so callers must null-check before
        // using the result.
        return getSharedPreferences(context).getString("co.miravio.INSTALL_SOURCE", null);
    }

    public static void setTopupPending(Context context, boolean pending) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.topup_pending",
                pending).apply();
    }

    public static boolean getTopupPending(Context context) {
        // Returns false when unset, so a fresh install reads as having no top-up pending.
        return getSharedPreferences(context).getBoolean("co.miravio.topup_pending", false);
    }
    public static boolean getSharedPreferenceBoolean(Context context, String keyName) {
        // Reads any boolean in this file by its full key, with false as the default. Passing
        // "co.miravio.topup_pending" gives the same value as getTopupPending.
        return getSharedPreferences(context).getBoolean(keyName, false);
    }

    public static void setLastMobileBytesValue(Context context, long byteCount) {
        getSharedPreferences(context).edit().putLong("co.miravio.last_mobile_bytes_value",
                byteCount).apply();
    }

    public static long getLastMobileBytesValue(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getLong("co.miravio.last_mobile_bytes_value", 0);
    }

    public static void setLastWifiBytesValue(Context context, long byteCount) {
        getSharedPreferences(context).edit().putLong("co.miravio.last_wifi_bytes_value",
                byteCount).apply();
    }

    public static long getLastWifiBytesValue(Context context) {
        // Returns 0 when unset, the same as the mobile counterpart.
        return getSharedPreferences(context).getLong("co.miravio.last_wifi_bytes_value", 0);
    }

    /**
     * Stores meta info for an experiment under a key derived from the given key.
     */
    public static void setExperimentMetaData(Context context, String key, String value) {
        // Example: key "abc" is stored under "co.miravio.experiment_meta_data.abc".
        String prefKey = String.format("co.miravio.experiment_meta_data.%s", key);
        // toString is called on value, so value must be non-null; for a String it returns the same
        // text.
        getSharedPreferences(context).edit().putString(prefKey, value.toString()).apply();
    }

    /**
     * Reads meta info for an experiment stored under a key derived from the given key.
     */
    public static String getExperimentMetaData(Context context, String key) {
        // Builds the same derived key as the setter. A null key formats as "null", giving
        // "co.miravio.experiment_meta_data.null".
        String prefKey = String.format("co.miravio.experiment_meta_data.%s", key);
        // A key that was never set reads as an empty string.
        return getSharedPreferences(context).getString(prefKey, "");
    }

    /**
     * Fetches the time in milliseconds when this session will expire. Should be compared against
     * the current time to see if a new session needs to be created.
     */
    public static Long getSessionExpireTime(Context context) {
        // getLong returns a primitive that is boxed into Long here, so the result is never null.
        // It is 0 when unset, which makes any positive current time count as past expiry.
        return getSharedPreferences(context).getLong("co.miravio.session_expire_time", 0);
    }

    public static String getCurrentSessionId(Context context) {
        // Returns "" before any session has been stored.
        return getSharedPreferences(context).getString("co.miravio.current_session_id", "");
    }

    public static void setSessionExpireTime(Context context, Long sessionExpireTime) {
        // The Long is unboxed by putLong, so a null argument throws NullPointerException.
        getSharedPreferences(context).edit().putLong("co.miravio.session_expire_time",
                sessionExpireTime).apply();
    }

    public static void setCurrentSessionId(Context context, String sessionId) {
        getSharedPreferences(context).edit().putString("co.miravio.current_session_id",
                sessionId).apply();
    }

    public static boolean getUserIsFraudulent(Context context) {
        // Stored under the key awesome_user_information, which does not echo the method name; the
        // key text is what links to existing stored values.
        return getSharedPreferences(context).getBoolean("co.miravio.awesome_user_information", false);
    }

    public static void setUserIsFraudulent(Context context, boolean userIsFraudulent) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.awesome_user_information",
                userIsFraudulent).apply();
    }

    public static long getUserIsFraudulentLastCheck(Context context) {
        // Holds a millisecond time under the key more_awesome_user_stuff; it is 0 when no check
        // has been recorded.
        return getSharedPreferences(context).getLong("co.miravio.more_awesome_user_stuff", 0);
    }

    public static void setUserIsFraudulentLastCheck(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.more_awesome_user_stuff",
                timeMillis).apply();
    }

    public static boolean hasUserSeenCreditDialog(Context context){
        // Returns false when unset, so a fresh install counts as not having seen the dialog.
        return getSharedPreferences(context).getBoolean("co.miravio.credit_dialog_shown", false);
    }

    public static void setHasUserSeenCreditDialog(Context context, boolean value){
        getSharedPreferences(context).edit().putBoolean("co.miravio.credit_dialog_shown", value)
                .apply();
    }

    public static String getBoostedKey(Context context) {
        // Returns "" when no key has been stored.
        return getSharedPreferences(context).getString("co.miravio.boosted", "");
    }

    public static void setBoostedKey(Context context, String key) {
        getSharedPreferences(context).edit().putString("co.miravio.boosted", key).apply();
    }

    public static int getPointsMultiplier(Context context) {
        // Defaults to 1 when nothing is stored, so multiplying points by it leaves them unchanged.
        return getSharedPreferences(context).getInt("co.miravio.points_multiplier", 1);
    }

    public static long getJoinedAt(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.joined_at", 0);
    }

    public static void setJoinedAt(Context context, long joinedAt) {
        getSharedPreferences(context).edit().putLong("co.miravio.joined_at", joinedAt).apply();
    }

    public static boolean getTutorialNewPointsFinished(Context context) {
        return getSharedPreferences(context).getBoolean("co.miravio.tutorial_new_points_finished",
                false);
    }

    public static void setTutorialNewPointsFinished(Context context, boolean tutorialFinished) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.tutorial_new_points_finished",
                tutorialFinished).apply();
    }

    public static boolean getTutorialPointsProgressFinished(Context context) {
        return getSharedPreferences(context).getBoolean("co.miravio.tutorial_points_progress_finished",
                false);
    }

    public static void setTutorialPointsProgressFinished(Context context,
                                                         boolean tutorialFinished) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.tutorial_points_progress_finished",
                tutorialFinished).apply();
    }

    public static void setPagesBetweenInterstitialAds(Context context, int numPagesBetween) {
        // The two literals join without a dot, giving the key
        // "co.miraviopages_between_interstitial_ads"; the getter builds the same text.
        getSharedPreferences(context).edit().putInt("co.miravio" +
                "pages_between_interstitial_ads", numPagesBetween).apply();
    }

    public static int getPagesBetweenInterstitialAds(Context context) {
        // Returns -1 when unset, a value that no non-negative page count can equal.
        return getSharedPreferences(context).getInt("co.miravio" +
                "pages_between_interstitial_ads", -1);
    }

    public static void setPagesSinceInterstitialAd(Context context, int pages) {
        // Same undotted prefix as the key above: "co.miraviopages_since_interstitial_ad".
        getSharedPreferences(context).edit().putInt("co.miravio" +
                "pages_since_interstitial_ad", pages).apply();
    }

    public static int getPagesSinceInterstitialAd(Context context) {
        // Returns 0 when unset, so counting starts from zero pages.
        return getSharedPreferences(context).getInt("co.miravio" +
                "pages_since_interstitial_ad", 0);
    }

    public static String getHasSavedBoostedKey(Context context) {
        // Holds a string, not a boolean, and returns "" when unset.
        return getSharedPreferences(context).getString("co.miravio.has_saved_boosted", "");
    }

    public static void setHasSavedBoostedKey(Context context, String boostedKey) {
        getSharedPreferences(context).edit().putString("co.miravio.has_saved_boosted",
                boostedKey).apply();
    }

    public static long getTimeSincePageLoadAdRecorded(Context context) {
        // Undotted prefix again; the key is
        // "co.miraviotime_in_seconds_since_pageload_ad_recorded", and the value defaults to 0.
        return getSharedPreferences(context).getLong("co.miravio" +
                "time_in_seconds_since_pageload_ad_recorded", 0);
    }

    public static void setTimeSincePageLoadAdRecorded(Context context, long timeSinceAdRecord) {
        getSharedPreferences(context).edit().putLong("co.miravio" +
                "time_in_seconds_since_pageload_ad_recorded", timeSinceAdRecord).apply();
    }

    public static long getPageLoadCoolDownTimerStartedAt(Context context) {
        // Undotted key "co.miraviopageload_ad_cooldown_timer_started_at"; returns 0 when no start
        // time has been stored.
        return getSharedPreferences(context).getLong("co.miravio" +
                "pageload_ad_cooldown_timer_started_at", 0);
    }

    public static void setPageLoadCoolDownTimerStartedAt(Context context,
                                                                long timeMillisAtStart) {
        // Must build the same concatenated key as the getter above, or the stored start time is
        // never read.
        getSharedPreferences(context).edit().putLong("co.miravio" +
                "pageload_ad_cooldown_timer_started_at", timeMillisAtStart).apply();
    }
    public static String getLastDaySeenInApp(Context context) {
        // The day is kept as a string in whatever form setLastDaySeenInApp received. It is "" when
        // unset, so comparing it with any real day string gives a mismatch the first time.
        return getSharedPreferences(context).getString("co.miravio.last_day_seen_in_app", "");
    }

    public static void setLastDaySeenInApp(Context context, String lastSeenDay) {
        getSharedPreferences(context).edit().putString("co.miravio.last_day_seen_in_app",
                lastSeenDay).apply();
    }

    public static int getUniqueDaysSeenInApp(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.unique_days_seen_in_app", 0);
    }

    public static void setUniqueDaysSeenInApp(Context context, int uniqueDaysSeen) {
        getSharedPreferences(context).edit().putInt("co.miravio.unique_days_seen_in_app",
                uniqueDaysSeen).apply();
    }

    public static String getCurrentAppOpenAdCountDay(Context context) {
        // Returns "" when unset, so the first comparison with today's day string differs.
        return getSharedPreferences(context).getString(
                "co.miravio.current_app_open_ad_count_day", "");
    }

    public static void setCurrentAppOpenAdCountDay(Context context, String currentAppOpenAdCountDay) {
        getSharedPreferences(context).edit().putString(
                "co.miravio.current_app_open_ad_count_day", currentAppOpenAdCountDay).apply();
    }

    public static int getAppOpenAdCount(Context context){
        // The count itself defaults to 0; it is kept beside the day string stored by
        // setCurrentAppOpenAdCountDay.
        return getSharedPreferences(context).getInt("co.miravio.app_open_ad_count", 0);
    }

    public static void setAppOpenAdCount(Context context, int appOpenAdCount) {
        getSharedPreferences(context).edit().putInt("co.miravio.app_open_ad_count",
                appOpenAdCount).apply();
    }

    public static int getPageLoadFailSearchRedirectCount(Context context){
        // Returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.page_load_fail_search_redirect_count",
                0);
    }

    public static void setPageLoadFailSearchRedirectCount(Context context,
                                                          int pageLoadFailSearchRedirectCount) {
        getSharedPreferences(context).edit().putInt("co.miravio.page_load_fail_search_redirect_count",
                pageLoadFailSearchRedirectCount).apply();
    }

    public static long getLastDeviceLanguageCounterCheckTime(Context context) {
        // Returns 0 when no check time has been stored.
        return getSharedPreferences(context).getLong("co.miravio.device_language_counter_timing",0);
    }

    public static void setLastDeviceLanguageCounterCheckTime(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.device_language_counter_timing",
                timeMillis).apply();
    }

    public static String getLastDeviceLanguage(Context context) {
        // Returns "" when unset, so any real language code compares as changed on the first check.
        return getSharedPreferences(context).getString("co.miravio.last_device_language", "");
    }

    public static void setLastDeviceLanguage(Context context, String language) {
        getSharedPreferences(context).edit().putString("co.miravio.last_device_language",
                language).apply();
    }

    public static int getFullScreenModeSetting(Context context) {
        // Stored as an int code rather than a boolean; returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.full_screen_mode", 0);
    }

    public static void setFullScreenMode(Context context, int fullScreenMode) {
        getSharedPreferences(context).edit().putInt("co.miravio.full_screen_mode",
                fullScreenMode).apply();
    }

    public static boolean getAutofillForms(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.autofill_forms", false);
    }

    public static void setAutofillForms(Context context, boolean fill) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.autofill_forms", fill).apply();
    }

    public static boolean getTextOnly(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.text_only_mode", false);
    }

    public static void setTextOnly(Context context, boolean fill) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.text_only_mode", fill).apply();
    }
    public static void setWittyFeedLastCachedAt(Context context, long lastCachedAt) {
        // This key has the dot, written as "co.miravio." followed by the rest of the name.
        getSharedPreferences(context).edit().putLong("co.miravio." +
                "wittyfeed_last_cached_at", lastCachedAt).apply();
    }

    public static void setWittyFeedCache(Context context, String jsonArray) {
        // The whole array is kept as one serialized string under "co.miravio.wittyfeed_cache".
        getSharedPreferences(context).edit().putString("co.miravio." +
                "wittyfeed_cache", jsonArray).apply();
    }

    public static long getWittyFeedLastCachedAt(Context context) {
        // Returns 0 when nothing has been cached.
        return getSharedPreferences(context).getLong("co.miravio." +
                "wittyfeed_last_cached_at", 0);
    }

    public static String getWittyFeedCache(Context context) {
        // Returns "" when nothing is cached, so a JSON parse must handle the empty case.
        return getSharedPreferences(context).getString("co.miravio." +
                "wittyfeed_cache", "");
    }

    public static String getSeenWittyFeedIDs(Context context) {
        // The ids are kept as one string, in whatever form the setter received; returns "" when
        // none are stored.
        return getSharedPreferences(context).getString("co.miravio.seen_wittyfeed_ids", "");
    }

    public static void setSeenWittyFeedIDs(Context context, String lastSeenIDs) {
        getSharedPreferences(context).edit().putString("co.miravio.seen_wittyfeed_ids",
                lastSeenIDs).apply();
    }

    public static long getDirectCpiBannerShownAt(Context context) {
        // Returns 0 when the banner has never been recorded as shown.
        return getSharedPreferences(context).getLong(
                "co.miravio.direct_cpi_banner_shown_at", 0);
    }

    public static void setDirectCpiBannerShownAt(Context context, long lastShownAt) {
        getSharedPreferences(context).edit().putLong(
                "co.miravio.direct_cpi_banner_shown_at", lastShownAt).apply();
    }

    public static boolean getHasSeenBumpScreen(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.has_seen_bump_screen", false);
    }

    public static void setHasSeenBumpScreen(Context context, boolean seen) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.has_seen_bump_screen", seen)
                .apply();
    }

    public static int getDirectCpiHomescreenLastShownIndex(Context context) {
        // Returns 0 when unset, so an unset index points at the first entry.
        return getSharedPreferences(context).getInt("co.miravio.direct_cpi_homescreen_last_shown_index", 0);
    }

    public static void setDirectCpiHomescreenLastShownIndex(Context context, int lastShownIndex) {
        getSharedPreferences(context).edit()
                .putInt("co.miravio.direct_cpi_homescreen_last_shown_index", lastShownIndex).apply();
    }
    public static int getDirectCpiInterstitialLastShownIndex(Context context) {
        // Same 0 default as the homescreen index, kept under its own key.
        return getSharedPreferences(context).getInt("co.miravio.direct_cpi_interstitial_last_shown_index", 0);
    }

    public static void setDirectCpiInterstitialLastShownIndex(Context context, int lastShownIndex) {
        getSharedPreferences(context).edit()
                .putInt("co.miravio.direct_cpi_interstitial_last_shown_index", lastShownIndex).apply();
    }

    public static long getDirectCPIListLastUpdatedAt(Context context) {
        // Returns 0 when the list has never been updated.
        return getSharedPreferences(context).getLong("co.miravio.direct_cpi_list_last_updated_at", 0);
    }

    public static void setDirectCPIListLastUpdatedAt(Context context, long lastUpdateAt) {
        getSharedPreferences(context).edit().putLong("co.miravio.direct_cpi_list_last_updated_at",
                lastUpdateAt).apply();
    }



    public static int getInterstitialAdsSinceDirectCpi(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.interstitial_ads_since_direct_cpi",
                0);
    }

    public static void setInterstitialAdsSinceDirectCpi(Context context,
                                                        int interstitialAdsSinceDirectCpi) {
        getSharedPreferences(context).edit()
                .putInt("co.miravio.interstitial_ads_since_direct_cpi",
                        interstitialAdsSinceDirectCpi).apply();
    }

    public static boolean getIsWalletNotifOn(Context context) {
        // Returns false when unset, so the notification counts as off until it is turned on.
        return getSharedPreferences(context).getBoolean("co.miravio.wallet_notification_on", false);
    }

    public static void setIsWalletNotifOn(Context context, boolean notifOn) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.wallet_notification_on",
                notifOn).apply();
    }

    public static void setRegistrationStatus(Context context, String status) {
        // The status being replaced is kept as the previous one, so a change of flow can tell
        // where the user came from.
        String current = getRegistrationStatus(context);
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        // Skips the previous-status write when nothing was stored yet (null) or when the status is
        // unchanged. Example: stored "A", new "B" writes previous "A" and current "B"; a second
        // call with "B" leaves previous at "A". A null status with a stored "A" still records "A"
        // as previous.
        if (current != null && !current.equals(status)) {
            editor.putString("co.miravio.previous_registration_status", current);
        }
        // Both keys go out in one apply, so readers see them change together. A null status
        // removes the current key, because putString with null acts as remove.
        editor.putString("co.miravio.registration_status", status).apply();
    }

    public static String getRegistrationStatus(Context context) {
        // Returns null, not "", when unset; setRegistrationStatus relies on that null to skip
        // writing a previous value.
        return getSharedPreferences(context).getString("co.miravio.registration_status", null);
    }

    public static String getPreviousRegistrationStatus(Context context) {
        // Stays null until a stored status has been replaced by a different one.
        return getSharedPreferences(context).getString("co.miravio.previous_registration_status", null);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        getSharedPreferences(context).edit().putString("co.miravio.phone_number", phoneNumber).apply();
    }

    public static String getPhoneNumber(Context context) {
        // Returns null when unset.
        return getSharedPreferences(context).getString("co.miravio.phone_number", null);
    }

    public static void setOperatorId(Context context, String operatorId) {
        getSharedPreferences(context).edit().putString("co.miravio.operator_id", operatorId).apply();
    }

    public static String getOperatorId(Context context) {
        // Returns null when unset.
        return getSharedPreferences(context).getString("co.miravio.operator_id", null);
    }

    public static void setOperatorName(Context context, String operatorName) {
        // Read back by getOperatorString, whose name differs but whose key operator_name matches.
        getSharedPreferences(context).edit().putString("co.miravio.operator_name", operatorName).apply();
    }

    /**
     * The operator's display name as stored at registration; null when none was chosen.
     */
    public static String getOperatorString(Context context) {
        return getSharedPreferences(context).getString("co.miravio.operator_name", null);
    }

    public static void setCircleId(Context context, String circleId) {
        // Written under circle_id, a key separate from the display name stored by setCircleName.
        getSharedPreferences(context).edit().putString("co.miravio.circle_id", circleId).apply();
    }

    public static void setCircleName(Context context, String circleName) {
        // Read by getCircleString through the same circle_name key.
        getSharedPreferences(context).edit().putString("co.miravio.circle_name", circleName).apply();
    }

    /**
     * The circle's display name as stored at registration; null when none was chosen.
     */
    public static String getCircleString(Context context) {
        return getSharedPreferences(context).getString("co.miravio.circle_name", null);
    }

    public static void setPlanType(Context context, AircomPlanTypeEnum planType) {
        // A null plan type stores null, which removes the key, so getPlanType then sees nothing
        // stored.
        getSharedPreferences(context).edit().putString("co.miravio.plan_type",
                planType == null ? null : planType.getValue()).apply();
    }

    /**
     * Nothing stored reads as TALKTIME (AircomPlanTypeEnum.fromString of an empty value).
     */
    public static AircomPlanTypeEnum getPlanType(Context context) {
        return AircomPlanTypeEnum.fromString(getSharedPreferences(context).getString("co.miravio.plan_type", null));
    }

    public static boolean getTutorialPagesFinished(Context context) {
        // Same key as setTutorialPagesFinished near the top of the class.
        return getSharedPreferences(context).getBoolean("co.miravio.tutorial_pages_finished", false);
    }

    public static boolean hasUserSeenTopupDialog(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.topup_dialog_shown", false);
    }

    public static void setHasUserSeenTopupDialog(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.topup_dialog_shown", value).apply();
    }

    public static boolean getIsHistoryNotifOn(Context context) {
        return getSharedPreferences(context).getBoolean("co.miravio.history_notification_on", false);
    }

    public static void setIsHistoryNotifOn(Context context, boolean notifOn) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.history_notification_on", notifOn).apply();
    }

    public static boolean getHasOpenedDrawer(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.has_opened_drawer", false);
    }

    public static void setHasOpenedDrawer(Context context, boolean opened) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.has_opened_drawer", opened).apply();
    }

    /**
     * Same value CacheHelper keeps.
     */
    public static long getCacheLastCleanedup(Context context) {
        return SharedPrefs.getLong(context, "co.miravio.cache_last_cleaned_up", 0L);
    }

    public static void setCacheLastCleanedup(Context context, long millis) {
        // Written through SharedPrefs, the same helper the getter reads from.
        SharedPrefs.putLong(context, "co.miravio.cache_last_cleaned_up", millis);
    }

    /**
     * Same value GoogleAdIdHelper keeps.
     */
    public static void setGoogleAdvertisingId(Context context, String id) {
        SharedPrefs.putString(context, "co.miravio.google_advertising_id", id);
    }

    public static boolean getTrackChinaInstall(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.track_china_install", false);
    }

    public static void setTrackChinaInstall(Context context, boolean tracked) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.track_china_install", tracked).apply();
    }

    public static void setWifiNoticeShown(Context context, boolean shown) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.wifi_notice_shown", shown).apply();
    }

    public static long getDataOnLastSent(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getLong("co.miravio.data_on_last_sent", 0L);
    }

    public static int getRemindersSeen(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.reminders_seen", 0);
    }

    public static String getPushyRegistrationId(Context context) {
        // Returns null when unset.
        return getSharedPreferences(context).getString("co.miravio.pushy_registration_id", null);
    }

    public static void setPushyRegistrationId(Context context, String registrationId) {
        getSharedPreferences(context).edit().putString("co.miravio.pushy_registration_id", registrationId).apply();
    }

    public static boolean getPushyTokenSent(Context context) {
        // Returns false when unset, so with nothing stored the token counts as not sent.
        return getSharedPreferences(context).getBoolean("co.miravio.pushy_token_sent", false);
    }

    public static void setPushyTokenSent(Context context, boolean sent) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.pushy_token_sent", sent).apply();
    }

    public static String getHoroscopeSign(Context context) {
        // Returns null when no sign has been chosen.
        return getSharedPreferences(context).getString("co.miravio.horoscope_sign", null);
    }

    public static void setHoroscopeSign(Context context, String sign) {
        getSharedPreferences(context).edit().putString("co.miravio.horoscope_sign", sign).apply();
    }

    public static String getHoroscopePrediction(Context context) {
        // Returns null when no prediction is stored.
        return getSharedPreferences(context).getString("co.miravio.horoscope_prediction", null);
    }

    public static void setHoroscopePrediction(Context context, String prediction) {
        getSharedPreferences(context).edit().putString("co.miravio.horoscope_prediction", prediction).apply();
    }

    public static String getHoroscopeCredential(Context context) {
        // Returns null when no credential is stored.
        return getSharedPreferences(context).getString("co.miravio.horoscope_credential", null);
    }

    public static void setHoroscopeCredential(Context context, String credential) {
        getSharedPreferences(context).edit().putString("co.miravio.horoscope_credential", credential).apply();
    }

    public static long getHoroscopeCredentialLastFetched(Context context) {
        // Returns 0 when the credential has never been fetched.
        return getSharedPreferences(context).getLong("co.miravio.horoscope_credential_last_fetched", 0L);
    }

    public static void setHoroscopeCredentialLastFetched(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.horoscope_credential_last_fetched", timeMillis).apply();
    }

    public static long getHoroscopeLastFetched(Context context) {
        // Returns 0 when unset, as do the notified and seen times below.
        return getSharedPreferences(context).getLong("co.miravio.horoscope_last_fetched", 0L);
    }

    public static void setHoroscopeLastFetched(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.horoscope_last_fetched", timeMillis).apply();
    }

    public static long getHoroscopeLastNotified(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.horoscope_last_notified", 0L);
    }

    public static void setHoroscopeLastNotified(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.horoscope_last_notified", timeMillis).apply();
    }

    public static long getHoroscopeLastSeen(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.horoscope_last_seen", 0L);
    }

    public static void setHoroscopeLastSeen(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.horoscope_last_seen", timeMillis).apply();
    }

    public static boolean isHoroscopeHidden(Context context) {
        // Returns false when unset, so the horoscope counts as shown until it is hidden.
        return getSharedPreferences(context).getBoolean("co.miravio.horoscope_hidden", false);
    }

    public static int getNPSPromptCount(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getInt("co.miravio.nps_prompt_count", 0);
    }

    public static void setNPSPromptCount(Context context, int count) {
        getSharedPreferences(context).edit().putInt("co.miravio.nps_prompt_count", count).apply();
    }

    public static long getLastNPSPromptedAt(Context context) {
        // Returns 0 when the prompt has never been shown.
        return getSharedPreferences(context).getLong("co.miravio.last_nps_prompted_at", 0L);
    }

    public static void setLastNPSPromptedAt(Context context, long timeMillis) {
        getSharedPreferences(context).edit().putLong("co.miravio.last_nps_prompted_at", timeMillis).apply();
    }

    public static boolean hasFilledOutNPSSurvey(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.filled_out_nps_survey", false);
    }

    public static void setFilledOutNPSSurvey(Context context, boolean filledOut) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.filled_out_nps_survey", filledOut).apply();
    }

    public static boolean getHasReceivedPrepay(Context context) {
        // Returns false when unset.
        return getSharedPreferences(context).getBoolean("co.miravio.has_received_prepay", false);
    }

    public static void setHasReceivedPrepay(Context context, boolean received) {
        getSharedPreferences(context).edit().putBoolean("co.miravio.has_received_prepay", received).apply();
    }

    public static long getMaxPrepayDataAmount(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getLong("co.miravio.max_prepay_data_amount", 0L);
    }

    public static void setMaxPrepayDataAmount(Context context, long amount) {
        getSharedPreferences(context).edit().putLong("co.miravio.max_prepay_data_amount", amount).apply();
    }

    public static long getTotalPrepayForPeriod(Context context) {
        // Returns 0 when unset.
        return getSharedPreferences(context).getLong("co.miravio.total_prepay_for_period", 0L);
    }

    public static void setTotalPrepayForPeriod(Context context, long total) {
        getSharedPreferences(context).edit().putLong("co.miravio.total_prepay_for_period", total).apply();
    }

    public static String getRecurringPrepayExpirationDate(Context context) {
        // The date is kept as a string in the form it was given, and the getter returns null when
        // unset, unlike the empty-string default used for the day strings above.
        return getSharedPreferences(context).getString("co.miravio.recurring_prepay_expiration_date", null);
    }

    public static void setRecurringPrepayExpirationDate(Context context, String date) {
        getSharedPreferences(context).edit().putString("co.miravio.recurring_prepay_expiration_date", date).apply();
    }

    // The data-usage values below are the ones BalanceManager keeps, under its keys.

    public static long getDataUsed(Context context) {
        // Passes an explicit 0L default to SharedPrefs, so this reads 0 until setDataUsed runs.
        return SharedPrefs.getLong(context, "co.miravio.data_used_for_the_period", 0L);
    }

    public static void setDataUsed(Context context, long bytes) {
        SharedPrefs.putLong(context, "co.miravio.data_used_for_the_period", bytes);
    }

    public static long getDataUsedBalance(Context context) {
        // Returns 0 until a balance is stored.
        return SharedPrefs.getLong(context, "co.miravio.data_balance", 0L);
    }

    public static void setDataUsedBalance(Context context, long balance) {
        SharedPrefs.putLong(context, "co.miravio.data_balance", balance);
    }

    public static String getDataUsageRecordKey(Context context) {
        // Passes "" as the default, so a missing record key reads as empty rather than null.
        return SharedPrefs.getString(context, "co.miravio.data_usage_period_sync_id", "");
    }

    public static void setDataUsageRecordKey(Context context, String key) {
        SharedPrefs.putString(context, "co.miravio.data_usage_period_sync_id", key);
    }

    public static long getMaxDataForPeriod(Context context) {
        // Returns 0 until a maximum is stored.
        return SharedPrefs.getLong(context, "co.miravio.max_data_in_period", 0L);
    }

    public static void setMaxDataForPeriod(Context context, long maxData) {
        SharedPrefs.putLong(context, "co.miravio.max_data_in_period", maxData);
    }

    public static long getMinTopupMB(Context context) {
        // Returns 0 until a minimum is stored.
        return SharedPrefs.getLong(context, "co.miravio.min_topup", 0L);
    }

    public static void setMinTopupMB(Context context, long minTopup) {
        SharedPrefs.putLong(context, "co.miravio.min_topup", minTopup);
    }

    public static int getDaysLeftInPeriod(Context context) {
        // Passes an explicit 0 default, so this reads 0 until setDaysLeftInPeriod runs.
        return SharedPrefs.getInt(context, "co.miravio.days_left_in_period", 0);
    }

    public static void setDaysLeftInPeriod(Context context, int daysLeft) {
        SharedPrefs.putInt(context, "co.miravio.days_left_in_period", daysLeft);
    }

    /**
     * Whole talktime units; BalanceManager keeps its own float value under another key.
     */
    public static long getMinTopupTalktime(Context context) {
        return getSharedPreferences(context).getLong("co.miravio.min_topup_talktime", 0L);
    }

    public static void setMinTopupTalktime(Context context, long minTopupTalktime) {
        // Written to this class's own file, unlike the SharedPrefs-based values just above.
        getSharedPreferences(context).edit().putLong("co.miravio.min_topup_talktime", minTopupTalktime).apply();
    }

}
