/*
 * Opens the topup history SQLite database and builds its schema by replaying numbered migrations
 * kept in a static SparseArray. onCreate treats a new file as version 0 and runs the same upgrade
 * loop. onUpgrade applies each migration above the old version in ascending order, and onDowngrade
 * rolls them back in descending order. A missing version number throws MissingMigrationException.
 * The nested table class holds the table and column names that TopupHistoryDatabase uses to build
 * its queries.
 */
package co.miravio.database.topup;

import app.logging.Logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.SparseArray;

import co.miravio.database.Migration;
import co.miravio.exceptions.MissingMigrationException;

public class TopupHistoryDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this requires registering a migration under the new number in the static block, or
	 * opening the database throws.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "TopupHistoryDatabase";

	private static final String TAG = TopupHistoryDatabaseHelper.class.getSimpleName();
	/**
	 * Keyed by schema version and filled once in the static initializer below.
	 */
	private static final SparseArray<Migration> migrations = new SparseArray<>();

	public TopupHistoryDatabaseHelper(Context context) {
		super(context, TopupHistoryDatabaseHelper.DATABASE_NAME, null, TopupHistoryDatabaseHelper.DATABASE_VERSION);
	}

	public static abstract class TopupHistoryTable implements BaseColumns {
		public static final String TABLE_NAME = "topup_history";
		public static final String COLUMN_NAME_AIRTIME_ID = "airtime_id";
		public static final String COLUMN_NAME_DATA_VALUE = "data_value";
		public static final String COLUMN_NAME_TALKTIME_VALUE = "talktime_value";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_STATUS = "status";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug(TAG, "Initializing new database");
		// With DATABASE_VERSION 1, the loop runs migration 1 only.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);

		// Going from version 1 to 3 runs migration 2 and then migration 3.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			if (migrations.get(i, null) == null) {
				// Steps earlier in this loop have already run when this is thrown.
				throw new MissingMigrationException(DATABASE_NAME, i);
			}

			Logger.debug(TAG, "Running migration #" + i);
			migrations.get(i).apply(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.debug(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);

		// Going from version 3 to 1 rolls back 3 and then 2; the target version's own migration
		// stays applied.
		for (int i = oldVersion; i > newVersion; i--) {
			if (migrations.get(i, null) == null) {
				throw new MissingMigrationException(DATABASE_NAME, i);
			}

			Logger.debug(TAG, "Rolling back migration #" + i);
			migrations.get(i).rollback(db);
		}
	}

	static {
		// Version 1: create topup history table
		migrations.put(1, new Migration() {
			@Override
			public void apply(SQLiteDatabase db) {
				// UNIQUE ON CONFLICT REPLACE makes an insert with an existing airtime_id delete
				// the old row and insert the new one, so recordTopup behaves as an upsert.
				String SQL_CREATE_TOPUP_HISTORY =
						"CREATE TABLE " + TopupHistoryTable.TABLE_NAME + " (" +
								TopupHistoryTable._ID + " INTEGER PRIMARY KEY, " +
								TopupHistoryTable.COLUMN_NAME_AIRTIME_ID + " TEXT, " +
								TopupHistoryTable.COLUMN_NAME_TIMESTAMP + " LONG, " +
								TopupHistoryTable.COLUMN_NAME_STATUS + " TEXT, " +
								TopupHistoryTable.COLUMN_NAME_DATA_VALUE + " INT, " +
								TopupHistoryTable.COLUMN_NAME_TALKTIME_VALUE + " INT, " +
								"CONSTRAINT airtime_id_unique UNIQUE (" + TopupHistoryTable.COLUMN_NAME_AIRTIME_ID + ") " +
								"ON CONFLICT REPLACE " + " )";

				db.execSQL(SQL_CREATE_TOPUP_HISTORY);
			}

			@Override
			public void rollback(SQLiteDatabase db) {
				// IF EXISTS keeps the rollback from failing when the table is absent.
				String SQL_DELETE_TOPUP_HISTORY = "DROP TABLE IF EXISTS " + TopupHistoryTable.TABLE_NAME;
				db.execSQL(SQL_DELETE_TOPUP_HISTORY);
			}
		});
	}
}
