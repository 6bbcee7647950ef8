/*
 * Records visited pages into a link-collection database without blocking the caller, starting one
 * thread per request. saveHistoryLink and updateFavorites drop blank or special URLs, then pass
 * the title and URL to a runnable. That runnable holds them, the database and, for favorites, the
 * activity only through weak references. A static validity map, filled through setUrlValidity and
 * markUrlValidity, gates favorites. The favorites thread waits for a true entry before it derives
 * a site name and adds, retitles or counts a visit to a favorite. It reports each outcome as a
 * counter event through ApiClient.count.
 */
package co.miravio.helpers;

import app.logging.Logger;

import android.app.Activity;
import android.content.Context;

import co.miravio.R;
import co.miravio.database.LinkCollectionDatabase;
import co.miravio.database.LinkCollectionDatabaseHelper;
import co.miravio.models.FavoriteWebsiteItem;
import co.miravio.utilities.ApiClient;
import co.miravio.utilities.StringUtils;
import co.miravio.utilities.UrlUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LinkCollectionHelper {

    LinkCollectionDatabase db;

    private static final String TAG = LinkCollectionHelper.class.getSimpleName();
    /**
     * Milliseconds slept between checks of the validity map, so the favorites thread waits about
     * nine seconds at most.
     */
    private static final int TITLE_WAIT_MILLIS = 3000;
    /**
     * Caps the number of sleeps in the favorites wait loop.
     */
    private static final int RETRY_LIMIT = 3;

    /**
     * Shared by every instance and thread. Writes come from callers of setUrlValidity while
     * favorite threads read, so the HashMap is wrapped in a synchronized map; volatile only covers
     * the field reference.
     */
    private volatile static Map<String, Boolean> urlValidity =
            Collections.synchronizedMap(new HashMap<String, Boolean>());

    public LinkCollectionHelper(Context context) {
        db = LinkCollectionDatabase.getInstance(context);
    }

    public LinkCollectionHelper(Context context,
                                LinkCollectionDatabaseHelper dataHelper) {

        // Delegation comes first so db is already assigned when setDataHelper is called on it.
        this(context);
        db.setDataHelper(dataHelper);
    }

    /**
     * Performs no URL checks of its own; saveHistoryLink is the filtered entry point.
     */
    public void visitHistoryItemInBackground(String title, String url) {

        VisitHistoryItemRunnable.runInBackground(db, title, url);
    }

    public void saveHistoryLink(String title, String url) {

        // Blank URLs and URLs that UrlUtils treats as special never reach the database, and no
        // thread is started for them.
        if (StringUtils.isBlank(url) || UrlUtils.isSpecialURL(url)) {
            return;
        }

        visitHistoryItemInBackground(title, url);
    }

    public void updateFavoritesInBackground(Activity activity, String title, String url) {

        UpdateFavoritesRunnable.runInBackground(activity, db, title, url);
    }

    public void updateFavorites(Activity activity, String title, String url) {

        if (StringUtils.isBlank(url) || UrlUtils.isSpecialURL(url)) {
            return;
        }

        updateFavoritesInBackground(activity, title, url);
    }

    /**
     * Overwrites any earlier entry for the URL; a waiting favorites thread sees the new value at
     * its next check.
     */
    public static void setUrlValidity(String url, Boolean valid) {

        urlValidity.put(url, valid);
    }

    public static void markUrlValidity(String url) {

        // Only fills a missing entry, so an explicit false set earlier is left in place.
        if (!urlValidity.containsKey(url)) {
            setUrlValidity(url, true);
        }
    }

    /**
     * Holds its inputs only weakly; if the database or either string has been garbage-collected
     * before run executes, the visit is dropped without a record.
     */
    private static class VisitHistoryItemRunnable implements Runnable {

        WeakReference<LinkCollectionDatabase> dbReference;
        WeakReference<String> titleReference;
        WeakReference<String> urlReference;

        private VisitHistoryItemRunnable(LinkCollectionDatabase db, String title, String url) {

            this.dbReference = new WeakReference<>(db);
            this.titleReference = new WeakReference<>(title);
            this.urlReference = new WeakReference<>(url);
        }

        @Override
        public void run() {

            LinkCollectionDatabase db = dbReference.get();
            String title = titleReference.get();
            String url = urlReference.get();

            if (db == null || StringUtils.isBlank(title) || StringUtils.isBlank(url)) {
                return;
            }

            db.visitHistoryItem(title, url);
        }

        /**
         * Starts a fresh, unpooled thread for each call.
         */
        static void runInBackground(LinkCollectionDatabase db, String title, String url) {

            (new Thread(new VisitHistoryItemRunnable(db, title, url))).start();
        }
    }

    /**
     * Weak references keep this thread from holding the activity and database alive; if either is
     * gone when run starts, nothing is written or counted.
     */
    private static class UpdateFavoritesRunnable implements Runnable {

        private WeakReference<LinkCollectionDatabase> dbReference;
        private WeakReference<String> titleReference;
        private WeakReference<String> urlReference;
        private WeakReference<Activity> activityReference;

        private UpdateFavoritesRunnable(Activity activity, LinkCollectionDatabase db, String title,
                                        String url) {

            this.activityReference = new WeakReference<>(activity);
            this.dbReference = new WeakReference<>(db);
            this.titleReference = new WeakReference<>(title);
            this.urlReference = new WeakReference<>(url);
        }

        private static boolean getUrlValidity(String url) {

            // A URL with no entry counts as not valid, so the thread keeps waiting until some
            // caller marks it.
            return (urlValidity.containsKey(url)) ? urlValidity.get(url) : false;
        }

        @Override
        public void run() {

            Activity activity = activityReference.get();
            LinkCollectionDatabase db = dbReference.get();
            String title = titleReference.get();
            String url = urlReference.get();

            if (activity == null || db == null || StringUtils.isBlank(title) || StringUtils.isBlank(
                    url)) {
                return;
            }

            boolean isUrlValid = getUrlValidity(url);
            // Trace: if the URL is marked true two seconds after the thread starts, the first
            // check is false. One 3000 ms sleep passes, and the second check returns true with
            // retries at 1.
            int retries = 0;

            while (!isUrlValid && retries++ < RETRY_LIMIT) {

                try {
                    Thread.sleep(TITLE_WAIT_MILLIS);
                    isUrlValid = getUrlValidity(url);

                } catch (InterruptedException e) {
                    Logger.debug(TAG, e.getMessage());
                }
            }

            // A URL that is still not valid after the wait is reported under the invalid-URL key
            // and never touches the database.
            if (!isUrlValid) {

                int reasonId = (retries == RETRY_LIMIT) ?
                        R.string.k4_retry_limit_reached :
                        R.string.k4_interrupt_exception;

                ApiClient.count(activity, new String[]{
                        activity.getString(R.string.k2_update_favorites),
                        activity.getString(R.string.k3_invalid_url),
                        activity.getString(reasonId)
                });

                return;
            }

            String websiteName = UrlUtils.getWebsiteName(url);
            String baseUrl = UrlUtils.getBaseUrl(url);

            if (StringUtils.isBlank(websiteName) || StringUtils.isBlank(baseUrl)) {

                // The website name is tested first, so when both values are blank the blank-name
                // reason is the one counted.
                int reasonId = StringUtils.isBlank(websiteName) ?
                        R.string.k4_blank_name :
                        R.string.k4_blank_baseurl;

                ApiClient.count(activity, new String[]{
                        activity.getString(R.string.k2_update_favorites),
                        activity.getString(R.string.k3_invalid_url),
                        activity.getString(reasonId)
                });

                return;
            }

            // Favorites are looked up by website name rather than full URL, so different pages of
            // one site share an entry.
            FavoriteWebsiteItem website = db.getFavorite(websiteName);

            if (website == null) {

                // A new entry stores the base URL, not the page URL, and gets no
                // incrementFavoriteVisits call on this visit.
                db.addToFavorites(new FavoriteWebsiteItem(websiteName, title, baseUrl));

                ApiClient.count(activity, new String[]{
                        activity.getString(R.string.k2_update_favorites),
                        activity.getString(R.string.k3_add_new_item)
                });

            } else {

                // The title is refreshed only when UrlUtils.sameURLs matches the visited URL to
                // the stored one; other pages of the site leave the title as it is.
                if (UrlUtils.sameURLs(url, website.getUrl())) {

                    website.setTitle(title);
                    db.updateFavorite(website);

                    ApiClient.count(activity, new String[]{
                            activity.getString(R.string.k2_update_favorites),
                            activity.getString(R.string.k3_update_favorite_title)
                    });
                }

                // Every revisit of a known site is counted here, whether or not the title changed.
                db.incrementFavoriteVisits(websiteName);

                ApiClient.count(activity, new String[]{
                        activity.getString(R.string.k2_update_favorites),
                        activity.getString(R.string.k3_increment_visit)
                });
            }
        }

        static void runInBackground(Activity activity, LinkCollectionDatabase db, String title,
                                    String url) {

            (new Thread(new UpdateFavoritesRunnable(activity, db, title, url))).start();
        }
    }
}
