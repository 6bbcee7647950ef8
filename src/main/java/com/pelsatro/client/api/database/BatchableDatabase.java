package com.pelsatro.client.api.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.pelsatro.client.api.batchable.CountRequest;
import com.pelsatro.client.api.batchable.ExperimentRequest;
import com.pelsatro.client.models.Batchable;
import com.ralvonix.lockscreen.sdk.utils.Strings;

import java.util.List;

/**
 * Process-wide SQLite queue of batchable counter and experiment events waiting to be sent.
 */
public class BatchableDatabase {
    private final static String TAG = BatchableDatabase.class.getSimpleName();

    private static BatchableDatabase batchableDatabaseInstance;
    private Context context;
    private BatchableDatabaseHelper dataHelper;

    /**
     * With 10 retries at 50 ms each, opening waits roughly half a second at most before giving up.
     */
    private static final long DATABASE_LOCK_SLEEP = 50; // Milliseconds
    private static final int DATABASE_LOCK_RETRIES = 10;

    public static BatchableDatabase getInstance(Context context) {
        // Holds only the application context, so the singleton does not keep an activity alive.
        Context applicationContext = context.getApplicationContext();

        // Lazy creation without synchronization.
        if (batchableDatabaseInstance == null) {
            batchableDatabaseInstance = new BatchableDatabase(applicationContext);
        }
        return batchableDatabaseInstance;
    }

    private BatchableDatabase(Context context) {
        this.context = context;
        dataHelper = new BatchableDatabaseHelper(context);
    }

    // Database Constants
    // Update the DATABASE_VERSION and make changes to BatchableDatabaseHelper.onUpgrade in order to update the database, don't drop the
    // data if we don't have to.
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "BatchableDatabase";

    // Retrieves pending counters first, then fills the rest of the limit with experiments
    public Batchable[] getPendingBatchables(int limit) {
        // First get the pending counters
        Batchable[] pendingCounters = getPendingCounters(limit);
        // If we have a full batch this will end up getting an empty list
        Batchable[] pendingExperiments = getPendingExperiments(limit - pendingCounters.length);

        // Combine the two arrays
        Batchable[] batchables = new Batchable[pendingCounters.length + pendingExperiments.length];
        System.arraycopy(pendingCounters, 0, batchables, 0, pendingCounters.length);
        System.arraycopy(pendingExperiments, 0, batchables, pendingCounters.length, pendingExperiments.length);
        return batchables;
    }

    /**
     * Counts rows in both tables; this returns a count and does not remove any rows.
     */
    public int getPendingBatchables() {
        return numPendingCounters() + numPendingExperiments();
    }

    public int numPendingExperiments() {
        int count = 0;

        SQLiteDatabase db = retryGetWritableDatabase();
        if(db != null) {
            // A missing database reads as zero pending.
            Cursor experimentCursor = db.rawQuery("SELECT COUNT (1) FROM " + ExperimentTable.TABLE_NAME, null);
            experimentCursor.moveToFirst();

            if (!experimentCursor.isAfterLast()) {
                count = experimentCursor.getInt(0);
            }

            experimentCursor.close();
        }

        return count;
    }

    public int numPendingCounters() {
        int count = 0;
        SQLiteDatabase db = retryGetWritableDatabase();
        if(db != null) {
            Cursor counterCursor = db.rawQuery("SELECT COUNT (1) FROM " + CounterTable.TABLE_NAME, null);
            counterCursor.moveToFirst();

            if (!counterCursor.isAfterLast()) {
                count = counterCursor.getInt(0);
            }

            counterCursor.close();
        }

        return count;
    }

    /**
     * Returns null if every retry fails; callers treat null as "nothing to read or write".
     */
    private synchronized SQLiteDatabase retryGetWritableDatabase() {
        SQLiteDatabase db = null;

        int databaseLockRetries = DATABASE_LOCK_RETRIES;
        while(db == null) {
            try {
                db = dataHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            if(db == null) {
                // Wait a little before trying to open the database again
                try {
                    Thread.sleep(DATABASE_LOCK_SLEEP);
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage(), e);
                }

                // Keep from waiting here forever
                if(databaseLockRetries-- <= 0) break;
            }
        }

        return db;
    }

    public Batchable[] getPendingExperiments(int limit) {
        SQLiteDatabase db = retryGetWritableDatabase();
        if(db == null) return new Batchable[0];

        // When we return the query we only return these columns
        String[] projection = {
                ExperimentTable._ID,
                ExperimentTable.COLUMN_NAME_EXPERIMENT_NAME,
                ExperimentTable.COLUMN_NAME_EXPECTED_VARIANT,
        };

        // Database Lock - So No one mucks with the database while we retrieve what to send
        try {
            // The transaction makes the read and the delete below a single unit, so rows inserted
            // in between aren't lost or sent twice.
            db.beginTransaction();
        } catch (SQLiteDatabaseLockedException e) {
            Log.e(TAG, e.getMessage(), e);
            return new Batchable[0];
        }
        Cursor experimentCursor = db.query(
                ExperimentTable.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                ExperimentTable._ID + " ASC", // Order by oldest record
                String.valueOf(limit)     // The limit on how many of the oldests records
        );

        // If the table is empty, the transaction is ended without being marked successful, so
        // nothing is committed.
        if(!(experimentCursor.moveToFirst() && experimentCursor.getCount() != 0)) {
            // No experiments
            experimentCursor.close();
            db.endTransaction();
            return new Batchable[0];
        }

        // Iterate over the cursor and create the ExperimentRequests
        Batchable[] experimentRequests = new Batchable[experimentCursor.getCount()];
        // The highest _ID read; with ascending order and a limit, deleting _ID <= maxId removes
        // exactly the rows returned. For example, rows 3, 4 and 7 give maxId 7.
        int maxId = 0;
        while (!experimentCursor.isAfterLast()) {
            ExperimentRequest experiment = new ExperimentRequest(
                    experimentCursor.getString(experimentCursor.getColumnIndex(ExperimentTable.COLUMN_NAME_EXPERIMENT_NAME)),
                    experimentCursor.getInt(experimentCursor.getColumnIndex(ExperimentTable.COLUMN_NAME_EXPECTED_VARIANT))
            );

            experimentRequests[experimentCursor.getPosition()] = experiment;
            maxId = Math.max(maxId, experimentCursor.getInt(experimentCursor.getColumnIndex(ExperimentTable._ID)));

            experimentCursor.moveToNext();
        }
        experimentCursor.close();

        // Remove the experiments we've retrieved
        db.delete(
                ExperimentTable.TABLE_NAME,
                ExperimentTable._ID + " <= ?",
                new String[] {String.valueOf(maxId)}
        );
        db.setTransactionSuccessful();
        db.endTransaction();

        return experimentRequests;
    }

    public Batchable[] getPendingCounters(int limit) {
        SQLiteDatabase db = retryGetWritableDatabase();
        if(db == null) return new Batchable[0];

        // When we return the query we only return these columns
        String[] projection = {
                CounterTable._ID,
                CounterTable.COLUMN_NAME_KEY1,
                CounterTable.COLUMN_NAME_KEY2,
                CounterTable.COLUMN_NAME_KEY3,
                CounterTable.COLUMN_NAME_KEY4,
                CounterTable.COLUMN_NAME_KEY5,
                CounterTable.COLUMN_NAME_KEY6,
                CounterTable.COLUMN_NAME_COUNTRY
        };

        // Database Lock - So No one mucks with the database while we retrieve what to send
        try {
            db.beginTransaction();
        } catch (SQLiteDatabaseLockedException e) {
            Log.e(TAG, e.getMessage(), e);
            return new Batchable[0];
        }
        Cursor counterCursor = db.query(
                CounterTable.TABLE_NAME,  // The table to query
                projection,            // The columns to return
                null,                  // The columns for the WHERE clause
                null,                  // The values for the WHERE clause
                null,                  // don't group the rows
                null,                  // don't filter by row groups
                CounterTable._ID + " ASC", // Order by oldest record
                String.valueOf(limit)              // The limit on how many of the oldests records
        );
        if(!(counterCursor.moveToFirst() && counterCursor.getCount() != 0)) {
            // No Counters
            counterCursor.close();
            db.endTransaction();
            return new Batchable[0];
        }

        // Iterate over the cursor and create the CountRequests
        Batchable[] countRequests = new Batchable[counterCursor.getCount()];
        // As with experiments, deleting _ID <= maxId removes only the rows read here.
        int maxId = 0;
        while (!counterCursor.isAfterLast()) {
            CountRequest countRequest = new CountRequest(
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY1)),
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY2)),
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY3)),
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY4)),
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY5)),
                    counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_KEY6))
            );

            // May be null or empty
            String onDeviceCounterCountry = counterCursor.getString(counterCursor.getColumnIndex(CounterTable.COLUMN_NAME_COUNTRY));

            if(!Strings.isBlank(onDeviceCounterCountry)) {
                // We have an on device counter country, pass it along with the counter
                countRequest.addCountry(onDeviceCounterCountry);
            }

            countRequests[counterCursor.getPosition()] = countRequest;
            maxId = Math.max(maxId, counterCursor.getInt(counterCursor.getColumnIndex(CounterTable._ID)));

            counterCursor.moveToNext();
        }
        counterCursor.close();

        // Remove the counters we've retrieved
        db.delete(
                CounterTable.TABLE_NAME,
                CounterTable._ID + " <= ?",
                new String[] {String.valueOf(maxId)}
        );
        db.setTransactionSuccessful();
        db.endTransaction();

        return countRequests;
    }

    public void recordBatch(List<Batchable> batchables) {
        for(Batchable batchable : batchables) {
            recordBatch(batchable);
        }
    }

    public void recordBatch(Batchable[] batchables) {
        for(Batchable batchable : batchables) {
            recordBatch(batchable);
        }
    }

    public void recordBatch(Batchable batchable) {
        // Other batch types are ignored without an error.
        switch (batchable.batchType()) {
            case "experiment":
                recordExperiment(batchable);
                break;
            case "counter":
                recordCounter(batchable);
                break;
        }
    }

    public void recordExperiment(Batchable experimentRequest) {
        SQLiteDatabase db = retryGetWritableDatabase();
        if(db == null) return;

        // Gets the column values
        ContentValues values = experimentRequest.getContentValues();

        // Inserts the new row
        db.insert(ExperimentTable.TABLE_NAME, null, values);
    }

    public void recordCounter(Batchable countRequest) {
        SQLiteDatabase db = retryGetWritableDatabase();
        if(db == null) return;

        // Gets the column values
        ContentValues values = countRequest.getContentValues();

        // Inserts the new row
        db.insert(CounterTable.TABLE_NAME, null, values);
    }

    /* Inner class that defines the table contents */
    public static abstract class CounterTable implements BaseColumns {
        public static final String TABLE_NAME = "counter";
        public static final String COLUMN_NAME_KEY1 = "key1";
        public static final String COLUMN_NAME_KEY2 = "key2";
        public static final String COLUMN_NAME_KEY3 = "key3";
        public static final String COLUMN_NAME_KEY4 = "key4";
        public static final String COLUMN_NAME_KEY5 = "key5";
        public static final String COLUMN_NAME_KEY6 = "key6";
        public static final String COLUMN_NAME_COUNTRY = "country";

        private static final String TEXT_TYPE = " TEXT";
        private static final String COMMA_SEP = ",";
        /**
         * Column names must stay equal to the "keyN" and "country" keys CountRequest writes in
         * getContentValues.
         */
        private static final String CREATE_TABLE =
                "CREATE TABLE " + CounterTable.TABLE_NAME + " (" +
                        CounterTable._ID + " INTEGER PRIMARY KEY," +
                        CounterTable.COLUMN_NAME_KEY1 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_KEY2 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_KEY3 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_KEY4 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_KEY5 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_KEY6 + TEXT_TYPE + COMMA_SEP +
                        CounterTable.COLUMN_NAME_COUNTRY + TEXT_TYPE +
                        " )";

        private static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + CounterTable.TABLE_NAME;
    }

    public static abstract class ExperimentTable implements BaseColumns {
        public static final String TABLE_NAME = "experiment";
        public static final String COLUMN_NAME_EXPERIMENT_NAME = "experiment_name";
        public static final String COLUMN_NAME_EXPECTED_VARIANT = "expected_variant";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INTEGER_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        private static final String CREATE_TABLE =
                "CREATE TABLE " + ExperimentTable.TABLE_NAME + " (" +
                        ExperimentTable._ID + " INTEGER PRIMARY KEY," +
                        ExperimentTable.COLUMN_NAME_EXPERIMENT_NAME + TEXT_TYPE + COMMA_SEP +
                        ExperimentTable.COLUMN_NAME_EXPECTED_VARIANT + INTEGER_TYPE +
                        " )";

        private static final String DROP_TABLE =
                "DROP TABLE IF EXISTS " + ExperimentTable.TABLE_NAME;
    }

    public class BatchableDatabaseHelper extends SQLiteOpenHelper {
        public BatchableDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CounterTable.CREATE_TABLE);
            db.execSQL(ExperimentTable.CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keep old tables if we can
            if(oldVersion < 2) {
                // Version 1 tables lacked country; adding the column keeps queued counters.
                db.execSQL("ALTER TABLE " + CounterTable.TABLE_NAME + " ADD COLUMN " + CounterTable.COLUMN_NAME_COUNTRY + "  TEXT");
            }

            // Reached only through onDowngrade from a newer schema; the tables are rebuilt and
            // queued rows are lost.
            if(oldVersion > 2) {
                db.execSQL(CounterTable.DROP_TABLE);
                db.execSQL(ExperimentTable.DROP_TABLE);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A downgrade reuses the upgrade rules, whose oldVersion > 2 branch recreates the
            // tables.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
