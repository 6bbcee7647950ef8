/*
 * Fetches stories from a content API and stores the raw response JSON in preferences together with
 * the time of the write. refreshedCacheRecently compares that time with a one-hour window, so
 * callers can skip a request while the cache is fresh. getCachedData parses the stored JSON back
 * into items. getFilteredItems then drops any item whose id is in the comma-joined seen list that
 * addIDToSeenList keeps in preferences.
 */
package co.miravio.content;

import android.content.Context;
import android.text.TextUtils;

import co.miravio.R;
import co.miravio.api.content.WittyFeedContentRequest;
import co.miravio.events.WittyFeedRefreshedEvent;
import co.miravio.helpers.LocaleHelper;
import co.miravio.models.content.ContentItem;
import co.miravio.models.content.WittyFeedContentItem;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.ExperimentHelper;
import co.miravio.utilities.PreferencesManager;
import co.miravio.utilities.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Home page stories from the WittyFeed content feed: fetched in the user's language, cached as the
 * raw feed JSON in preferences, and shown without the ones the user has already seen.
 */
public class WittyFeedHelper {

    private static final long CACHE_REFRESH_INTERVAL_MS = 60 * 60 * 1000; // 1 hour
    /**
     * Number of stories asked for in each request.
     */
    private static final int CONTENT_COUNT = 20;
    /**
     * Only the most recent seen ids are kept.
     */
    private static final int MAX_SEEN_IDS = 200;
    /**
     * Ids are stored joined by this; on reading, an id that contains a comma comes back as two
     * ids.
     */
    private static final String SEEN_ID_SEPARATOR = ",";

    public interface WittyFeedContentRefreshedListener {
        void onContentRefreshed();
    }

    public static boolean isInExperiment(Context context) {
        // Variant 1 means the user is in the experiment; any other value counts as not.
        return ExperimentHelper.getExperimentVariant(context, "browser_wittyfeed_ff") == 1;
    }

    /**
     * True while the last cache write is under an hour old. For example, with a cache written at
     * t=0, a check at 3,599,999 ms gives true and one at 3,600,000 ms gives false.
     */
    public static boolean refreshedCacheRecently(Context context) {
        return System.currentTimeMillis() - PreferencesManager.getWittyFeedLastCachedAt(context)
                < CACHE_REFRESH_INTERVAL_MS;
    }

    /**
     * Fetches the latest stories in the background; on success the cache is replaced, a
     * WittyFeedRefreshedEvent is posted and the listener is told (on the network thread).
     */
    public static void requestContent(Context context, final Optional<WittyFeedContentRefreshedListener> listener) {
        // The application context outlives the caller, so the callbacks that run after the request
        // can hold it.
        final Context appContext = context.getApplicationContext();
        // Counts every request attempt, before its outcome is known.
        ApiClient.count(appContext, R.string.k2_homescreen_content, R.string.k3_wittyfeed, R.string.k4_request);
        new WittyFeedContentRequest(appContext, new WittyFeedContentRequest.SuccessCallback() {
            @Override
            public void onSuccess(WittyFeedContentRequest.WittyFeedContentResponse successResponse) {
                // A response without raw JSON leaves the old cache and its timestamp alone, yet
                // the event and the listener below still fire.
                if (successResponse.getRawJson() != null) {
                    PreferencesManager.setWittyFeedCache(appContext, successResponse.getRawJson());
                    PreferencesManager.setWittyFeedLastCachedAt(appContext, System.currentTimeMillis());
                }
                EventBus.getDefault().post(new WittyFeedRefreshedEvent());
                if (listener.isPresent()) {
                    listener.get().onContentRefreshed();
                }
            }
        }, new WittyFeedContentRequest.FailureCallback() {
            @Override
            public void onFailure(Exception e, int responseCode) {
                // A failure only counts the response code; the cache, the event and the listener
                // are left untouched.
                ApiClient.count(appContext, appContext.getString(R.string.k2_homescreen_content),
                        appContext.getString(R.string.k3_wittyfeed), "request_failure", String.valueOf(responseCode));
            }
        }).doRequest(CONTENT_COUNT, getSupportedLanguage());
    }

    private static WittyFeedContentRequest.WittyFeedSupportedLanguage getSupportedLanguage() {
        // Only Hindi and Spanish have their own feed; every other language, including an
        // unrecognised one, gets English.
        String language = LocaleHelper.getLanguage();
        if ("hi".equals(language)) {
            return WittyFeedContentRequest.WittyFeedSupportedLanguage.HINDI;
        } else if ("es".equals(language)) {
            return WittyFeedContentRequest.WittyFeedSupportedLanguage.SPANISH;
        }
        return WittyFeedContentRequest.WittyFeedSupportedLanguage.ENGLISH;
    }

    /**
     * The cached stories, empty when nothing is cached.
     */
    public static List<WittyFeedContentItem> getCachedData(Context context) {
        String cache = PreferencesManager.getWittyFeedCache(context);
        // A blank cache yields a new empty list instead of being parsed.
        if (StringUtils.isBlank(cache)) {
            return new ArrayList<>();
        }
        return WittyFeedContentRequest.WittyFeedContentResponse.extractFromJson(cache);
    }

    /**
     * The stories the user has not seen yet.
     */
    public static List<WittyFeedContentItem> getFilteredItems(Context context, List<WittyFeedContentItem> items) {
        // Copied into a HashSet so that each contains check is a lookup rather than a scan of up
        // to 200 ids.
        Set<String> seenIds = new HashSet<>(getSeenIds(context));
        List<WittyFeedContentItem> filtered = new ArrayList<>();
        for (WittyFeedContentItem item : items) {
            // The input order is kept; only items whose id is in the set are dropped.
            if (!seenIds.contains(item.getContentId())) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    public static void addIDToSeenList(Context context, String contentId) {
        List<String> seenIds = getSeenIds(context);
        // Null ids and ids already stored are ignored, and then nothing is written.
        if (contentId == null || seenIds.contains(contentId)) {
            return;
        }
        seenIds.add(contentId);
        // Keeps only the newest 200 ids: with 201 ids, subList(1, 201) drops the oldest, which
        // sits first because new ids are appended at the end.
        if (seenIds.size() > MAX_SEEN_IDS) {
            seenIds = seenIds.subList(seenIds.size() - MAX_SEEN_IDS, seenIds.size());
        }
        // The whole list is rewritten on every addition.
        PreferencesManager.setSeenWittyFeedIDs(context, TextUtils.join(SEEN_ID_SEPARATOR, seenIds));
    }

    private static List<String> getSeenIds(Context context) {
        String stored = PreferencesManager.getSeenWittyFeedIDs(context);
        List<String> ids = new ArrayList<>();
        // A blank stored value gives an empty list rather than a list holding one empty string,
        // which is what split would return.
        if (!StringUtils.isBlank(stored)) {
            // Copied into an ArrayList because Arrays.asList is fixed-size and addIDToSeenList
            // appends to the result.
            ids.addAll(Arrays.asList(stored.split(SEEN_ID_SEPARATOR)));
        }
        return ids;
    }

    /**
     * The item as a WittyFeed story, or null if it is another kind of content.
     */
    public static WittyFeedContentItem castToWittyFeedContentItem(ContentItem contentItem) {
        return contentItem instanceof WittyFeedContentItem ? (WittyFeedContentItem) contentItem : null;
    }
}
