/*
 * Schema step 5: adds a message TEXT column to user_credits, which insertCreditRow and
 * getUserCredits use. If the ALTER TABLE fails, the error is only logged under the helper's TAG so
 * the upgrade goes on. downgrade leaves the column in place.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Add message column to credits table.
 */
@SuppressWarnings("checkstyle:emptyblock")
final class UserCreditMessageMigration implements Migration {

    /**
     * {@inheritDoc}
     */
    @Override
    public void upgrade(SQLiteDatabase db) {
        // Rows that already exist get null in the new column, and getUserCredits passes that null
        // on as the message.
        try {
            db.execSQL("ALTER TABLE " + TransactionDatabaseHelper.USER_CREDITS_TABLE_NAME
                    + " ADD COLUMN " + TransactionDatabaseHelper.COLUMN_MESSAGE + " TEXT");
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
