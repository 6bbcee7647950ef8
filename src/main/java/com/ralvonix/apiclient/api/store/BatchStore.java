/*
 * Keeps a local SQLite queue of batchable API entries, counters and experiments, in two tables of
 * one database. save and saveAll route each model by its getKey to the matching insert. takeBatch
 * drains up to a given number of the oldest rows, counters first, turning them back into request
 * objects and deleting them in the same transaction. Every access goes through openDatabase, which
 * retries and may yield null. In that case counts read as zero, takes return empty arrays and
 * inserts are skipped.
 */
package com.ralvonix.apiclient.api.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.apiclient.api.batch.CounterRequest;
import com.ralvonix.apiclient.api.batch.ExperimentRequest;
import com.ralvonix.apiclient.models.ApiModel;
import com.ralvonix.apiclient.util.Strings;

import java.util.List;

public class BatchStore {

    /**
     * volatile, so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile BatchStore instance;
    private static final String TAG = BatchStore.class.getSimpleName();

    private BatchDbHelper dbHelper;

    private BatchStore(Context context) {
        dbHelper = new BatchDbHelper(context);
    }

    public static BatchStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BatchStore.class) {
                if (instance == null) {
                    // Stores the application context, so the shared instance does not keep the
                    // caller's context, such as an activity, alive.
                    instance = new BatchStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Counters take priority. With batchSize 10 and 7 queued counters, up to 3 experiments fill
     * the rest. If counters fill the whole batch, takeExperiments gets 0 and SQLite's LIMIT 0
     * returns no rows. Each take commits its own transaction.
     */
    public ApiModel[] takeBatch(int batchSize) {
        ApiModel[] counters = takeCounters(batchSize);
        ApiModel[] experiments = takeExperiments(batchSize - counters.length);
        ApiModel[] batchEntries = new ApiModel[counters.length + experiments.length];
        System.arraycopy(counters, 0, batchEntries, 0, counters.length);
        System.arraycopy(experiments, 0, batchEntries, counters.length, experiments.length);
        return batchEntries;
    }

    public int countAll() {
        return countCounters() + countExperiments();
    }

    /**
     * Returns 0 when the database cannot be opened, which callers cannot tell apart from an empty
     * table.
     */
    public int countExperiments() {
        int result = 0;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT COUNT (1) FROM experiment", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    public int countCounters() {
        int result = 0;
        SQLiteDatabase db = openDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("SELECT COUNT (1) FROM counter", null);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }

    // Retries opening the database, sleeping after each failure; returns null once retries run out.
    private SQLiteDatabase openDatabase() {
        // Because of the post-decrement test, 10 means 11 attempts in all, with a 50 ms sleep
        // after each failure, so about 550 ms pass before null is returned.
        int maxRetry = 10;
        int sleepTime = 50;

        while (true) {
            SQLiteDatabase db;
            try {
                db = dbHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage(), e);
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException interrupted) {
                    Log.e(TAG, interrupted.getMessage(), e);
                }
                if (maxRetry-- > 0) {
                    continue;
                }
                db = null;
            }
            return db;
        }
    }

    public ApiModel[] takeExperiments(int batchSize) {
        SQLiteDatabase db = openDatabase();
        ApiModel[] experiments;
        if (db == null) experiments = new ApiModel[0];
        else {
            String[] columnNames = {"_id", "experiment_name", "expected_variant"};

            try {
                // Reading and deleting run in one transaction, so rows are removed only when they
                // were also turned into requests. A locked database yields an empty batch and
                // leaves the rows queued.
                db.beginTransaction();
            } catch (SQLiteDatabaseLockedException e) {
                Log.e(TAG, e.getMessage(), e);
                return new ApiModel[0];
            }

            // Oldest rows come first. _id is the rowid, and new rows get an id above the current
            // largest, so ascending order is insertion order. The limit caps the batch.
            Cursor cursor = db.query("experiment", columnNames, null, null, null, null, "_id ASC", String.valueOf(batchSize));

            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                cursor.close();
                db.endTransaction();
                experiments = new ApiModel[0];
            } else {
                // getPosition runs from 0 to getCount() - 1, so each row fills the array slot
                // matching its own position.
                experiments = new ApiModel[cursor.getCount()];
                int maxId = 0;
                while (!cursor.isAfterLast()) {
                    experiments[cursor.getPosition()] = new ExperimentRequest(
                            cursor.getString(cursor.getColumnIndex("experiment_name")),
                            cursor.getInt(cursor.getColumnIndex("expected_variant")));
                    maxId = Math.max(maxId, cursor.getInt(cursor.getColumnIndex("_id")));
                    cursor.moveToNext();
                }
                cursor.close();

                // Rows were read from the smallest id upward, so deleting _id <= maxId removes
                // exactly the rows just read. For example, with ids 4, 5 and 9 read, maxId is 9
                // and those three rows go.
                db.delete("experiment", "_id <= ?", new String[]{String.valueOf(maxId)});
                // Without this call, endTransaction would roll the delete back and the same rows
                // would be handed out again later.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return experiments;
    }

    /**
     * Uses the same read-then-delete transaction scheme as takeExperiments, over the counter
     * columns.
     */
    public ApiModel[] takeCounters(int batchSize) {
        SQLiteDatabase db = openDatabase();
        ApiModel[] counters;
        if (db == null) counters = new ApiModel[0];
        else {
            String[] columnNames = {"_id", "key1", "key2", "key3", "key4", "key5", "key6", "country"};

            try {
                db.beginTransaction();
            } catch (SQLiteDatabaseLockedException e) {
                Log.e(TAG, e.getMessage(), e);
                return new ApiModel[0];
            }

            Cursor cursor = db.query("counter", columnNames, null, null, null, null, "_id ASC", String.valueOf(batchSize));

            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                cursor.close();
                db.endTransaction();
                counters = new ApiModel[0];
            } else {
                counters = new ApiModel[cursor.getCount()];
                int maxId = 0;
                while (!cursor.isAfterLast()) {
                    CounterRequest counter = new CounterRequest(
                            cursor.getString(cursor.getColumnIndex("key1")),
                            cursor.getString(cursor.getColumnIndex("key2")),
                            cursor.getString(cursor.getColumnIndex("key3")),
                            cursor.getString(cursor.getColumnIndex("key4")),
                            cursor.getString(cursor.getColumnIndex("key5")),
                            cursor.getString(cursor.getColumnIndex("key6")));

                    // Country is set only when non-empty, matching CounterRequest.toContentValues,
                    // which stores it only in that case.
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    if (!Strings.isEmpty(country))
                        counter.setCountry(country);

                    counters[cursor.getPosition()] = counter;

                    maxId = Math.max(maxId, cursor.getInt(cursor.getColumnIndex("_id")));
                    cursor.moveToNext();
                }
                cursor.close();

                db.delete("counter", "_id <= ?", new String[]{String.valueOf(maxId)});
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }

        return counters;
    }

    public void saveAll(List<ApiModel> apiModels) {
        for (ApiModel apiModel : apiModels)
            save(apiModel);
    }

    public void save(ApiModel apiModel) {
        // Models whose key is neither counter nor experiment are not stored.
        switch (apiModel.getKey()) {
            case "counter":
                insertCounter(apiModel);
                break;
            case "experiment":
                insertExperiment(apiModel);
                break;
        }
    }

    /**
     * The row's columns come straight from toContentValues, so its keys must match the table's
     * column names.
     */
    public void insertExperiment(ApiModel apiModel) {
        SQLiteDatabase db = openDatabase();
        if (db != null)
            db.insert("experiment", null, apiModel.toContentValues());
    }

    public void insertCounter(ApiModel apiModel) {
        SQLiteDatabase db = openDatabase();
        if (db != null)
            db.insert("counter", null, apiModel.toContentValues());
    }

    /**
     * Schema version 2: new databases get both tables with the country column, and version 1
     * databases are brought up to it in onUpgrade.
     */
    private static class BatchDbHelper extends SQLiteOpenHelper {

        BatchDbHelper(Context context) {
            super(context, "BatchableDatabase", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            // Declaring _id INTEGER PRIMARY KEY makes it the rowid, assigned on insert because
            // toContentValues never supplies it.
            database.execSQL("CREATE TABLE counter ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "key1 TEXT,"
                    + "key2 TEXT,"
                    + "key3 TEXT,"
                    + "key4 TEXT,"
                    + "key5 TEXT,"
                    + "key6 TEXT,"
                    + "country TEXT "
                    + ")");
            database.execSQL("CREATE TABLE experiment ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "experiment_name TEXT,"
                    + "expected_variant INTEGER "
                    + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version 1 database has a counter table without country. Adding the column keeps
            // its queued rows.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE counter ADD COLUMN country  TEXT");
            }
            //Add additional upgrade calls as new versions are created
            if (oldVersion > 2) {
                // Drops all queued rows and recreates the tables.
                db.execSQL("DROP TABLE IF EXISTS counter");
                db.execSQL("DROP TABLE IF EXISTS experiment");
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper's default onDowngrade throws. Delegating instead means a database
            // from a version above 2 takes the drop-and-recreate branch, since oldVersion > 2
            // there.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
