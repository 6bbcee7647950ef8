/*
 * Migration 5 creates or drops user_balances, which keeps one row per currency_code because a
 * duplicate replaces the row; balance is TEXT, so decimal strings from AccountStore stay exact.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class CreateUserBalancesTable implements Migration {

	@Override
	public void upgrade(SQLiteDatabase db) {
		db
		.execSQL("CREATE TABLE user_balances (_id INTEGER PRIMARY KEY, currency_code TEXT,"
				+ "balance TEXT, updated_at LONG, CONSTRAINT currency_code_unique" +
				" UNIQUE (currency_code) ON CONFLICT REPLACE "
				+ " )");
	}

	@Override
	public void downgrade(SQLiteDatabase db) {
		db
		.execSQL("DROP TABLE IF EXISTS user_balances");
	}
	
}
