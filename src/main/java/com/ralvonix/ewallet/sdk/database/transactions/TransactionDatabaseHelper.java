/*
 * Opens the transaction database and brings its schema to DATABASE_VERSION by running numbered
 * migrations. Step 1 creates user_credits, 2 topup_records, 3 airtime_gifts, 4 adds phone_number
 * to topup_records and 5 adds message to user_credits. onCreate starts from version 0, so new
 * installs go through the same steps as upgraded ones, and onDowngrade runs each version's
 * downgrade from the top down. The table and column name constants are shared by the migrations
 * and TransactionDao, and TAG is package-visible so the migrations log under it.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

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
public class TransactionDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Debug tag.
     */
    static final String TAG = TransactionDatabaseHelper.class.getSimpleName();

    /**
     * Database version.
     */
    public static final int DATABASE_VERSION = 5;

    /**
     * Database name.
     */
    public static final String DATABASE_NAME = "EWalletTransactionDatabase";

    /**
     * Migrations to apply, keyed by database version number.
     */
    private static final Map<Integer, Migration> migrations;

    /**
     * Statically initialize migrations to apply.
     */
    static {
        // Keys must cover 1 through DATABASE_VERSION with no gaps, because the loops throw
        // MissingMigrationException at the first missing number.
        migrations = new HashMap<>();
        migrations.put(1, new UserCreditsTableMigration());
        migrations.put(2, new TopupRecordsTableMigration());
        migrations.put(3, new AirtimeGiftsTableMigration());
        migrations.put(4, new TopupPhoneNumberMigration());
        // Adding a version needs an entry here with the next key and DATABASE_VERSION raised to
        // match it.
        migrations.put(5, new UserCreditMessageMigration());
    }

    /**
     * User credit table name.
     */
    public static final String USER_CREDITS_TABLE_NAME = "user_credits";

    /**
     * Topup records table name.
     */
    public static final String TOPUP_RECORDS_TABLE_NAME = "topup_records";

    /**
     * Airtime gifts table name.
     */
    public static final String AIRTIME_GIFTS_TABLE_NAME = "airtime_gifts";

    /**
     * Id column name.
     */
    public static final String COLUMN_ID = BaseColumns._ID;

    /**
     * Accounting id column name.
     */
    public static final String COLUMN_ACCOUNTING_ID = "accounting_id";

    /**
     * Client column name.
     */
    public static final String COLUMN_SOURCE_CLIENT = "source_client";

    /**
     * Created at time column name.
     */
    public static final String COLUMN_CREATED_AT = "created_at";

    /**
     * Currency column name.
     */
    public static final String COLUMN_CURRENCY = "currency";

    /**
     * Amount column name.
     */
    public static final String COLUMN_AMOUNT = "amount";

    /**
     * Airtime id column name.
     */
    public static final String COLUMN_AIRTIME_ID = "airtime_id";

    /**
     * User phone number identity column name.
     */
    public static final String COLUMN_PHONE_NUMBER = "phone_number";

    /**
     * User account id column name.
     */
    public static final String COLUMN_USER_ID = "user_id";

    /**
     * Product code column name.
     */
    public static final String COLUMN_PRODUCT_CODE = "product_code";

    /**
     * Status column name.
     */
    public static final String COLUMN_STATUS = "status";

    /**
     * Topup cost column name.
     */
    public static final String COLUMN_TOPUP_COST = "topup_cost";

    /**
     * Talktime column name.
     */
    public static final String COLUMN_TALKTIME_VALUE = "talktime_value";

    /**
     * Byte value column name.
     */
    public static final String COLUMN_BYTE_VALUE = "byte_value";

    /**
     * Source app column name.
     */
    public static final String COLUMN_SOURCE_APP = "source_app";

    /**
     * Sender id column name.
     */
    public static final String COLUMN_SENDER_ID = "sender_id";

    /**
     * Sender phone column name.
     */
    public static final String COLUMN_SENDER_PHONE = "sender_phone";

    /**
     * Receiver id column name.
     */
    public static final String COLUMN_RECEIVER_ID = "receiver_id";

    /**
     * Receiver phone column name.
     */
    public static final String COLUMN_RECEIVER_PHONE = "receiver_phone";

    /**
     * Currency code column name.
     */
    public static final String COLUMN_CURRENCY_CODE = "currency_code";

    /**
     * Message column name.
     */
    public static final String COLUMN_MESSAGE = "message";

    /**
     * Constructor.
     *
     * @param context context
     */
    public TransactionDatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the stored version with DATABASE_VERSION when the database is
        // first opened and then calls onCreate, onUpgrade or onDowngrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Initializing new database");
        // A fresh install runs all five steps in order, so phone_number and message are added by
        // steps 4 and 5 rather than by the table definitions.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Going from version 2 to 5 runs migrations 3, 4 and 5, in that order.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            if (migrations.containsKey(i)) {
                Log.d(TAG, "Running migration #" + i);
                migrations.get(i).upgrade(db);
            } else {
                // Thrown before any later step runs; the steps this loop has already run stay
                // applied as far as this loop is concerned.
                throw new MissingMigrationException(DATABASE_NAME, i);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Going from 5 to 3 runs the downgrade of 5 and then 4. Both do nothing, so the message
        // and phone_number columns remain.
        for (int i = oldVersion; i > newVersion; i--) {
            if (migrations.containsKey(i)) {
                Log.d(TAG, "Rolling back migration #" + i);
                migrations.get(i).downgrade(db);
            } else {
                // Stops at the first version with no migration registered.
                throw new MissingMigrationException(DATABASE_NAME, i);
            }
        }
    }
}
