/*
 * Schema step 2 of the transaction database: creates topup_records and drops it on rollback.
 * phone_number is not part of this definition; step 4 adds it later, even on fresh installs,
 * because onCreate runs every step in order.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Create topup records table when upgrading database.
 */
final class TopupRecordsTableMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // airtime_id is unique with ON CONFLICT REPLACE, so storing a record whose airtime id
        // already exists replaces the earlier row. Cost and talktime are TEXT so they hold exact
        // decimal strings, and byte_value is LONG, which SQLite gives numeric affinity.
        db.execSQL("CREATE TABLE " + TransactionDatabaseHelper.TOPUP_RECORDS_TABLE_NAME + " ("
                + TransactionDatabaseHelper.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + TransactionDatabaseHelper.COLUMN_AIRTIME_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_USER_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_PRODUCT_CODE + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_STATUS + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_CREATED_AT + " LONG, "
                + TransactionDatabaseHelper.COLUMN_TOPUP_COST + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_CURRENCY + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_TALKTIME_VALUE + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_BYTE_VALUE + " LONG, "
                + TransactionDatabaseHelper.COLUMN_SOURCE_APP + " TEXT, "
                + "CONSTRAINT airtime_id_unique UNIQUE ("
                + TransactionDatabaseHelper.COLUMN_AIRTIME_ID + ") ON CONFLICT REPLACE )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // IF EXISTS lets the rollback run even if the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TransactionDatabaseHelper.TOPUP_RECORDS_TABLE_NAME);
    }
}
