/*
 * Stores and reads recharge records in one SQLite table through a shared instance. getInstance
 * creates that instance on first call with the given context; later calls return it and ignore
 * their context. setInstance and setDataHelper put another instance or helper in place, and later
 * calls go through whichever helper is set then. recordRechargeHistoryRecord maps one RechargeItem
 * to a row, and getRechargeHistoryRecords reads all rows back newest timestamp first, rebuilding
 * RechargeItem objects with the numeric amounts turned into strings.
 */
package co.miravio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelsatro.client.models.RechargeItem;

import java.util.ArrayList;
import java.util.List;

public class RechargeHistoryDatabase {

    private static final String TAG = RechargeHistoryDatabase.class.getSimpleName();
    private static RechargeHistoryDatabase rechargeHistoryDatabase;
    /**
     * Each read and write takes its database from this field at call time, so a helper swapped in
     * by setDataHelper applies from the next call.
     */
    private RechargeHistoryDatabaseHelper rechargeDataHelper;

    private RechargeHistoryDatabase(Context context) {
        rechargeDataHelper = new RechargeHistoryDatabaseHelper(context);
    }

    public static RechargeHistoryDatabase getInstance(Context context) {
        if (rechargeHistoryDatabase == null) {
            // Only the first context passed in is kept, inside the helper.
            rechargeHistoryDatabase = new RechargeHistoryDatabase(context);
        }

        return rechargeHistoryDatabase;
    }

    public void setDataHelper(RechargeHistoryDatabaseHelper rechargeDataHelper) {
        this.rechargeDataHelper = rechargeDataHelper;
    }

    public static void setInstance(RechargeHistoryDatabase rechargeHistoryDatabase) {
        RechargeHistoryDatabase.rechargeHistoryDatabase = rechargeHistoryDatabase;
    }

    public void recordRechargeHistoryRecord(RechargeItem rechargeItem) {
        SQLiteDatabase database = rechargeDataHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(RechargeHistoryRecordTableHelper.COLUMN_NAME_AIRTIME_ID, rechargeItem.getAirtimeID());
        contentValues.put(RechargeHistoryRecordTableHelper.COLUMN_NAME_DATA_VALUE, rechargeItem.getDataAmount());
        contentValues.put(RechargeHistoryRecordTableHelper.COLUMN_NAME_TALKTIME_VALUE, rechargeItem.getTalkTimeAmount());
        // Status is stored as its toString text and read back as that same string.
        contentValues.put(RechargeHistoryRecordTableHelper.COLUMN_NAME_STATUS, rechargeItem.getStatus().toString());
        contentValues.put(RechargeHistoryRecordTableHelper.COLUMN_NAME_TIMESTAMP, rechargeItem.getDate());

        // The timestamp column is the primary key, so a record whose date matches a stored one is
        // not inserted; SQLiteDatabase.insert reports that by returning -1.
        database.insert(RechargeHistoryRecordTableHelper.TABLE_NAME, null, contentValues);
    }

    public List<RechargeItem> getRechargeHistoryRecords() {

        SQLiteDatabase database = rechargeDataHelper.getWritableDatabase();
        List<RechargeItem> totalRechargeItems = new ArrayList<RechargeItem>();
        // No selection arguments, so every row is read, ordered by timestamp descending so the
        // newest record comes first.
        Cursor rechargeRecordsCursor = database.query(RechargeHistoryRecordTableHelper.TABLE_NAME, RechargeHistoryRecordTableHelper.ALL_COLUMNS,
                null, null, null, null, RechargeHistoryRecordTableHelper.COLUMN_NAME_TIMESTAMP + " DESC", null);

        // moveToFirst is false on an empty table, which leaves the list empty.
        if (rechargeRecordsCursor.moveToFirst()) {
            do {
                String airtimeID = rechargeRecordsCursor.getString(rechargeRecordsCursor.getColumnIndex(RechargeHistoryRecordTableHelper.COLUMN_NAME_AIRTIME_ID));
                long dataAmount = rechargeRecordsCursor.getLong(rechargeRecordsCursor.getColumnIndex(RechargeHistoryRecordTableHelper.COLUMN_NAME_DATA_VALUE));
                int talkTimeAmount = rechargeRecordsCursor.getInt(rechargeRecordsCursor.getColumnIndex(RechargeHistoryRecordTableHelper.COLUMN_NAME_TALKTIME_VALUE));
                String status = rechargeRecordsCursor.getString(rechargeRecordsCursor.getColumnIndex(RechargeHistoryRecordTableHelper.COLUMN_NAME_STATUS));
                long date = rechargeRecordsCursor.getLong(rechargeRecordsCursor.getColumnIndex(RechargeHistoryRecordTableHelper.COLUMN_NAME_TIMESTAMP));
                // Numbers read from the columns become strings for the constructor, e.g. a data
                // value of 500 becomes "500"; the argument order differs from the column order.
                totalRechargeItems.add(new RechargeItem(status, String.valueOf(dataAmount), Integer.toString(talkTimeAmount), date, airtimeID));
            } while (rechargeRecordsCursor.moveToNext());
        }

        // Only the cursor is closed here; the database stays open through the helper.
        rechargeRecordsCursor.close();

        return totalRechargeItems;
    }
}
