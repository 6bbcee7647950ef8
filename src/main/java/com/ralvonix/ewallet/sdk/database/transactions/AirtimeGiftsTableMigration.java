/*
 * Schema step 3 of the transaction database: creates the airtime_gifts table that TransactionDao
 * writes and reads, and drops it on rollback.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Create airtime gifts table when upgrading database.
 */
final class AirtimeGiftsTableMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // ON CONFLICT REPLACE on accounting_id means that inserting a gift with an existing
        // accounting id deletes the old row and writes the new one. Storing the same gift twice
        // therefore leaves one row. amount is TEXT so the plain decimal string keeps its exact
        // digits.
        db.execSQL("CREATE TABLE " + TransactionDatabaseHelper.AIRTIME_GIFTS_TABLE_NAME + " ("
                + TransactionDatabaseHelper.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_SENDER_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_SENDER_PHONE + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_RECEIVER_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_RECEIVER_PHONE + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_CREATED_AT + " LONG, "
                + TransactionDatabaseHelper.COLUMN_AMOUNT + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_CURRENCY_CODE + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_MESSAGE + " TEXT, "
                + "CONSTRAINT accounting_id_unique UNIQUE ("
                + TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID + ") ON CONFLICT REPLACE )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // IF EXISTS lets the rollback run even if the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TransactionDatabaseHelper.AIRTIME_GIFTS_TABLE_NAME);
    }
}
