/*
 * Reads and writes the browser's link collection through one shared helper. The collection holds
 * visited pages with visit counts, bookmarks, favourite sites with a removed flag, a replaceable
 * cache of popular sites, and categories per url that are added to history autocomplete. Every
 * method fetches the writable database from the current helper, so setDataHelper sends all later
 * calls to another database. Every stored time comes from Clock.getInstance(). Methods that return
 * a Cursor give ownership to the caller, who must close it.
 */
package co.miravio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import co.miravio.database.LinkCollectionDatabaseHelper.BookmarksTable;
import co.miravio.database.LinkCollectionDatabaseHelper.FavoritesTable;
import co.miravio.database.LinkCollectionDatabaseHelper.HistoryTable;
import co.miravio.database.LinkCollectionDatabaseHelper.PopularWebsitesTable;
import co.miravio.database.LinkCollectionDatabaseHelper.UrlCategoriesTable;
import co.miravio.models.AutocompleteSuggestion;
import co.miravio.models.FavoriteWebsiteItem;
import co.miravio.models.LinkCollectionItem;
import co.miravio.models.WebsiteResource;
import co.miravio.utilities.StringUtils;

import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * History, bookmarks, favourite sites, the cached popular sites and URL categories. History and
 * bookmark cursors hold the url in column 0 and the title in column 2, newest first. Times are
 * epoch milliseconds.
 */
public class LinkCollectionDatabase {

    /**
     * History older than this is dropped by pruneHistoryItems.
     */
    private static final long HISTORY_MAX_AGE_MS = 90L * 24 * 60 * 60 * 1000;
    /**
     * Upper bound on the rows findAutocompleteSuggestions returns; it is bound into the query's
     * LIMIT.
     */
    private static final int MAX_AUTOCOMPLETE_SUGGESTIONS = 50;

    private static LinkCollectionDatabase instance;

    /**
     * Not final, because setDataHelper replaces it; getDb reads it under the same lock.
     */
    private LinkCollectionDatabaseHelper helper;

    /**
     * Created lazily and synchronized, with the helper built on the application context so no
     * activity is held.
     */
    public static synchronized LinkCollectionDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LinkCollectionDatabase(new LinkCollectionDatabaseHelper(context.getApplicationContext()));
        }
        return instance;
    }

    private LinkCollectionDatabase(LinkCollectionDatabaseHelper helper) {
        this.helper = helper;
    }

    /**
     * Puts the database behind another helper (another file), e.g. a test database.
     */
    public synchronized void setDataHelper(LinkCollectionDatabaseHelper helper) {
        // Later calls go to the new helper. Objects already taken from the old one, such as open
        // cursors, keep pointing at the old database.
        this.helper = helper;
    }

    /**
     * Every operation, reads included, uses the writable database. The method is synchronized with
     * setDataHelper, so a swap is never seen half-way.
     */
    private synchronized SQLiteDatabase getDb() {
        return helper.getWritableDatabase();
    }

    /**
     * The source of every stored time, in epoch milliseconds.
     */
    private static long now() {
        return Clock.getInstance().getMillis();
    }

    // History

    /**
     * Records a visit: a known url gets one more visit, the new title and time; a new one is added.
     */
    public void visitHistoryItem(String title, String url) {
        SQLiteDatabase db = getDb();
        // Read once so the update and any insert that follows record the same time.
        long timestamp = now();
        // The update and the possible insert share one transaction, so a visit is either fully
        // recorded or not recorded at all.
        db.beginTransaction();
        try {
            SQLiteStatement update = db.compileStatement("UPDATE " + HistoryTable.TABLE_NAME
                    + " SET " + HistoryTable.COLUMN_NAME_VISITS + " = " + HistoryTable.COLUMN_NAME_VISITS + " + 1, "
                    + HistoryTable.COLUMN_NAME_TITLE + " = ?, "
                    + HistoryTable.COLUMN_NAME_TIMESTAMP + " = ?"
                    + " WHERE " + HistoryTable.COLUMN_NAME_URL + " = ?");
            update.bindString(1, title);
            update.bindLong(2, timestamp);
            update.bindString(3, url);
            // Zero changed rows means the url is not stored yet, so it is inserted with one visit.
            // The url is the primary key, so at most one row is ever updated. For example, a
            // second visit to a stored url with 1 visit leaves it with 2 visits and the new title
            // and time.
            if (update.executeUpdateDelete() == 0) {
                ContentValues values = new ContentValues();
                values.put(HistoryTable.COLUMN_NAME_URL, url);
                values.put(HistoryTable.COLUMN_NAME_VISITS, 1);
                values.put(HistoryTable.COLUMN_NAME_TITLE, title);
                values.put(HistoryTable.COLUMN_NAME_TIMESTAMP, timestamp);
                db.insert(HistoryTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Newest visit first.
     */
    public Cursor getHistoryCursor() {
        return getDb().query(HistoryTable.TABLE_NAME,
                new String[]{HistoryTable.COLUMN_NAME_URL, HistoryTable.COLUMN_NAME_VISITS,
                        HistoryTable.COLUMN_NAME_TITLE, HistoryTable.COLUMN_NAME_TIMESTAMP},
                null, null, null, null, HistoryTable.COLUMN_NAME_TIMESTAMP + " DESC");
    }

    public void deleteHistoryItem(String url) {
        getDb().delete(HistoryTable.TABLE_NAME, HistoryTable.COLUMN_NAME_URL + " = ?", new String[]{url});
    }

    public void clearAllHistory() {
        getDb().delete(HistoryTable.TABLE_NAME, null, null);
    }

    public void pruneHistoryItems() {
        // Deletes rows whose last visit is older than 90 days, which is 7,776,000,000 ms. With now
        // at 8,000,000,000 ms, the cutoff is 224,000,000 and every earlier row goes. Each visit
        // refreshes the timestamp, so a page is kept as long as it was visited recently.
        getDb().delete(HistoryTable.TABLE_NAME, HistoryTable.COLUMN_NAME_TIMESTAMP + " < ?",
                new String[]{String.valueOf(now() - HISTORY_MAX_AGE_MS)});
    }

    /**
     * Visited pages whose url or title contains the text, as history suggestions (title = url,
     * description = page title), with the url's category when it has one.
     */
    public List<AutocompleteSuggestion> findAutocompleteSuggestions(String constraint) {
        List<AutocompleteSuggestion> suggestions = new ArrayList<>();
        // Blank input returns an empty list without touching the database.
        if (StringUtils.isBlank(constraint)) {
            return suggestions;
        }
        // The trimmed text is wrapped in % wildcards so LIKE matches it anywhere in the url or
        // title; for example, news becomes %news%. SQLite's LIKE ignores case for ASCII letters.
        String pattern = "%" + constraint.trim() + "%";
        // The LEFT JOIN yields one row per category of a url, or a single row with a NULL category
        // when the url has none. GROUP BY collapses these to one row per url, and MIN keeps the
        // category that sorts first. Results are ordered by visit count, then by most recent
        // visit.
        Cursor cursor = getDb().rawQuery("SELECT h." + HistoryTable.COLUMN_NAME_URL
                        + ", h." + HistoryTable.COLUMN_NAME_TITLE
                        + ", h." + HistoryTable.COLUMN_NAME_TIMESTAMP
                        + ", MIN(c." + UrlCategoriesTable.COLUMN_NAME_CATEGORY + ")"
                        + " FROM " + HistoryTable.TABLE_NAME + " h"
                        + " LEFT JOIN " + UrlCategoriesTable.TABLE_NAME + " c"
                        + " ON h." + HistoryTable.COLUMN_NAME_URL + " = c." + UrlCategoriesTable.COLUMN_NAME_URL
                        + " WHERE h." + HistoryTable.COLUMN_NAME_URL + " LIKE ?"
                        + " OR h." + HistoryTable.COLUMN_NAME_TITLE + " LIKE ?"
                        + " GROUP BY h." + HistoryTable.COLUMN_NAME_URL
                        + " ORDER BY h." + HistoryTable.COLUMN_NAME_VISITS + " DESC, h."
                        + HistoryTable.COLUMN_NAME_TIMESTAMP + " DESC"
                        + " LIMIT ?",
                new String[]{pattern, pattern, String.valueOf(MAX_AUTOCOMPLETE_SUGGESTIONS)});
        try {
            while (cursor.moveToNext()) {
                // A url without a category reads as NULL and is passed on as an empty string.
                String category = cursor.isNull(3) ? "" : cursor.getString(3);
                // The millisecond timestamp is divided by 1000 into whole seconds, so 5,999 ms
                // becomes 5.
                suggestions.add(new AutocompleteSuggestion(cursor.getString(0), cursor.getString(1),
                        AutocompleteSuggestion.SuggestionType.SUGGESTION_TYPE_HISTORY,
                        (int) (cursor.getLong(2) / 1000), category));
            }
        } finally {
            cursor.close();
        }
        return suggestions;
    }

    // Bookmarks

    public void addBookmark(String title, String url) {
        ContentValues values = new ContentValues();
        values.put(BookmarksTable.COLUMN_NAME_URL, url);
        values.put(BookmarksTable.COLUMN_NAME_TIMESTAMP, now());
        values.put(BookmarksTable.COLUMN_NAME_TITLE, title);
        // The url is the primary key, so bookmarking a stored url replaces its row. The row gets
        // the new title and the current time, which moves it to the top of getBookmarkCursor.
        getDb().insertWithOnConflict(BookmarksTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The bookmark with this url, or null if there is none.
     */
    public LinkCollectionItem getBookmarkItem(String url, Context context) {
        // The url is the primary key, so at most one row can match.
        Cursor cursor = getDb().query(BookmarksTable.TABLE_NAME,
                new String[]{BookmarksTable.COLUMN_NAME_URL, BookmarksTable.COLUMN_NAME_TITLE},
                BookmarksTable.COLUMN_NAME_URL + " = ?", new String[]{url}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return LinkCollectionItem.getInstance(cursor.getString(0), cursor.getString(1), context);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public Cursor getBookmarkCursor() {
        // Newest bookmark first, and the caller must close the cursor.
        return getDb().query(BookmarksTable.TABLE_NAME,
                new String[]{BookmarksTable.COLUMN_NAME_URL, BookmarksTable.COLUMN_NAME_TIMESTAMP,
                        BookmarksTable.COLUMN_NAME_TITLE},
                null, null, null, null, BookmarksTable.COLUMN_NAME_TIMESTAMP + " DESC");
    }

    public void deleteBookmark(String url) {
        getDb().delete(BookmarksTable.TABLE_NAME, BookmarksTable.COLUMN_NAME_URL + " = ?", new String[]{url});
    }

    public void editBookmark(String oldUrl, String newUrl, String newTitle) {
        ContentValues values = new ContentValues();
        values.put(BookmarksTable.COLUMN_NAME_URL, newUrl);
        values.put(BookmarksTable.COLUMN_NAME_TITLE, newTitle);
        // Only the url and title change; the original timestamp is kept. Under CONFLICT_REPLACE,
        // if newUrl is already bookmarked, that other row is deleted and the edited row takes its
        // url. An unknown oldUrl changes nothing.
        getDb().updateWithOnConflict(BookmarksTable.TABLE_NAME, values,
                BookmarksTable.COLUMN_NAME_URL + " = ?", new String[]{oldUrl}, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // Favourite sites

    /**
     * The favourite with this website name (removed or not), or null.
     */
    public FavoriteWebsiteItem getFavorite(String name) {
        // website_name is the primary key, so at most one row matches.
        Cursor cursor = getDb().query(FavoritesTable.TABLE_NAME, getFavoriteProjection(),
                FavoritesTable.COLUMN_NAME_WEBSITE_NAME + " = ?", new String[]{name}, null, null, null);
        try {
            return cursor.moveToFirst() ? favoriteFromCursor(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * All favourites, removed ones included, most visited first.
     */
    public List<FavoriteWebsiteItem> getFavorites() {
        List<FavoriteWebsiteItem> favorites = new ArrayList<>();
        // Highest visit count first. Rows with equal counts come back in no fixed order.
        Cursor cursor = getDb().query(FavoritesTable.TABLE_NAME, getFavoriteProjection(),
                null, null, null, null, FavoritesTable.COLUMN_NAME_VISITS + " DESC");
        try {
            while (cursor.moveToNext()) {
                favorites.add(favoriteFromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return favorites;
    }

    /**
     * The column order here must match the positions favoriteFromCursor reads: name, title, url,
     * removed flag.
     */
    private static String[] getFavoriteProjection() {
        return new String[]{FavoritesTable.COLUMN_NAME_WEBSITE_NAME, FavoritesTable.COLUMN_NAME_TITLE,
                FavoritesTable.COLUMN_NAME_URL, FavoritesTable.COLUMN_NAME_REMOVED};
    }

    private static FavoriteWebsiteItem favoriteFromCursor(Cursor cursor) {
        // The removed flag is stored as 1 or 0, and any nonzero value reads as removed.
        return new FavoriteWebsiteItem(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                cursor.getInt(3) != 0);
    }

    public void addToFavorites(FavoriteWebsiteItem item) {
        ContentValues values = new ContentValues();
        values.put(FavoritesTable.COLUMN_NAME_WEBSITE_NAME, item.getName());
        values.put(FavoritesTable.COLUMN_NAME_TITLE, item.getTitle());
        values.put(FavoritesTable.COLUMN_NAME_URL, item.getUrl());
        // A new favourite starts with one visit.
        values.put(FavoritesTable.COLUMN_NAME_VISITS, 1);
        values.put(FavoritesTable.COLUMN_NAME_REMOVED, item.isRemoved() ? 1 : 0);
        // CONFLICT_IGNORE leaves an existing favourite with the same name untouched, including its
        // visits, title, url and removed flag.
        getDb().insertWithOnConflict(FavoritesTable.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateFavorite(FavoriteWebsiteItem item) {
        ContentValues values = new ContentValues();
        values.put(FavoritesTable.COLUMN_NAME_TITLE, item.getTitle());
        values.put(FavoritesTable.COLUMN_NAME_URL, item.getUrl());
        // Only the title and url are rewritten; visits and the removed flag stay as they were. An
        // unknown name updates no row.
        getDb().update(FavoritesTable.TABLE_NAME, values,
                FavoritesTable.COLUMN_NAME_WEBSITE_NAME + " = ?", new String[]{item.getName()});
    }

    public void incrementFavoriteVisits(String name) {
        // The increment runs inside SQL, so no read-modify-write is needed. A name with no row
        // changes nothing and does not create a row.
        getDb().execSQL("UPDATE " + FavoritesTable.TABLE_NAME
                        + " SET " + FavoritesTable.COLUMN_NAME_VISITS + " = " + FavoritesTable.COLUMN_NAME_VISITS + " + 1"
                        + " WHERE " + FavoritesTable.COLUMN_NAME_WEBSITE_NAME + " = ?",
                new Object[]{name});
    }

    /**
     * Marks the favourite removed; it stays stored so visits do not add it back.
     */
    public void removeFromFavorites(String name) {
        ContentValues values = new ContentValues();
        values.put(FavoritesTable.COLUMN_NAME_REMOVED, 1);
        // An unknown name updates no row.
        getDb().update(FavoritesTable.TABLE_NAME, values,
                FavoritesTable.COLUMN_NAME_WEBSITE_NAME + " = ?", new String[]{name});
    }

    // Popular sites (cache of v1/get_popular_sites)

    /**
     * The cached popular sites in server order; each keeps the time it was fetched.
     */
    public List<WebsiteResource> getPopularWebsites(Context context) {
        List<WebsiteResource> websites = new ArrayList<>();
        // Ordering by _id returns the rows in the order replacePopularWebsites inserted them.
        Cursor cursor = getDb().query(PopularWebsitesTable.TABLE_NAME,
                new String[]{PopularWebsitesTable.COLUMN_NAME_WEBSITE_NAME, PopularWebsitesTable.COLUMN_NAME_TITLE,
                        PopularWebsitesTable.COLUMN_NAME_URL, PopularWebsitesTable.COLUMN_NAME_ICON_URL,
                        PopularWebsitesTable.COLUMN_NAME_TIMESTAMP},
                null, null, null, null, PopularWebsitesTable._ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                // The fourth WebsiteResource argument has no column in this table, so it is always
                // rebuilt as null.
                websites.add(new WebsiteResource(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        null, cursor.getString(3), cursor.getLong(4)));
            }
        } finally {
            cursor.close();
        }
        return websites;
    }

    public void replacePopularWebsites(List<WebsiteResource> websites) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            // The clear and the refill share one transaction. If an insert throws, the previous
            // cache survives; an empty list empties the cache.
            db.delete(PopularWebsitesTable.TABLE_NAME, null, null);
            for (WebsiteResource website : websites) {
                ContentValues values = new ContentValues();
                values.put(PopularWebsitesTable.COLUMN_NAME_WEBSITE_NAME, website.getWebsiteName());
                values.put(PopularWebsitesTable.COLUMN_NAME_TITLE, website.getWebsiteTitle());
                values.put(PopularWebsitesTable.COLUMN_NAME_URL, website.getWebsiteUrl());
                values.put(PopularWebsitesTable.COLUMN_NAME_ICON_URL, website.getWebsiteIconUrl());
                values.put(PopularWebsitesTable.COLUMN_NAME_TIMESTAMP, website.getTimestamp());
                db.insert(PopularWebsitesTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // URL categories

    /**
     * Stores each url's categories, replacing what was stored for that url.
     */
    public void insertCategoryRelations(HashMap<String, ArrayList<String>> urlCategories) {
        // A null map is ignored and nothing is written.
        if (urlCategories == null) {
            return;
        }
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (Map.Entry<String, ArrayList<String>> entry : urlCategories.entrySet()) {
                // Each url's old categories are deleted first, so the stored set becomes exactly
                // the new list. All urls are handled in one transaction.
                db.delete(UrlCategoriesTable.TABLE_NAME, UrlCategoriesTable.COLUMN_NAME_URL + " = ?",
                        new String[]{entry.getKey()});
                // A null list leaves the url with no categories at all, because its old rows were
                // already deleted.
                if (entry.getValue() == null) {
                    continue;
                }
                for (String category : entry.getValue()) {
                    ContentValues values = new ContentValues();
                    values.put(UrlCategoriesTable.COLUMN_NAME_URL, entry.getKey());
                    values.put(UrlCategoriesTable.COLUMN_NAME_CATEGORY, category);
                    // The table's UNIQUE (url, category) ON CONFLICT IGNORE rule drops duplicates
                    // within one list. For example, ["x", "x", "y"] for url a stores only (a, x)
                    // and (a, y).
                    db.insert(UrlCategoriesTable.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
