/*
 * Caches the latest list of deals of the day in SQLite and replaces the whole list each time a new
 * one is recorded. recordDealsOfTheDay clears the table and inserts the list inside one
 * transaction. getDealsOfTheDay returns the deals in insertion order, and
 * getLatestDealOfTheDayTimestamp reads the highest stored timestamp. A single process-wide
 * instance wraps the nested Helper, which defines the table and its one migration.
 */
package co.miravio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import co.miravio.models.DealOfTheDay;

import java.util.ArrayList;
import java.util.List;

/**
 * The deals of the day last received from the server (v1/get_deals_of_the_day), in server order.
 * Deal timestamps are in seconds.
 */
public class DealsDatabase {

    private static DealsDatabase instance;

    private final Helper helper;

    /**
     * Created lazily and synchronized, on the application context, so every caller shares one
     * helper and no activity is retained.
     */
    public static synchronized DealsDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DealsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private DealsDatabase(Context context) {
        helper = new Helper(context);
    }

    /**
     * Replaces the stored deals with these.
     */
    public void recordDealsOfTheDay(ArrayList<DealOfTheDay> deals) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete runs in the same transaction as the inserts, so a failure part-way leaves
            // the previous deals intact. An empty list leaves the table empty.
            db.delete(Helper.TABLE_NAME, null, null);
            for (DealOfTheDay deal : deals) {
                ContentValues values = new ContentValues();
                values.put(Helper.COLUMN_NAME_TITLE, deal.getTitle());
                values.put(Helper.COLUMN_NAME_DESCRIPTION, deal.getDescription());
                values.put(Helper.COLUMN_NAME_DEAL_URL, deal.getDealUrl());
                values.put(Helper.COLUMN_NAME_IMAGE_URL, deal.getImageUrl());
                // The flag is stored as 1 or 0; getDealsOfTheDay reads any nonzero value as
                // available.
                values.put(Helper.COLUMN_NAME_AVAILABLE, deal.isAvailable() ? 1 : 0);
                values.put(Helper.COLUMN_NAME_TIMESTAMP, deal.getTimestamp());
                db.insert(Helper.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<DealOfTheDay> getDealsOfTheDay() {
        List<DealOfTheDay> deals = new ArrayList<>();
        // Ordering by _id returns the deals in the order recordDealsOfTheDay inserted them,
        // because each insert in a batch gets a higher _id than the one before.
        Cursor cursor = helper.getReadableDatabase().query(Helper.TABLE_NAME,
                new String[]{Helper.COLUMN_NAME_TITLE, Helper.COLUMN_NAME_DESCRIPTION, Helper.COLUMN_NAME_DEAL_URL,
                        Helper.COLUMN_NAME_IMAGE_URL, Helper.COLUMN_NAME_AVAILABLE, Helper.COLUMN_NAME_TIMESTAMP},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                // Values are read by position, in projection order: title, description, deal url,
                // image url, available flag, timestamp.
                deals.add(new DealOfTheDay(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4) != 0, cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return deals;
    }

    /**
     * The newest stored deal's timestamp in seconds, 0 when none is stored.
     */
    public long getLatestDealOfTheDayTimestamp() {
        // MAX over an empty table still returns one row holding NULL, and the isNull check turns
        // that into 0.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT MAX(" + Helper.COLUMN_NAME_TIMESTAMP + ") FROM " + Helper.TABLE_NAME, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
        }
    }

    static class Helper extends BaseDatabaseHelper {
        static final String DATABASE_NAME = "DealsDatabase";
        static final int DATABASE_VERSION = 1;

        static final String TABLE_NAME = "deals_of_the_day";
        static final String COLUMN_NAME_TITLE = "title";
        static final String COLUMN_NAME_DESCRIPTION = "description";
        static final String COLUMN_NAME_DEAL_URL = "deal_url";
        static final String COLUMN_NAME_IMAGE_URL = "image_url";
        static final String COLUMN_NAME_AVAILABLE = "available";
        static final String COLUMN_NAME_TIMESTAMP = "timestamp";

        private static final SparseArray<Migration> migrations = new SparseArray<>();

        static {
            // Version 1 creates the single table, and its rollback drops it again.
            migrations.put(1, new Migration() {
                @Override
                public void apply(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                            + "_id INTEGER PRIMARY KEY, "
                            + COLUMN_NAME_TITLE + " TEXT, "
                            + COLUMN_NAME_DESCRIPTION + " TEXT, "
                            + COLUMN_NAME_DEAL_URL + " TEXT, "
                            + COLUMN_NAME_IMAGE_URL + " TEXT, "
                            + COLUMN_NAME_AVAILABLE + " INTEGER, "
                            + COLUMN_NAME_TIMESTAMP + " INTEGER"
                            + ")");
                }

                @Override
                public void rollback(SQLiteDatabase db) {
                    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                }
            });
        }

        Helper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        protected int getDatabaseVersion() {
            return DATABASE_VERSION;
        }

        @Override
        protected Migration getMigration(int version) {
            // Returns null for versions with no registered migration.
            return migrations.get(version, null);
        }
    }
}
