package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Migration to add columns for telecom operator attributes to the phone_numbers table.
 */
final class AddPhoneNumberOperatorColumns implements Migration {

	/**
	 * Adds columns to the phone_numbers table to store telecom operator attributes.
	 */
	@Override
	public void upgrade(SQLiteDatabase db) {
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN mobile_brand TEXT");
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN operator_id TEXT");
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN operator_name TEXT");
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN circle_id TEXT");
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN circle_name TEXT");
	}

	/**
	 * Removes the newly-added columns from the phone_numbers table.
	 */
	@Override
	public void downgrade(SQLiteDatabase db) {
		/*
		 * There's no 'ALTER TABLE DROP COLUMN' in sqlite. So, create
		 * a backup table, copy the data over, delete the existing table,
		 * and rename the backup table.
		 */
		db.execSQL("CREATE TABLE phone_numbers_backup(_id, phone_number)");
		// Copies only the version-1 columns, so the operator columns and their data are lost.
		db.execSQL("INSERT INTO phone_numbers_backup SELECT _id, phone_number FROM phone_numbers");
		db.execSQL("DROP TABLE phone_numbers");
		// Renaming changes the name but leaves the copy without the UNIQUE constraint and the
		// INTEGER PRIMARY KEY type.
		db.execSQL("ALTER TABLE phone_numbers_backup RENAME TO phone_numbers");
	}
	
}
