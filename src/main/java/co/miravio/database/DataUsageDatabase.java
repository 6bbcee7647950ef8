/*
 * Keeps browser data usage records in a private SQLite table until they are deleted by timestamp.
 * Records arrive through either recordDataUsageRecord overload, and the older kind is mapped onto
 * the cellular/Wi-Fi split. getDataUsageRecords reads them back in timestamp order, and
 * deleteRowsForTimestamps removes the ones listed. All access goes through one process-wide
 * instance, whose nested Helper defines the table and returns its single migration from
 * getMigration.
 */
package co.miravio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import co.miravio.models.datausage.BrowserDataUsageRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Data usage recorded by the browser and not yet acknowledged by the server, one row per record
 * (its timestamp identifies it to the server).
 */
public class DataUsageDatabase {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static DataUsageDatabase instance;

    private final Helper helper;

    /**
     * Synchronized so that two threads calling at once cannot build two instances. It keeps the
     * application context, not the caller's, so an activity passed in is not held.
     */
    public static synchronized DataUsageDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DataUsageDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private DataUsageDatabase(Context context) {
        helper = new Helper(context);
    }

    /**
     * Adds one row per call. Nothing checks the timestamp, so recording the same record twice
     * stores it twice.
     */
    public void recordDataUsageRecord(BrowserDataUsageRecord record) {
        ContentValues values = new ContentValues();
        values.put(Helper.COLUMN_NAME_TIMESTAMP, record.getTimestamp());
        values.put(Helper.COLUMN_NAME_CELLULAR_BYTES_SENT, record.getCellularBytesSent());
        values.put(Helper.COLUMN_NAME_CELLULAR_BYTES_RECEIVED, record.getCellularBytesReceived());
        values.put(Helper.COLUMN_NAME_WIFI_BYTES_SENT, record.getWifiBytesSent());
        values.put(Helper.COLUMN_NAME_WIFI_BYTES_RECEIVED, record.getWifiBytesReceived());
        helper.getWritableDatabase().insert(Helper.TABLE_NAME, null, values);
    }

    /**
     * A record of the older, unsplit kind (DataManager counts mobile data only): stored as cellular
     * traffic.
     */
    public void recordDataUsageRecord(com.pelsatro.client.models.datausage.BrowserDataUsageRecord record) {
        // Sent and received bytes become the cellular pair, and both Wi-Fi counts are 0. For
        // example, 100 sent and 200 received are stored as cellular 100/200 and Wi-Fi 0/0, under
        // the same timestamp.
        recordDataUsageRecord(new BrowserDataUsageRecord(record.getBytesSent(), record.getBytesReceived(),
                0, 0, record.getTimestamp()));
    }

    /**
     * All stored records, oldest first.
     */
    public List<BrowserDataUsageRecord> getDataUsageRecords() {
        List<BrowserDataUsageRecord> records = new ArrayList<>();
        // The constructor reads columns 0 to 4 by position, so the projection order must match its
        // arguments, with the timestamp last. Reordering one means reordering the other.
        Cursor cursor = helper.getReadableDatabase().query(Helper.TABLE_NAME,
                new String[]{Helper.COLUMN_NAME_CELLULAR_BYTES_SENT, Helper.COLUMN_NAME_CELLULAR_BYTES_RECEIVED,
                        Helper.COLUMN_NAME_WIFI_BYTES_SENT, Helper.COLUMN_NAME_WIFI_BYTES_RECEIVED,
                        Helper.COLUMN_NAME_TIMESTAMP},
                null, null, null, null, Helper.COLUMN_NAME_TIMESTAMP + " ASC");
        try {
            while (cursor.moveToNext()) {
                records.add(new BrowserDataUsageRecord(cursor.getLong(0), cursor.getLong(1),
                        cursor.getLong(2), cursor.getLong(3), cursor.getLong(4)));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return records;
    }

    /**
     * Removes the records the server acknowledged.
     */
    public void deleteRowsForTimestamps(List<Long> timestamps) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // The whole list is deleted in one transaction. Either every listed timestamp is removed
        // or, if a delete throws, none is.
        db.beginTransaction();
        try {
            for (Long timestamp : timestamps) {
                // Matches every row that carries this timestamp, so all rows recorded under one
                // timestamp go together. A timestamp with no row deletes nothing, and an empty
                // list commits an empty transaction.
                db.delete(Helper.TABLE_NAME, Helper.COLUMN_NAME_TIMESTAMP + " = ?",
                        new String[]{String.valueOf(timestamp)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static class Helper extends BaseDatabaseHelper {
        static final String DATABASE_NAME = "DataUsageDatabase";
        static final int DATABASE_VERSION = 1;

        static final String TABLE_NAME = "data_usage";
        /**
         * Column names come from the record's own key constants, so a stored column and the
         * matching record key always share a name.
         */
        static final String COLUMN_NAME_TIMESTAMP = BrowserDataUsageRecord.TIMESTAMP;
        static final String COLUMN_NAME_CELLULAR_BYTES_SENT = BrowserDataUsageRecord.CELLULAR_BYTES_SENT;
        static final String COLUMN_NAME_CELLULAR_BYTES_RECEIVED = BrowserDataUsageRecord.CELLULAR_BYTES_RECEIVED;
        static final String COLUMN_NAME_WIFI_BYTES_SENT = BrowserDataUsageRecord.WIFI_BYTES_SENT;
        static final String COLUMN_NAME_WIFI_BYTES_RECEIVED = BrowserDataUsageRecord.WIFI_BYTES_RECEIVED;

        private static final SparseArray<Migration> migrations = new SparseArray<>();

        static {
            migrations.put(1, new Migration() {
                @Override
                public void apply(SQLiteDatabase db) {
                    // _id is an INTEGER PRIMARY KEY, so SQLite assigns it to each row. No query in
                    // this class reads or filters on it.
                    db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                            + "_id INTEGER PRIMARY KEY, "
                            + COLUMN_NAME_TIMESTAMP + " INTEGER, "
                            + COLUMN_NAME_CELLULAR_BYTES_SENT + " INTEGER, "
                            + COLUMN_NAME_CELLULAR_BYTES_RECEIVED + " INTEGER, "
                            + COLUMN_NAME_WIFI_BYTES_SENT + " INTEGER, "
                            + COLUMN_NAME_WIFI_BYTES_RECEIVED + " INTEGER"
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
            // Returns null for any version without a registered migration; only version 1 has one.
            return migrations.get(version, null);
        }
    }
}
