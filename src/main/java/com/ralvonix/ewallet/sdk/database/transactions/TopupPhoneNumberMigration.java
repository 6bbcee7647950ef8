/*
 * Schema step 4: adds a phone_number TEXT column to topup_records. If the ALTER TABLE fails, for
 * example because the column already exists, the error is only logged. downgrade does nothing, so
 * the column stays after a rollback.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Add column to topup records table.
 */
@SuppressWarnings("checkstyle:emptyblock")
final class TopupPhoneNumberMigration implements Migration {

    /**
     * {@inheritDoc}
     */
    @Override
    public void upgrade(SQLiteDatabase db) {
        // Catching the error lets onUpgrade go on to version 5 instead of stopping here.
        try {
            db.execSQL("ALTER TABLE " + TransactionDatabaseHelper.TOPUP_RECORDS_TABLE_NAME
                    + " ADD COLUMN " + TransactionDatabaseHelper.COLUMN_PHONE_NUMBER + " TEXT");
        } catch (SQLiteException e) {
            Log.e(TransactionDatabaseHelper.TAG, e.getMessage(), e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void downgrade(SQLiteDatabase db) {
    }

}
