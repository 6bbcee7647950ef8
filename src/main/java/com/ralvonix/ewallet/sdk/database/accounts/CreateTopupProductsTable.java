/*
 * Migration 4 creates or drops topup_products, where product_id is unique and saving an existing
 * id replaces the whole row; value is a DOUBLE, while bytes and validity_millis are LONG.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreateTopupProductsTable implements Migration {

	@Override
	public void upgrade(SQLiteDatabase db) {
		db
		.execSQL("CREATE TABLE topup_products (_id INTEGER PRIMARY KEY, mobile_brand TEXT,"
				+ "product_id TEXT, value DOUBLE, currency TEXT, bytes LONG, validity_millis LONG,"
				+ " plan_type TEXT, CONSTRAINT product_id_unique UNIQUE (product_id) ON CONFLICT REPLACE "
				+ " )");
	}

	@Override
	public void downgrade(SQLiteDatabase db) {
		db
		.execSQL("DROP TABLE IF EXISTS topup_products");
	}
	
}
