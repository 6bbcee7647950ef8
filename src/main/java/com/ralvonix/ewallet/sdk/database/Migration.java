/*
 * Contract for one schema step: upgrade applies the change to the SQLite database and downgrade
 * reverses it.
 */
package com.ralvonix.ewallet.sdk.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step, applied with upgrade and rolled back with downgrade on the same database.
 */
public interface Migration {

	void upgrade(SQLiteDatabase db);

	void downgrade(SQLiteDatabase db);
	
}
