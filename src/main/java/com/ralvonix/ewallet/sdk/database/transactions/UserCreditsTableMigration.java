/*
 * Schema step 1 of the transaction database: creates user_credits and drops it on rollback. The
 * message column is added later by step 5.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Create user credits table when upgrading database.
 */
final class UserCreditsTableMigration implements Migration {
    @Override
    public void upgrade(SQLiteDatabase db) {
        // created_at is INTEGER and accounting_id is unique with ON CONFLICT REPLACE, so a credit
        // stored again with the same accounting id replaces the previous row.
        db.execSQL("CREATE TABLE " + TransactionDatabaseHelper.USER_CREDITS_TABLE_NAME + " ("
                + TransactionDatabaseHelper.COLUMN_ID + " INTEGER PRIMARY KEY, "
                + TransactionDatabaseHelper.COLUMN_CREATED_AT + " INTEGER, "
                + TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_SOURCE_CLIENT + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_CURRENCY + " TEXT, "
                + TransactionDatabaseHelper.COLUMN_AMOUNT + " TEXT, "
                + "CONSTRAINT accounting_id_unique UNIQUE ("
                + TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID + ") ON CONFLICT REPLACE )");
    }

    @Override
    public void downgrade(SQLiteDatabase db) {
        // IF EXISTS lets the rollback run even if the table is absent.
        db.execSQL("DROP TABLE IF EXISTS " + TransactionDatabaseHelper.USER_CREDITS_TABLE_NAME);
    }
}
