package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Migration to create the phone numbers table.
 */
final class CreatePhoneNumbersTable implements Migration {

	/**
	 * Creates the phone numbers table.
	 */
	@Override
	public void upgrade(SQLiteDatabase db) {
		// ON CONFLICT REPLACE turns a duplicate insert of a number into a replacement of the old
		// row.
		db
		.execSQL("CREATE TABLE phone_numbers (_id INTEGER PRIMARY KEY, phone_number TEXT" +
				", CONSTRAINT phone_number_unique UNIQUE (phone_number) ON CONFLICT REPLACE" +
				" )");
	}

	/**
	 * Removes the phone numbers table.
	 */
	@Override
	public void downgrade(SQLiteDatabase db) {
		db
		.execSQL("DROP TABLE IF EXISTS phone_numbers");
	}
	
}
