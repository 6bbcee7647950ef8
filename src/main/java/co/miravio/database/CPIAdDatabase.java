/*
 * Stores app-install ad records in one SQLite table and reads them back in insertion order,
 * through a single app-wide instance. recordCPIAdRecords appends a batch inside a transaction and
 * clearCPIAdDatabase deletes every row, so the table holds only the latest list when callers clear
 * it first. The two list fields, categories and placements, are turned into JSON array text on
 * write and parsed back on read. The nested Helper defines the table through a single version-1
 * migration that BaseDatabaseHelper runs.
 */
package co.miravio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import co.miravio.models.ads.CPIAd;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-install (CPI) ads of the last list received from the server, in server order. List
 * fields are stored as JSON arrays.
 */
public class CPIAdDatabase {

    /**
     * Created lazily under the class lock in getInstance and then kept for the life of the
     * process.
     */
    private static CPIAdDatabase instance;

    private final Helper helper;

    public static synchronized CPIAdDatabase getInstance(Context context) {
        if (instance == null) {
            // Uses the application context so the instance never keeps an activity alive.
            instance = new CPIAdDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private CPIAdDatabase(Context context) {
        helper = new Helper(context);
    }

    public void clearCPIAdDatabase() {
        // A null where clause deletes every row; the table itself stays.
        helper.getWritableDatabase().delete(Helper.TABLE_NAME, null, null);
    }

    public void recordCPIAdRecords(List<CPIAd> ads) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction makes the batch all or nothing and avoids a commit for each row.
        db.beginTransaction();
        try {
            for (CPIAd ad : ads) {
                ContentValues values = new ContentValues();
                values.put(Helper.COLUMN_NAME_NAME, ad.getName());
                values.put(Helper.COLUMN_NAME_PLAYSTORE_LINK, ad.getPlaystoreLink());
                values.put(Helper.COLUMN_NAME_PACKAGE_ID, ad.getPackageID());
                values.put(Helper.COLUMN_NAME_ICON_URL, ad.getIconURL());
                values.put(Helper.COLUMN_NAME_COST, ad.getCost());
                values.put(Helper.COLUMN_NAME_RATING, ad.getRating());
                values.put(Helper.COLUMN_NAME_CATEGORIES, toJson(ad.getCategories()));
                values.put(Helper.COLUMN_NAME_DESCRIPTION, ad.getDescription());
                values.put(Helper.COLUMN_NAME_TRACKING_LINK, ad.getTrackingLink());
                values.put(Helper.COLUMN_NAME_HERO_URL, ad.getHeroURL());
                values.put(Helper.COLUMN_NAME_BACKGROUND_URL, ad.getBackgroundURL());
                values.put(Helper.COLUMN_NAME_PLACEMENTS, toJson(ad.getPlacements()));
                // Each row gets the next _id, and that sets the read order. A failed insert
                // returns -1 without throwing, and the loop goes on.
                db.insert(Helper.TABLE_NAME, null, values);
            }
            // Without this call, endTransaction rolls the batch back, as it also does when any
            // step above throws.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<CPIAd> getCPIAdRecords() {
        List<CPIAd> ads = new ArrayList<>();
        // Rows are ordered by _id, so ads come back in insertion order. The cursor indexes used
        // below follow this column order, so the two must change together.
        Cursor cursor = helper.getReadableDatabase().query(Helper.TABLE_NAME,
                new String[]{Helper.COLUMN_NAME_NAME, Helper.COLUMN_NAME_PLAYSTORE_LINK, Helper.COLUMN_NAME_PACKAGE_ID,
                        Helper.COLUMN_NAME_ICON_URL, Helper.COLUMN_NAME_COST, Helper.COLUMN_NAME_RATING,
                        Helper.COLUMN_NAME_CATEGORIES, Helper.COLUMN_NAME_DESCRIPTION, Helper.COLUMN_NAME_TRACKING_LINK,
                        Helper.COLUMN_NAME_HERO_URL, Helper.COLUMN_NAME_BACKGROUND_URL, Helper.COLUMN_NAME_PLACEMENTS},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                // Categories and placements, at indexes 6 and 11, are parsed from JSON; the rest
                // are read as text.
                ads.add(new CPIAd(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), fromJson(cursor.getString(6)),
                        cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10),
                        fromJson(cursor.getString(11))));
            }
        } finally {
            // Closed even if building an ad throws.
            cursor.close();
        }
        return ads;
    }

    private static String toJson(List<String> list) {
        // A null list is stored as SQL NULL rather than "[]". fromJson reads both back as an empty
        // list, so null does not survive a round trip.
        return list == null ? null : new JSONArray(list).toString();
    }

    private static List<String> fromJson(String json) {
        List<String> list = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                // an unreadable list reads as empty
            }
        }
        return list;
    }

    /**
     * Holds the schema names and supplies the migration table to BaseDatabaseHelper.
     */
    static class Helper extends BaseDatabaseHelper {
        static final String DATABASE_NAME = "CPIAdDatabase";
        static final int DATABASE_VERSION = 1;

        static final String TABLE_NAME = "cpi_ads";
        static final String COLUMN_NAME_NAME = "name";
        static final String COLUMN_NAME_PLAYSTORE_LINK = "playstore_link";
        static final String COLUMN_NAME_PACKAGE_ID = "package_id";
        static final String COLUMN_NAME_ICON_URL = "icon_url";
        static final String COLUMN_NAME_COST = "cost";
        static final String COLUMN_NAME_RATING = "rating";
        static final String COLUMN_NAME_CATEGORIES = "categories";
        static final String COLUMN_NAME_DESCRIPTION = "description";
        static final String COLUMN_NAME_TRACKING_LINK = "tracking_link";
        static final String COLUMN_NAME_HERO_URL = "hero_url";
        static final String COLUMN_NAME_BACKGROUND_URL = "background_url";
        static final String COLUMN_NAME_PLACEMENTS = "placements";

        /**
         * Keyed by version; getMigration looks steps up here.
         */
        private static final SparseArray<Migration> migrations = new SparseArray<>();

        static {
            // Version 1 creates the table. A later version needs a new entry here and a higher
            // DATABASE_VERSION, or BaseDatabaseHelper throws for the missing step.
            migrations.put(1, new Migration() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // _id INTEGER PRIMARY KEY is an alias of SQLite's rowid, assigned on insert;
                    // every other column is text, including cost and rating.
                    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                            + "_id INTEGER PRIMARY KEY, "
                            + COLUMN_NAME_NAME + " TEXT, "
                            + COLUMN_NAME_PLAYSTORE_LINK + " TEXT, "
                            + COLUMN_NAME_PACKAGE_ID + " TEXT, "
                            + COLUMN_NAME_ICON_URL + " TEXT, "
                            + COLUMN_NAME_COST + " TEXT, "
                            + COLUMN_NAME_RATING + " TEXT, "
                            + COLUMN_NAME_CATEGORIES + " TEXT, "
                            + COLUMN_NAME_DESCRIPTION + " TEXT, "
                            + COLUMN_NAME_TRACKING_LINK + " TEXT, "
                            + COLUMN_NAME_HERO_URL + " TEXT, "
                            + COLUMN_NAME_BACKGROUND_URL + " TEXT, "
                            + COLUMN_NAME_PLACEMENTS + " TEXT"
                            + ")");
                }

                @Override
                public void rollback(SQLiteDatabase db) {
                    // Drops the table along with its rows; IF EXISTS keeps a rollback from failing
                    // when the table is already gone.
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                }
            });
        }

        Helper(Context context) {
            // A null factory gives SQLite's default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        protected int getDatabaseVersion() {
            return DATABASE_VERSION;
        }

        @Override
        protected Migration getMigration(int version) {
            // Returns null for any version without an entry, which BaseDatabaseHelper turns into a
            // MissingMigrationException.
            return migrations.get(version, null);
        }
    }
}
