/*
 * Reads, inserts and deletes rows of the counter table through one shared BatchableDatabaseHelper.
 * Each row holds six text values, taken from a DeviceInfoHelper by index 0 to 5 and stored in
 * columns key1 to key6. queryCounters rebuilds DeviceInfoHelper objects from at most limit rows
 * and stores each row's _id as the object's label. deleteAll removes rows whose _id equals each
 * object's label, so the labels set by queryCounters are what link an object back to its row.
 */
package com.ralvonix.ewallet.sdk.database.batchable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.helper.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Low level access to counter table rows.
 */
public class CounterDao {

    /**
     * Instance.
     */
    private static CounterDao instance;

    /**
     * Tag used for logging.
     */
    private static final String TAG = CounterDao.class.getSimpleName();

    /**
     * Database helper.
     */
    private BatchableDatabaseHelper dbHelper;

    /**
     * @param context android context
     * @return instance
     */
    public static CounterDao getInstance(Context context) {
        // Keeping the application context means the helper does not hold an Activity; the context
        // from the first call is the one the singleton keeps.
        context = context.getApplicationContext();
        // Later calls return the existing instance and ignore the context they pass.
        if (instance == null) {
            instance = new CounterDao(context);
        }
        return instance;
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    private CounterDao(Context context) {
        dbHelper = new BatchableDatabaseHelper(context);
    }

    /**
     * Insert DeviceInfoHelper.
     *
     * @param deviceInfoHelper DeviceInfoHelper
     */
    public void insert(DeviceInfoHelper deviceInfoHelper) {
        // getWritableDatabase opens the file and first runs onCreate or onUpgrade if they are
        // needed, so the counter table exists before the insert.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertRow(db, deviceInfoHelper);
    }

    /**
     * @param db            database
     * @param deviceInfoHelper DeviceInfoHelper
     */
    private void insertRow(SQLiteDatabase db, DeviceInfoHelper deviceInfoHelper) {
        ContentValues values = new ContentValues();
        // Values are taken by position: index 0 goes to key1 and index 5 to key6, which is the
        // same order queryCounters passes them back to the constructor.
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER1, deviceInfoHelper.getValue(0));
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER2, deviceInfoHelper.getValue(1));
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER3, deviceInfoHelper.getValue(2));
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER4, deviceInfoHelper.getValue(3));
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER5, deviceInfoHelper.getValue(4));
        values.put(BatchableDatabaseHelper.COLUMN_COUNTER6, deviceInfoHelper.getValue(5));
        // The _id column is left out, so SQLite assigns the next rowid; the result of insert is
        // not checked.
        db.insert(BatchableDatabaseHelper.COUNTER_TABLE_NAME, null, values);
    }

    /**
     * @param deviceInfoHelpers DeviceInfoHelpers
     */
    public void deleteAll(Iterable<DeviceInfoHelper> deviceInfoHelpers) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each object is deleted by its own statement with no transaction, so a failure partway
        // through leaves the earlier rows deleted.
        for (DeviceInfoHelper deviceInfoHelper : deviceInfoHelpers) {
            deleteRow(db, deviceInfoHelper);
        }
    }

    /**
     * @param db            database
     * @param deviceInfoHelper DeviceInfoHelper
     */
    private void deleteRow(SQLiteDatabase db, DeviceInfoHelper deviceInfoHelper) {
        // Matches on _id with the label as the bound argument; a label that matches no row deletes
        // nothing.
        db.delete(BatchableDatabaseHelper.COUNTER_TABLE_NAME,
                BatchableDatabaseHelper.COLUMN_ID + " = ?",
                new String[]{deviceInfoHelper.getLabel()});
    }

    /**
     * Get some DeviceInfoHelpers.
     *
     * @param limit maximum number of DeviceInfoHelpers to query
     * @return DeviceInfoHelpers
     */
    public List<DeviceInfoHelper> queryCounters(int limit) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection or ordering is given, so SQLite decides which rows a limit returns; the
        // limit becomes a LIMIT clause, so a limit of 50 returns at most 50 rows and a limit of 0
        // returns none.
        Cursor cursor = db.query(BatchableDatabaseHelper.COUNTER_TABLE_NAME,
                new String[]{BatchableDatabaseHelper.COLUMN_ID,
                        BatchableDatabaseHelper.COLUMN_COUNTER1,
                        BatchableDatabaseHelper.COLUMN_COUNTER2,
                        BatchableDatabaseHelper.COLUMN_COUNTER3,
                        BatchableDatabaseHelper.COLUMN_COUNTER4,
                        BatchableDatabaseHelper.COLUMN_COUNTER5,
                        BatchableDatabaseHelper.COLUMN_COUNTER6},
                null,
                null,
                null,
                null,
                null,
                String.valueOf(limit));

        List<DeviceInfoHelper> out = new ArrayList<>();
        try {
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop is
            // skipped and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                DeviceInfoHelper record = new DeviceInfoHelper(
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER1)),
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER2)),
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER3)),
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER4)),
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER5)),
                        cursor.getString(cursor.getColumnIndex(
                                BatchableDatabaseHelper.COLUMN_COUNTER6)));
                // The row id is kept as the label so that deleteAll can find this row later.
                record.setLabel(cursor.getString(cursor.getColumnIndex(
                        BatchableDatabaseHelper.COLUMN_ID)));
                out.add(record);
                cursor.moveToNext();
            }
        } finally {
            // Closing in finally releases the cursor even if a column read throws.
            cursor.close();
        }
        return out;
    }
}
