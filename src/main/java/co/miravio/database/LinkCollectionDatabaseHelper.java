/*
 * Defines the SQLite schema behind LinkCollectionDatabase and supplies it to BaseDatabaseHelper as
 * numbered migrations. Migration 1 creates all five tables at once, and its rollback drops them
 * again. The nested table classes hold only table and column names, which both this class and
 * LinkCollectionDatabase use to build their SQL, so both sides always use the same names.
 */
package co.miravio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

/**
 * Schema of the link collection: history, bookmarks, favourite sites, the cached popular sites and
 * the categories of URLs.
 */
public class LinkCollectionDatabaseHelper extends BaseDatabaseHelper {

    public static final String DATABASE_NAME = "LinkCollectionDatabase";
    public static final int DATABASE_VERSION = 1;

    /**
     * Migrations keyed by schema version; getMigration looks versions up here.
     */
    private static final SparseArray<Migration> migrations = new SparseArray<>();

    static {
        migrations.put(1, new Migration() {
            // Version 1 builds the whole schema in one step. In history the url is the primary
            // key, which lets visitHistoryItem rely on at most one row per url, and visits
            // defaults to 1.
            @Override
            public void apply(SQLiteDatabase db) {
                // The url is the first column of history and bookmarks and the title the third:
                // the link list reads cursor columns 0 and 2.
                db.execSQL("CREATE TABLE " + HistoryTable.TABLE_NAME + " ("
                        + HistoryTable.COLUMN_NAME_URL + " TEXT PRIMARY KEY, "
                        + HistoryTable.COLUMN_NAME_VISITS + " INTEGER DEFAULT 1, "
                        + HistoryTable.COLUMN_NAME_TITLE + " TEXT, "
                        + HistoryTable.COLUMN_NAME_TIMESTAMP + " INTEGER"
                        + ")");
                // Bookmarks are also keyed by url. This is what lets addBookmark and editBookmark
                // settle duplicate urls by replacing a row.
                db.execSQL("CREATE TABLE " + BookmarksTable.TABLE_NAME + " ("
                        + BookmarksTable.COLUMN_NAME_URL + " TEXT PRIMARY KEY, "
                        + BookmarksTable.COLUMN_NAME_TIMESTAMP + " INTEGER, "
                        + BookmarksTable.COLUMN_NAME_TITLE + " TEXT"
                        + ")");
                // Favourites are keyed by website name. A row starts with 1 visit and not removed
                // unless the insert supplies other values.
                db.execSQL("CREATE TABLE " + FavoritesTable.TABLE_NAME + " ("
                        + FavoritesTable.COLUMN_NAME_WEBSITE_NAME + " TEXT PRIMARY KEY, "
                        + FavoritesTable.COLUMN_NAME_TITLE + " TEXT, "
                        + FavoritesTable.COLUMN_NAME_URL + " TEXT, "
                        + FavoritesTable.COLUMN_NAME_VISITS + " INTEGER DEFAULT 1, "
                        + FavoritesTable.COLUMN_NAME_REMOVED + " INTEGER DEFAULT 0"
                        + ")");
                // _ID comes from BaseColumns. As an INTEGER PRIMARY KEY it rises with each insert,
                // so ordering by it gives back insertion order.
                db.execSQL("CREATE TABLE " + PopularWebsitesTable.TABLE_NAME + " ("
                        + PopularWebsitesTable._ID + " INTEGER PRIMARY KEY, "
                        + PopularWebsitesTable.COLUMN_NAME_WEBSITE_NAME + " TEXT, "
                        + PopularWebsitesTable.COLUMN_NAME_TITLE + " TEXT, "
                        + PopularWebsitesTable.COLUMN_NAME_URL + " TEXT, "
                        + PopularWebsitesTable.COLUMN_NAME_ICON_URL + " TEXT, "
                        + PopularWebsitesTable.COLUMN_NAME_TIMESTAMP + " INTEGER"
                        + ")");
                // There is no primary key here, because one url may have many categories. The
                // UNIQUE pair with ON CONFLICT IGNORE makes a repeated (url, category) insert a
                // silent no-op rather than an error.
                db.execSQL("CREATE TABLE " + UrlCategoriesTable.TABLE_NAME + " ("
                        + UrlCategoriesTable.COLUMN_NAME_URL + " TEXT, "
                        + UrlCategoriesTable.COLUMN_NAME_CATEGORY + " TEXT, "
                        + "UNIQUE (" + UrlCategoriesTable.COLUMN_NAME_URL + ", "
                        + UrlCategoriesTable.COLUMN_NAME_CATEGORY + ") ON CONFLICT IGNORE"
                        + ")");
            }

            // Drops the tables in reverse of their creation order. IF EXISTS lets the rollback run
            // even when only some of the tables were created.
            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + UrlCategoriesTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + PopularWebsitesTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + FavoritesTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + BookmarksTable.TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + HistoryTable.TABLE_NAME);
            }
        });
    }

    /**
     * Holds names only and, being abstract, is never instantiated; every table class below follows
     * the same pattern.
     */
    public static abstract class HistoryTable {
        public static final String TABLE_NAME = "history";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_VISITS = "visits";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    public static abstract class BookmarksTable {
        public static final String TABLE_NAME = "bookmarks";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static final String COLUMN_NAME_TITLE = "title";
    }

    public static abstract class FavoritesTable {
        public static final String TABLE_NAME = "favorites";
        public static final String COLUMN_NAME_WEBSITE_NAME = "website_name";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_VISITS = "visits";
        public static final String COLUMN_NAME_REMOVED = "removed";
    }

    /**
     * Implements BaseColumns only to inherit the _ID column name that keys this table.
     */
    public static abstract class PopularWebsitesTable implements BaseColumns {
        public static final String TABLE_NAME = "popular_websites";
        public static final String COLUMN_NAME_WEBSITE_NAME = "website_name";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_ICON_URL = "icon_url";
        public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    }

    public static abstract class UrlCategoriesTable {
        public static final String TABLE_NAME = "url_categories";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_CATEGORY = "category";
    }

    public LinkCollectionDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    @Override
    protected Migration getMigration(int version) {
        // Returns null for any version not registered above.
        return migrations.get(version, null);
    }
}
