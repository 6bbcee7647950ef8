/*
 * Stores topup history rows in a SQLite table and reads them back, through one lazily created
 * instance that wraps TopupHistoryDatabaseHelper. recordTopup writes one row per record. The table
 * makes airtime_id unique with replace on conflict, so recording an id that is already stored
 * overwrites the earlier row. getTopupRecords returns every row, newest timestamp first, and
 * getLastTopupTimestamp returns only the largest timestamp, or 0. Each method opens the database
 * through the helper, which builds or migrates the schema the first time it is opened.
 */
package co.miravio.database.topup;

import app.logging.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.miravio.database.model.TopupRecord;
import co.miravio.database.topup.TopupHistoryDatabaseHelper.TopupHistoryTable;

import java.util.ArrayList;
import java.util.List;

public class TopupHistoryDatabase {
	private static final String TAG = TopupHistoryDatabase.class.getSimpleName();
	private TopupHistoryDatabaseHelper helper;
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully constructed object
	 * to other threads.
	 */
	private static volatile TopupHistoryDatabase instance;

	/**
	 * Only the context passed on the very first call is used to build the helper; contexts passed
	 * on later calls are ignored.
	 */
	public static TopupHistoryDatabase getInstance(Context context) {
		if (instance == null) {
			synchronized (TopupHistoryDatabase.class) {
				if (instance == null) {
					instance = new TopupHistoryDatabase(context);
				}
			}
		}
		return instance;
	}

	private TopupHistoryDatabase(Context context) {
		helper = new TopupHistoryDatabaseHelper(context);
	}

	public void recordTopup(TopupRecord record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(TopupHistoryTable.COLUMN_NAME_AIRTIME_ID, record.getAirtimeID());
		values.put(TopupHistoryTable.COLUMN_NAME_DATA_VALUE, record.getTopupBytes());
		values.put(TopupHistoryTable.COLUMN_NAME_TALKTIME_VALUE, record.getTopupTalktime());
		// Status is stored as the text of its toString, and getTopupRecords hands that same text
		// back to the TopupRecord constructor.
		values.put(TopupHistoryTable.COLUMN_NAME_STATUS, record.getStatus().toString());
		values.put(TopupHistoryTable.COLUMN_NAME_TIMESTAMP, record.getTimestamp());
		// The row id returned by insert is not used here.
		db.insert(TopupHistoryTable.TABLE_NAME, null, values);
	}

	public List<TopupRecord> getTopupRecords() {
		SQLiteDatabase db = helper.getReadableDatabase();

		String[] projection = {
				TopupHistoryTable.COLUMN_NAME_AIRTIME_ID,
				TopupHistoryTable.COLUMN_NAME_DATA_VALUE,
				TopupHistoryTable.COLUMN_NAME_TALKTIME_VALUE,
				TopupHistoryTable.COLUMN_NAME_STATUS,
				TopupHistoryTable.COLUMN_NAME_TIMESTAMP
		};

		// Sorting by timestamp DESC puts the most recent topup at index 0 of the returned list.
		String sortOrder = TopupHistoryTable.COLUMN_NAME_TIMESTAMP + " DESC";

		Cursor cursor = db.query(
				TopupHistoryTable.TABLE_NAME,  // The table to query
				projection,                    // The array of columns to return (pass null to get all)
				null,                          // The columns for the WHERE clause
				null,                          // The values for the WHERE clause
				null,                          // don't group the rows
				null,                          // don't filter by row groups
				sortOrder
		);

		List<TopupRecord> records = new ArrayList<>();

		try {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Columns are looked up by name, so the argument order here (id, timestamp, data,
				// talktime, status) does not have to match the projection order.
				records.add(new TopupRecord(
						cursor.getString(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_AIRTIME_ID)),
						cursor.getLong(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_TIMESTAMP)),
						cursor.getLong(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_DATA_VALUE)),
						cursor.getLong(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_TALKTIME_VALUE)),
						cursor.getString(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_STATUS))
				));

				Logger.debug(TAG, "Added record " + cursor.getString(cursor.getColumnIndex(TopupHistoryTable.COLUMN_NAME_AIRTIME_ID)));

				cursor.moveToNext();
			}
		} finally {
			// The finally block closes the cursor even when building a record throws.
			cursor.close();
		}

		Logger.debug(TAG, records.size() + " total topup records returned");

		return records;
	}

	public long getLastTopupTimestamp() {
		// Stays 0 when the query yields no first row.
		long timestamp = 0;

		SQLiteDatabase db = helper.getReadableDatabase();
		// MAX still returns one row on an empty table, holding NULL rather than a timestamp.
		Cursor cursor = db.rawQuery("SELECT MAX(" + TopupHistoryTable.COLUMN_NAME_TIMESTAMP + ") FROM " + TopupHistoryTable.TABLE_NAME, new String[]{});

		try {
			if (cursor.moveToFirst()) {
				timestamp = cursor.getLong(0);
			}
		} finally {
			cursor.close();
		}

		return timestamp;
	}
}
