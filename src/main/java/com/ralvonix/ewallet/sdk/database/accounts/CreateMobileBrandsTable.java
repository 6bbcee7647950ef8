package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

/**
 * Migration to create a mobile brands table.
 */
final class CreateMobileBrandsTable implements Migration {
	
	/**
	 * Creates the mobile brands table.
	 */
	@Override
	public void upgrade(SQLiteDatabase db) {
		// ON CONFLICT REPLACE makes saving a brand act as an upsert keyed on its name.
		db.execSQL("CREATE TABLE mobile_brands (_id INTEGER PRIMARY KEY, mobile_brand TEXT," +
				"products_last_updated LONG," +
				"CONSTRAINT mobile_brand_unique UNIQUE (mobile_brand) ON CONFLICT REPLACE" +
				" )");
	}

	/**
	 * Removes the mobile brands table.
	 */
	@Override
	public void downgrade(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS mobile_brands");
	}
	
}
