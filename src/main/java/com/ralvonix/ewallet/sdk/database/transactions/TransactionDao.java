/*
 * Stores and loads user credits, topup records and airtime gifts in the transaction database
 * through one shared TransactionDatabaseHelper. Each model is turned into ContentValues by a row
 * writer for its table. BigDecimal amounts are saved as plain strings and read back through new
 * BigDecimal, and each reader maps every row of its table back to the model. The batch inserts for
 * topups and credits wrap all their rows in one transaction, while insertGifts does not. Each
 * table replaces the existing row when a unique id repeats, so inserting the same record again
 * overwrites it instead of adding a row.
 */
package com.ralvonix.ewallet.sdk.database.transactions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.model.AirtimeGift;
import com.ralvonix.ewallet.sdk.database.model.TopupRecord;
import com.ralvonix.ewallet.sdk.database.model.UserCredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Low level access to transaction tables.
 */
public class TransactionDao {

    /**
     * Instance.
     */
    private static TransactionDao instance;

    /**
     * Tag used for logging.
     */
    private static final String TAG = TransactionDao.class.getSimpleName();

    /**
     * Database helper.
     */
    private TransactionDatabaseHelper dbHelper;

    /**
     * @param context android context
     * @return instance
     */
    public static TransactionDao getInstance(Context context) {
        // Keeping the application context means the helper does not hold an Activity; the context
        // from the first call is the one the singleton keeps.
        context = context.getApplicationContext();
        // Later calls return the existing instance and ignore the context they pass.
        if (instance == null) {
            instance = new TransactionDao(context);
        }
        return instance;
    }

    /**
     * Constructor.
     *
     * @param context context
     */
    private TransactionDao(Context context) {
        dbHelper = new TransactionDatabaseHelper(context);
    }

    /**
     * Insert user credit.
     *
     * @param credit user credit to insert
     */
    public void insertCredit(UserCredit credit) {
        // Opening for write runs any pending migrations first, so the insert sees every column up
        // to version 5, including message.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertCreditRow(db, credit);
    }

    /**
     * @param db        database
     * @param creditRow user credit to insert
     */
    private void insertCreditRow(SQLiteDatabase db, UserCredit creditRow) {
        ContentValues values = new ContentValues();
        // created_at is written as a long and read back with getLong in getUserCredits.
        values.put(TransactionDatabaseHelper.COLUMN_CREATED_AT, creditRow.getCreatedAt());
        values.put(TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID,
                creditRow.getAccountingId());
        // The model's source is stored in the source_client column.
        values.put(TransactionDatabaseHelper.COLUMN_SOURCE_CLIENT, creditRow.getSource());
        values.put(TransactionDatabaseHelper.COLUMN_CURRENCY, creditRow.getCurrency());
        // toPlainString avoids exponent notation, so 1E+3 is saved as 1000; the amount must be
        // non-null for this call to work.
        values.put(TransactionDatabaseHelper.COLUMN_AMOUNT,
                creditRow.getAmount().toPlainString());
        // The message column exists only after migration 5 has run.
        values.put(TransactionDatabaseHelper.COLUMN_MESSAGE, creditRow.getMessage());
        // A duplicate accounting id replaces the existing row because of the table's ON CONFLICT
        // REPLACE constraint; the return value of insert is ignored.
        db.insert(TransactionDatabaseHelper.USER_CREDITS_TABLE_NAME, null, values);
    }

    /**
     * Insert topup record.
     *
     * @param record record to insert
     */
    public void insertTopupRecord(TopupRecord record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertTopupRecordRow(db, record);
    }

    /**
     * @param db     database
     * @param record topup record to insert
     */
    private void insertTopupRecordRow(SQLiteDatabase db, TopupRecord record) {
        ContentValues values = new ContentValues();
        // airtime_id is the table's unique key, so a record with a known airtime id overwrites the
        // earlier row.
        values.put(TransactionDatabaseHelper.COLUMN_AIRTIME_ID,
                record.getAirtimeId());
        values.put(TransactionDatabaseHelper.COLUMN_USER_ID, record.getUserId());
        values.put(TransactionDatabaseHelper.COLUMN_PRODUCT_CODE,
                record.getProductCode());
        // Status is stored with toString; getTopupRecords passes this string back to the
        // TopupRecord constructor.
        values.put(TransactionDatabaseHelper.COLUMN_STATUS, record.getStatus().toString());
        values.put(TransactionDatabaseHelper.COLUMN_CREATED_AT, record.getCreatedAt());
        // Cost and talktime are saved with toPlainString so that getTopupRecords can rebuild them
        // with new BigDecimal; both must be non-null.
        values.put(TransactionDatabaseHelper.COLUMN_TOPUP_COST,
                record.getTopupCost().toPlainString());
        values.put(TransactionDatabaseHelper.COLUMN_CURRENCY, record.getCurrency());
        values.put(TransactionDatabaseHelper.COLUMN_TALKTIME_VALUE,
                record.getTalktimeValue().toPlainString());
        // Written to a LONG column and read back with getLong.
        values.put(TransactionDatabaseHelper.COLUMN_BYTE_VALUE, record.getByteValue());
        values.put(TransactionDatabaseHelper.COLUMN_SOURCE_APP, record.getSourceApp());
        // phone_number exists only after migration 4 has run.
        values.put(TransactionDatabaseHelper.COLUMN_PHONE_NUMBER,
                record.getPhoneNumber());
        db.insert(TransactionDatabaseHelper.TOPUP_RECORDS_TABLE_NAME, null, values);
    }

    /**
     * Insert airtime gift.
     *
     * @param record record to insert
     */
    public void insertGift(AirtimeGift record) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        insertGiftRow(db, record);
    }

    /**
     * @param gifts records to insert
     */
    public void insertGifts(Iterable<AirtimeGift> gifts) {
        // Unlike insertTopupRecords and insertCredits, this uses no transaction, so each gift is
        // written on its own and a failure partway keeps the gifts already written.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (AirtimeGift gift : gifts) {
            insertGiftRow(db, gift);
        }
    }

    /**
     * @param db     database
     * @param record gift
     */
    public void insertGiftRow(SQLiteDatabase db, AirtimeGift record) {
        // Public and uses the database passed in by the caller, so it can run inside a caller's
        // transaction; it opens and closes nothing itself.
        ContentValues values = new ContentValues();
        values.put(TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID, record
                .getAccountingId());
        values.put(TransactionDatabaseHelper.COLUMN_SENDER_ID, record
                .getSenderId());
        values.put(TransactionDatabaseHelper.COLUMN_SENDER_PHONE, record
                .getSenderPhone());
        values.put(TransactionDatabaseHelper.COLUMN_RECEIVER_ID, record
                .getReceiverId());
        values.put(TransactionDatabaseHelper.COLUMN_RECEIVER_PHONE, record
                .getReceiverPhone());
        values.put(TransactionDatabaseHelper.COLUMN_CREATED_AT, record
                .getCreatedAt());
        // toPlainString keeps the amount as a plain decimal string that getAirtimeGifts parses
        // back with new BigDecimal.
        values.put(TransactionDatabaseHelper.COLUMN_AMOUNT, record
                .getAmount().toPlainString());
        values.put(TransactionDatabaseHelper.COLUMN_CURRENCY_CODE, record
                .getCurrencyCode());
        values.put(TransactionDatabaseHelper.COLUMN_MESSAGE, record
                .getMessage());
        // A gift whose accounting id already exists replaces the stored row.
        db.insert(TransactionDatabaseHelper.AIRTIME_GIFTS_TABLE_NAME, null,
                values);
    }

    /**
     * Insert multiple topup records.
     *
     * @param records records to insert
     */
    public void insertTopupRecords(Iterable<TopupRecord> records) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The whole batch is one transaction. setTransactionSuccessful is reached only if the loop
        // finishes. If the loop throws, endTransaction in finally rolls back every row of the
        // batch; otherwise it commits them together.
        db.beginTransaction();
        try {
            for (TopupRecord record : records) {
                insertTopupRecordRow(db, record);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Insert multiple credit records.
     *
     * @param credits credits to insert
     */
    public void insertCredits(Iterable<UserCredit> credits) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The same all-or-nothing transaction pattern as insertTopupRecords, applied to credits.
        db.beginTransaction();
        try {
            for (UserCredit credit : credits) {
                insertCreditRow(db, credit);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Get credits from database.
     *
     * @return all credit rows
     */
    public UserCredit[] getUserCredits() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No selection, order or limit is given, so every credit row is returned, in whatever
        // order SQLite yields.
        Cursor cursor = db.query(TransactionDatabaseHelper.USER_CREDITS_TABLE_NAME,
                new String[]{TransactionDatabaseHelper.COLUMN_CREATED_AT,
                        TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID,
                        TransactionDatabaseHelper.COLUMN_SOURCE_CLIENT,
                        TransactionDatabaseHelper.COLUMN_CURRENCY,
                        TransactionDatabaseHelper.COLUMN_AMOUNT,
                        TransactionDatabaseHelper.COLUMN_MESSAGE},
                null,
                null,
                null,
                null,
                null);

        List<UserCredit> out = new ArrayList<>();
        try {
            // On an empty table the loop is skipped and the result is an empty array.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The amount is passed to UserCredit as the stored string, not parsed into a
                // BigDecimal as the topup and gift readers do.
                UserCredit row = new UserCredit(
                        cursor.getLong(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CREATED_AT)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_SOURCE_CLIENT)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CURRENCY)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_AMOUNT)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_MESSAGE)));
                out.add(row);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        // Copies the list into an array of exactly its size, so an empty table gives a zero-length
        // array, not null.
        UserCredit[] output = new UserCredit[out.size()];
        out.toArray(output);
        return output;
    }

    /**
     * Get topup records from database.
     *
     * @return all topup rows
     */
    public TopupRecord[] getTopupRecords() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every topup row, including phone_number; rows written before migration 4 hold null
        // there.
        Cursor cursor = db.query(TransactionDatabaseHelper.TOPUP_RECORDS_TABLE_NAME,
                new String[]{TransactionDatabaseHelper.COLUMN_AIRTIME_ID,
                        TransactionDatabaseHelper.COLUMN_USER_ID,
                        TransactionDatabaseHelper.COLUMN_PRODUCT_CODE,
                        TransactionDatabaseHelper.COLUMN_STATUS,
                        TransactionDatabaseHelper.COLUMN_CREATED_AT,
                        TransactionDatabaseHelper.COLUMN_TOPUP_COST,
                        TransactionDatabaseHelper.COLUMN_CURRENCY,
                        TransactionDatabaseHelper.COLUMN_TALKTIME_VALUE,
                        TransactionDatabaseHelper.COLUMN_BYTE_VALUE,
                        TransactionDatabaseHelper.COLUMN_SOURCE_APP,
                        TransactionDatabaseHelper.COLUMN_PHONE_NUMBER},
                null,
                null,
                null,
                null,
                null);

        List<TopupRecord> out = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The constructor's argument order differs from the projection: the phone number
                // comes fifth, before created_at. Cost and talktime go through new BigDecimal,
                // which needs the stored text to be a number, as insertTopupRecordRow writes it.
                TopupRecord row = new TopupRecord(
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_AIRTIME_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_USER_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_PRODUCT_CODE)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_STATUS)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_PHONE_NUMBER)),
                        cursor.getLong(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CREATED_AT)),
                        new BigDecimal(cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_TOPUP_COST))),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CURRENCY)),
                        new BigDecimal(cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_TALKTIME_VALUE))),
                        cursor.getLong(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_BYTE_VALUE)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_SOURCE_APP)));
                out.add(row);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        // Copies the list into an array of exactly its size, so an empty table gives a zero-length
        // array.
        TopupRecord[] output = new TopupRecord[out.size()];
        out.toArray(output);
        return output;
    }

    /**
     * Get gifts from database.
     *
     * @return all airtime gift rows
     */
    public AirtimeGift[] getAirtimeGifts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Reads every gift row with no filter or order.
        Cursor cursor = db.query(TransactionDatabaseHelper.AIRTIME_GIFTS_TABLE_NAME,
                new String[]{TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID,
                        TransactionDatabaseHelper.COLUMN_SENDER_ID,
                        TransactionDatabaseHelper.COLUMN_SENDER_PHONE,
                        TransactionDatabaseHelper.COLUMN_RECEIVER_ID,
                        TransactionDatabaseHelper.COLUMN_RECEIVER_PHONE,
                        TransactionDatabaseHelper.COLUMN_CREATED_AT,
                        TransactionDatabaseHelper.COLUMN_AMOUNT,
                        TransactionDatabaseHelper.COLUMN_CURRENCY_CODE,
                        TransactionDatabaseHelper.COLUMN_MESSAGE},
                null,
                null,
                null,
                null,
                null);

        List<AirtimeGift> outs = new ArrayList<>();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // The amount is parsed back into a BigDecimal from the plain string that
                // insertGiftRow stored.
                AirtimeGift row = new AirtimeGift(
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_ACCOUNTING_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_SENDER_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_SENDER_PHONE)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_RECEIVER_ID)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_RECEIVER_PHONE)),
                        cursor.getLong(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CREATED_AT)),
                        new BigDecimal(cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_AMOUNT))),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_CURRENCY_CODE)),
                        cursor.getString(cursor.getColumnIndex(
                                TransactionDatabaseHelper.COLUMN_MESSAGE)));
                outs.add(row);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        // Copies the list into an array of exactly its size, so an empty table gives a zero-length
        // array.
        AirtimeGift[] gifts = new AirtimeGift[outs.size()];
        outs.toArray(gifts);
        return gifts;
    }
}
