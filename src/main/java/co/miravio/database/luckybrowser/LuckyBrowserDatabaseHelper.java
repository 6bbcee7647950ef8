/*
 * Creates and versions the Lucky Browser SQLite schema through numbered migrations held in a
 * static SparseArray. A fresh database runs every migration from version 0 via onCreate; an
 * upgrade applies each version above the old one up to the new one, and a downgrade rolls back
 * each version from the old one down to just above the new one. A version with no registered
 * migration throws MissingMigrationException. Migration 1 creates the rewards table and migration
 * 2 the url_visits table.
 */
package co.miravio.database.luckybrowser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;
import android.util.SparseArray;

import co.miravio.database.Migration;
import co.miravio.exceptions.MissingMigrationException;

public class LuckyBrowserDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "LuckyBrowserDatabase";
	/**
	 * Must equal the highest key in migrations, or onUpgrade throws for the missing version.
	 */
	public static final int DATABASE_VERSION = 2;
	/**
	 * Keyed by schema version; migration i moves the schema from version i - 1 to i and its
	 * rollback undoes that step.
	 */
	private static final SparseArray<Migration> migrations;
	private static final String TAG = LuckyBrowserDatabaseHelper.class.getSimpleName();

	static {
		migrations = new SparseArray<>();
		migrations.put(1, new Migration() {
			@Override
			public void apply(SQLiteDatabase db) {
				// One row per (timestamp_day, credit_index) pair; a conflicting insert replaces
				// the older row.
				db.execSQL("CREATE TABLE " + RewardsTable.TABLE_NAME + " (" +
					RewardsTable._ID + " INTEGER PRIMARY KEY, " +
					RewardsTable.COLUMN_NAME_TIMESTAMP + " LONG, " +
					RewardsTable.COLUMN_NAME_TIMESTAMP_DAY + " LONG, " +
					RewardsTable.COLUMN_NAME_CREDIT_INDEX + " INT, " +
					RewardsTable.COLUMN_NAME_CREDIT_AMOUNT + " INT, " +
					"CONSTRAINT credit_index_unique UNIQUE (" + RewardsTable.COLUMN_NAME_TIMESTAMP_DAY + ", " + RewardsTable.COLUMN_NAME_CREDIT_INDEX + ") ON CONFLICT REPLACE " +
				" )");
			}

			@Override
			public void rollback(SQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS " + RewardsTable.TABLE_NAME);
			}
		});
		migrations.put(2, new Migration() {
			@Override
			public void apply(SQLiteDatabase db) {
				// uploaded defaults to 0, so visits inserted without that column start out pending
				// upload.
				db.execSQL("CREATE TABLE " + UrlVisitsTable.TABLE_NAME + " (" +
					UrlVisitsTable._ID + " INTEGER PRIMARY KEY, " +
					UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY + " LONG, " +
					UrlVisitsTable.COLUMN_NAME_URL + " TEXT, " +
					UrlVisitsTable.COLUMN_NAME_UPLOADED + " INT DEFAULT 0, " +
					"CONSTRAINT url_unique UNIQUE (" + UrlVisitsTable.COLUMN_NAME_VISIT_TIMESTAMP_DAY + ", " + UrlVisitsTable.COLUMN_NAME_URL + ") ON CONFLICT IGNORE" +
				" )");
			}

			@Override
			public void rollback(SQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS " + UrlVisitsTable.TABLE_NAME);
			}
		});
	}

	/**
	 * The rewards table stores the credits issued, one per day and credit index.
	 */
	public static abstract class RewardsTable implements BaseColumns {
		public static final String TABLE_NAME = "rewards";
		public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
		public static final String COLUMN_NAME_TIMESTAMP_DAY = "timestamp_day";
		public static final String COLUMN_NAME_CREDIT_INDEX = "credit_index";
		public static final String COLUMN_NAME_CREDIT_AMOUNT = "credit_amount";
	}

	/**
	 * The url_visits table records the URLs visited per day and whether each has been uploaded.
	 */
	public static abstract class UrlVisitsTable implements BaseColumns {
		public static final String TABLE_NAME = "url_visits";
		public static final String COLUMN_NAME_VISIT_TIMESTAMP_DAY = "visit_timestamp_day";
		public static final String COLUMN_NAME_URL = "url";
		public static final String COLUMN_NAME_UPLOADED = "uploaded";
	}

	public LuckyBrowserDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Initializing new database");
		// Treating a new database as version 0 runs every migration in order, the same path an
		// upgrade takes.
		onUpgrade(db, 0, DATABASE_VERSION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
		// Example: upgrading 1 to 2 runs only migration 2; a gap throws before any later migration
		// is applied.
		for (int i = oldVersion + 1; i <= newVersion; i++) {
			if (migrations.get(i, null) == null) {
				throw new MissingMigrationException(DATABASE_NAME, i);
			}
			Log.d(TAG, "Running migration #" + i);
			migrations.get(i).apply(db);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
		// Example: downgrading 2 to 1 rolls back migration 2 only, dropping url_visits; newVersion
		// itself is kept.
		for (int i = oldVersion; i > newVersion; i--) {
			if (migrations.get(i, null) == null) {
				throw new MissingMigrationException(DATABASE_NAME, i);
			}
			Log.d(TAG, "Rolling back migration #" + i);
			migrations.get(i).rollback(db);
		}
	}
}
