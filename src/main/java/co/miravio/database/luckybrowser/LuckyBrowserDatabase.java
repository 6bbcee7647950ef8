/*
 * Reads and writes the Lucky Browser SQLite tables through one shared LuckyBrowserDatabaseHelper:
 * reward rows keyed by day and credit index, and URL visits keyed by day and URL with an uploaded
 * flag. Callers record visits with recordUrlVisit, fetch unuploaded ones with getPendingUrls and
 * flag them with markUrlUploaded after uploading. The call to getInstance that creates the
 * instance also starts a thread that deletes flagged visits older than a cutoff.
 * flushAndSetRewards replaces stored rewards in one transaction, and each query closes its cursor
 * in a finally block.
 */
package co.miravio.database.luckybrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.miravio.database.model.LuckyBrowserReward;
import co.miravio.database.model.LuckyBrowserUrl;

import com.ralvonix.apiclient.util.Clock;

import java.util.ArrayList;
import java.util.List;

/**
 * The LuckyBrowserDatabase singleton stores Lucky Browser rewards and the visited URLs that are
 * pending upload.  A background thread starts when the instance is created for the first time and
 * deletes URL visits that were already uploaded and are older than a few days.
 */
public class LuckyBrowserDatabase {
	/**
	 * Volatile so that threads skipping the lock in getInstance see a fully constructed instance
	 * published by the double-checked locking below.
	 */
	private static volatile LuckyBrowserDatabase instance;
	/**
	 * Only the context passed on the creating call builds the helper; contexts passed later are
	 * ignored.
	 */
	public static LuckyBrowserDatabase getInstance(Context ctx) {
		if (instance == null) {
			synchronized (LuckyBrowserDatabase.class) {
				if (instance == null) {
					instance = new LuckyBrowserDatabase(ctx);
					// Drop old rows
					new Thread() {
						public void run() {
							// Runs off the caller's thread because it opens a writable database
							// and deletes rows; it is started only by the call that creates the
							// instance, after instance is assigned.
							instance.vacuum();
						}
					}.start();
				}
			}
		}
		return instance;
	}

	private LuckyBrowserDatabaseHelper helper;
	private LuckyBrowserDatabase(Context context) {
		helper = new LuckyBrowserDatabaseHelper(context);
	}

	/**
	 * Uploaded visits whose day is at or before the start of today minus this many days are
	 * deleted by vacuum.
	 */
	private static final long VACUUM_CUTOFF_DAYS = 3;

	public int getNumRewardsIssuedOnDay(long timestampDay) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + LuckyBrowserDatabaseHelper.RewardsTable.TABLE_NAME + " WHERE " + LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP_DAY + " = ?", new String[]{String.valueOf(timestampDay)});
		try {
			// COUNT(*) always returns one row, so moveToFirst succeeds and 0 is returned when no
			// rows match.
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public LuckyBrowserReward getReward(long timestampDay, int creditIndex) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(
			LuckyBrowserDatabaseHelper.RewardsTable.TABLE_NAME, new String[] {
				LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP,
				LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_INDEX,
				LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_AMOUNT
			},
			LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP_DAY + " = ? AND " + LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_INDEX + " = ?",
			new String[] {
				String.valueOf(timestampDay),
				String.valueOf(creditIndex)
			},
			null, null, null
		);

		try {
			// No row for this day and credit index gives null.
			if (!c.moveToFirst()) {
				return null;
			}

			return new LuckyBrowserReward(
				c.getLong(c.getColumnIndex(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP)),
				c.getInt(c.getColumnIndex(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_INDEX)),
				c.getInt(c.getColumnIndex(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_AMOUNT))
			);
		} finally {
			c.close();
		}
	}

	/**
	 * Returns at most limit visits whose uploaded flag is 0; no ORDER BY is given, so SQLite picks
	 * which rows. On an empty result isAfterLast is true at once and an empty list is returned.
	 */
	public List<LuckyBrowserUrl> getPendingUrls(final int limit) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(
			LuckyBrowserDatabaseHelper.UrlVisitsTable.TABLE_NAME,
			new String[] {
				LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY,
				LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_URL,
				LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_UPLOADED
			},
			LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_UPLOADED + " = 0",
			null,
			null, null, null,
			String.valueOf(limit)
		);

		List<LuckyBrowserUrl> pendingUrls = new ArrayList<>();
		try {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				pendingUrls.add(new LuckyBrowserUrl(
					c.getLong(c.getColumnIndex(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY)),
					c.getString(c.getColumnIndex(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_URL)),
					c.getInt(c.getColumnIndex(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_UPLOADED)) > 0
				));
				c.moveToNext();
			}
		} finally {
			c.close();
		}
		return pendingUrls;
	}

	public void markUrlUploaded(long timestampDay, String url) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// Flags the row matching both day and URL so it drops out of the uploaded = 0 filter in
		// getPendingUrls and becomes deletable by vacuum once old enough; with no match nothing
		// changes.
		values.put(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_UPLOADED, true);
		String where = LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY + " = ? AND " + LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_URL + " = ?";
		String[] whereArgs = new String[] {
			String.valueOf(timestampDay),
			url
		};
		db.update(LuckyBrowserDatabaseHelper.UrlVisitsTable.TABLE_NAME, values, where, whereArgs);
	}

	public void recordReward(LuckyBrowserReward reward) {
		SQLiteDatabase db = helper.getWritableDatabase();
		recordReward(db, reward);
	}

	/**
	 * Shared with flushAndSetRewards so its inserts join that transaction. The table's unique
	 * (timestamp_day, credit_index) constraint with ON CONFLICT REPLACE makes a second reward for
	 * the same day and index replace the first.
	 */
	private void recordReward(SQLiteDatabase db, LuckyBrowserReward reward) {
		ContentValues values = new ContentValues();
		values.put(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP, reward.getTimestamp());
		values.put(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP_DAY, reward.getTimestampDay());
		values.put(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_INDEX, reward.getCreditIndex());
		values.put(LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_AMOUNT, reward.getCreditAmount());
		db.insert(LuckyBrowserDatabaseHelper.RewardsTable.TABLE_NAME, null, values);
	}

	public void recordUrlVisit(long timestampDay, String url) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY, timestampDay);
		values.put(LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_URL, url);
		// The unique (visit_timestamp_day, url) constraint uses ON CONFLICT IGNORE, so recording
		// the same URL twice on one day keeps the existing row and its uploaded flag.
		db.insert(LuckyBrowserDatabaseHelper.UrlVisitsTable.TABLE_NAME, null, values);
	}

	public int getNumUrlVisitsOnDay(long timestampDay) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + LuckyBrowserDatabaseHelper.UrlVisitsTable.TABLE_NAME + " WHERE " + LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY + " = ?", new String[] {String.valueOf(timestampDay)});
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	private void vacuum() {
		long now = Clock.getInstance().getMillis();
		// Start of the current day, moved back by the cutoff
		long timestampDay = now - now % (24 * 60 * 60 * 1000) - VACUUM_CUTOFF_DAYS * 24 * 60 * 60 * 1000;
		SQLiteDatabase db = helper.getWritableDatabase();
		dropOldSyncedUrlVisits(db, timestampDay);
	}

	private void dropOldSyncedUrlVisits(SQLiteDatabase db, long timestampDay) {
		// Only uploaded rows are deleted; pending visits stay however old they are.
		String where = LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY + " <= ? AND " + LuckyBrowserDatabaseHelper.UrlVisitsTable.COLUMN_NAME_UPLOADED + " > 0";
		String[] whereArgs = new String[] {String.valueOf(timestampDay)};
		db.delete(LuckyBrowserDatabaseHelper.UrlVisitsTable.TABLE_NAME, where, whereArgs);
	}

	public int getPointsSince(long timestamp) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Adds up credit_amount over rewards whose full timestamp, not day, is at or after the
		// given value.
		Cursor c = db.rawQuery("SELECT SUM(" + LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_CREDIT_AMOUNT + ") FROM " + LuckyBrowserDatabaseHelper.RewardsTable.TABLE_NAME + " WHERE " + LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP + " >= ?", new String[] {String.valueOf(timestamp)});
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	public void flushAndSetRewards(List<LuckyBrowserReward> rewards) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();

		// Compute old row bound and drop old rows
		long maxTimestamp = 0;
		// Example: rewards at 100 and 250 give maxTimestamp 250; an empty list leaves it 0.
		for (LuckyBrowserReward reward : rewards) {
			maxTimestamp = reward.getTimestamp() > maxTimestamp ? reward.getTimestamp() : maxTimestamp;
		}

		String where = LuckyBrowserDatabaseHelper.RewardsTable.COLUMN_NAME_TIMESTAMP + " <= ?";
		String[] whereArgs = new String[] {String.valueOf(maxTimestamp)};
		// Rows newer than the largest given timestamp survive; everything at or before it is
		// replaced by the given list.
		db.delete(LuckyBrowserDatabaseHelper.RewardsTable.TABLE_NAME, where, whereArgs);

		// Insert rewards
		for (LuckyBrowserReward reward : rewards) {
			recordReward(db, reward);
		}

		// Without this mark, endTransaction would roll back both the delete and the inserts.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
}
