package com.ralvonix.ewallet.sdk.database.accounts;

import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.Migration;

final class AddPhoneNumberEnabledAndNickname implements Migration {

	@Override
	public void upgrade(SQLiteDatabase db) {
		// DEFAULT 1 marks every existing number as enabled.
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN enabled INTEGER DEFAULT 1");
		db.execSQL("ALTER TABLE phone_numbers ADD COLUMN nickname TEXT");
	}

	@Override
	public void downgrade(SQLiteDatabase db) {
		/*
		 * There's no 'ALTER TABLE DROP COLUMN' in sqlite. So, copy
		 * the data to a backup table, delete the existing table,
		 * recreate it, copy the data back and drop the backup table.
		 */
		db.execSQL("CREATE TEMPORARY TABLE phone_numbers_backup AS SELECT * FROM phone_numbers");
		db.execSQL("DROP TABLE phone_numbers");
		
		// Simply recreate this table from the older migrations.
		AccountsDatabaseHelper.migrations.get(1).upgrade(db);
		
		AccountsDatabaseHelper.migrations.get(2).upgrade(db);
		
		// Leaves out enabled and nickname, so that data is lost. Row ids are newly assigned.
		db.execSQL("INSERT INTO phone_numbers (phone_number, mobile_brand, operator_id, operator_name, circle_id, circle_name) SELECT phone_number, mobile_brand, operator_id, operator_name, circle_id, circle_name FROM phone_numbers_backup");
		
		db.execSQL("DROP TABLE phone_numbers_backup");
	}

}
