/*
 * Opens the batchable SQLite database and builds its schema by running numbered migrations in
 * order. onCreate treats a new file as version 0 and hands off to onUpgrade, which runs the
 * Migration for every version above the stored one up to DATABASE_VERSION. onDowngrade walks back
 * down, undoing each version above the target. The static migrations map is the only source of
 * schema steps, so every version in range needs an entry or a MissingMigrationException is thrown.
 */
package com.ralvonix.ewallet.sdk.database.batchable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.ralvonix.ewallet.sdk.exception.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper used by Dao to build, manage, update and delete database.
 */
public class BatchableDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Debug tag.
     */
    private static final String TAG = BatchableDatabaseHelper.class.getSimpleName();

    /**
     * Database version.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Database name.
     */
    public static final String DATABASE_NAME = "EWalletBatchableDatabase";

    /**
     * Migrations to apply, keyed by database version number.
     */
    private static final Map<Integer, Migration> migrations;

    /**
     * Statically initialize migrations to apply.
     */
    static {
        // Keys must run from 1 to DATABASE_VERSION with no gaps, because both the upgrade and
        // downgrade loops throw on any missing key.
        migrations = new HashMap<>();
        // Version 1 creates the counter table; raising DATABASE_VERSION needs a new entry here
        // with the next number.
        migrations.put(1, new CounterTableMigration());
    }

    /**
     * Counter info table name.
     */
    public static final String COUNTER_TABLE_NAME = "counter";

    /**
     * Id column name.
     */
    public static final String COLUMN_ID = BaseColumns._ID;

    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER1 = "key1";
    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER2 = "key2";
    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER3 = "key3";
    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER4 = "key4";

    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER5 = "key5";

    /**
     * Counter column name.
     */
    public static final String COLUMN_COUNTER6 = "key6";

    /**
     * Constructor.
     *
     * @param context context
     */
    public BatchableDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");
        // Starting from 0 reuses the upgrade path, so a fresh install runs migrations 1 through
        // DATABASE_VERSION, which here is only migration 1.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Runs versions oldVersion+1 to newVersion inclusive, in ascending order; going from 0 to
        // 1 runs only migration 1, and equal versions run nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            if (migrations.containsKey(i)) {
                Log.d(TAG, "Running migration #" + i);
                migrations.get(i).upgrade(db);
            } else {
                // Stops at the first missing version; migrations this loop has already run are not
                // undone by it.
                throw new MissingMigrationException(DATABASE_NAME, i);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Rolls back from oldVersion down to newVersion+1; going from 3 to 1 would undo migration
        // 3 and then 2, leaving the target version's own migration applied.
        for (int i = oldVersion; i > newVersion; i--) {
            if (migrations.containsKey(i)) {
                Log.d(TAG, "Rolling back migration #" + i);
                migrations.get(i).downgrade(db);
            } else {
                throw new MissingMigrationException(DATABASE_NAME, i);
            }
        }
    }
}
