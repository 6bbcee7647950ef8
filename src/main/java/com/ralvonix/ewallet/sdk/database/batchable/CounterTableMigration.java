/*
 * Creates the counter table as version 1 of the batchable database and drops it on rollback.
 */
package com.ralvonix.ewallet.sdk.database.batchable;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Create counter table when upgrading database.
 */
final class CounterTableMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // The _id INTEGER PRIMARY KEY column aliases SQLite's rowid, which is why CounterDao can
        // leave _id out of its inserts.
        db.execSQL("CREATE TABLE " + BatchableDatabaseHelper.COUNTER_TABLE_NAME + " ("
                + BatchableDatabaseHelper.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + BatchableDatabaseHelper.COLUMN_COUNTER1 + " TEXT, "
                + BatchableDatabaseHelper.COLUMN_COUNTER2 + " TEXT, "
                + BatchableDatabaseHelper.COLUMN_COUNTER3 + " TEXT, "
                + BatchableDatabaseHelper.COLUMN_COUNTER4 + " TEXT, "
                + BatchableDatabaseHelper.COLUMN_COUNTER5 + " TEXT, "
                + BatchableDatabaseHelper.COLUMN_COUNTER6 + " TEXT "
                + " )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // IF EXISTS lets the rollback succeed even when the table was never created.
        db.execSQL("DROP TABLE IF EXISTS " + BatchableDatabaseHelper.COUNTER_TABLE_NAME);
    }
}
