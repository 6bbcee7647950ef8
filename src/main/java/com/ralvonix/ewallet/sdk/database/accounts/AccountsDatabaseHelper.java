/*
 * Opens the accounts SQLite database and builds its schema from numbered migrations.
 * SQLiteOpenHelper calls onCreate for a new database, and onUpgrade or onDowngrade when the stored
 * version differs from DATABASE_VERSION. Each of these walks the migrations map one version at a
 * time. Because onCreate runs onUpgrade from version 0, new installs reach the same schema through
 * the same steps as upgraded ones.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ralvonix.ewallet.sdk.database.Migration;
import com.ralvonix.ewallet.sdk.exception.MissingMigrationException;

import java.util.HashMap;
import java.util.Map;

public class AccountsDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = AccountsDatabaseHelper.class.getSimpleName();
	
	private static final String DATABASE_NAME = "EWalletAccountsDatabase";
	/**
	 * Must equal the highest key in migrations; raising it without adding that entry makes
	 * onUpgrade throw MissingMigrationException.
	 */
	private static final int DATABASE_VERSION = 6;	//	Number of migrations, basically.
	
	/**
	 * Package-visible so a migration can rerun earlier ones, as AddPhoneNumberEnabledAndNickname
	 * does with 1 and 2.
	 */
	static final Map<Integer, Migration> migrations;
	
	static {	//	Define all database migrations in advance.
		migrations = new HashMap<Integer, Migration>();
		migrations.put(1, new CreatePhoneNumbersTable());
		migrations.put(2, new AddPhoneNumberOperatorColumns());
		migrations.put(3, new CreateMobileBrandsTable());
		migrations.put(4, new CreateTopupProductsTable());
		migrations.put(5, new CreateUserBalancesTable());
		migrations.put(6, new AddPhoneNumberEnabledAndNickname());
	}
	
	public AccountsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "Initializing new database");
		onUpgrade(db,0,DATABASE_VERSION);	//	Treat onCreate as an upgrade from nonexistence.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
		
		// Runs old+1 through new: going from 3 to 6 it applies migrations 4, 5 and 6.
		for (int i = oldVersion + 1; i <= newVersion; i++) {	//	Perform each database migration in sequence.
			if (!migrations.containsKey(i)) {
				throw new MissingMigrationException(DATABASE_NAME, i);
			}
			Log.d(TAG, "Running migration #" + i);
			migrations.get(i).upgrade(db);
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
		// Undoes versions from old down to new+1: going from 6 to 4 it runs downgrade on 6, then
		// on 5.
		for (int i = oldVersion; i > newVersion; i--) {
			if (!migrations.containsKey(i)) {
				throw new MissingMigrationException(DATABASE_NAME, i);
			}
			Log.d(TAG, "Rolling back migration #" + i);
			migrations.get(i).downgrade(db);
		}
	}
	
}
