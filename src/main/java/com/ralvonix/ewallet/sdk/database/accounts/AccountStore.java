/*
 * Stores a wallet user's phone numbers, mobile brands, top-up products and per-currency balances
 * in a local SQLite database behind one shared instance. Write methods fill ContentValues and
 * insert or update a row. Read methods query one table, turn each cursor row into a model object
 * and close the cursor in a finally block. Every table has a unique key declared ON CONFLICT
 * REPLACE, so a plain insert for an existing key replaces that row. Only saveBalance guards order,
 * keeping a stored balance unless the new one is at least as recent.
 */
package com.ralvonix.ewallet.sdk.database.accounts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.database.model.MobileBrand;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.database.model.TopupProduct;
import com.ralvonix.ewallet.sdk.util.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AccountStore {
	
	@SuppressWarnings("unused")
	private static final String TAG = AccountStore.class.getSimpleName();
	
	/**
	 * Created on the first getInstance call and reused afterwards; later calls use their context
	 * argument only to call getApplicationContext on it.
	 */
	private static AccountStore instance;
	
	/**
	 * Retrieves an existing instance of AccountStore, or creates one if it doesn't exist.
	 * 
	 * @param context	A valid Context object
	 * @return			An instance of AccountStore
	 */
	public static AccountStore getInstance(Context context) {
		// The application context lives as long as the process, so the shared instance holds no
		// shorter-lived context. A null argument throws NullPointerException here even when an
		// instance already exists.
		context = context.getApplicationContext();
		if (instance == null) {
			instance = new AccountStore(context);
		}
		return instance;
	}
	
	private AccountsDatabaseHelper helper;
	
	private AccountStore(Context context) {
		helper = new AccountsDatabaseHelper(context);
	}
	
	/**
	 * Because phone_number is unique with ON CONFLICT REPLACE, saving a number that is already
	 * stored deletes the old row and inserts this one with a new _id. The enabled flag is stored
	 * as an integer 1 or 0, which readers treat as true when above zero.
	 */
	public void savePhoneNumber(PhoneNumber number) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("phone_number", number.getNumber());
		values.put("operator_id", number.getOperatorId());
		values.put("circle_id", number.getCircleId());
		values.put("operator_name", number.getOperatorName());
		values.put("circle_name", number.getCircleName());
		values.put("mobile_brand", number.getMobileBrand());
		values.put("nickname", number.getNickname());
		values.put("enabled", number.isEnabled());
		db.insert("phone_numbers", null, values);
	}
	
	/**
	 * Changes only mobile_brand for the matching number; an unknown number matches no row and
	 * nothing is written.
	 */
	public void setPhoneNumberMobileBrand(String phoneNumber, String mobileBrand) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mobile_brand", mobileBrand);
		db.update("phone_numbers", values, "phone_number = ?", new String[] {phoneNumber});
	}
	
	/**
	 * A product_id already present is replaced as a whole row, so re-saving a product overwrites
	 * the earlier copy rather than duplicating it.
	 */
	public void saveTopupProduct(TopupProduct product) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mobile_brand", product.getMobileBrand());
		values.put("product_id", product.getProductId());
		values.put("value", product.getValue());
		values.put("currency", product.getCurrency());
		values.put("bytes", product.getBytes());
		values.put("validity_millis", product.getValidityMillis());
		values.put("plan_type", product.getPlanType());
		db.insert("topup_products", null, values);
	}
	
	public void saveMobileBrand(MobileBrand brand) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("mobile_brand", brand.getName());
		values.put("products_last_updated", brand.getProductsLastUpdated());
		db.insert("mobile_brands", null, values);
	}
	
	/**
	 * Update only: if no brand row with this name exists, the timestamp is not stored anywhere.
	 */
	public void setMobileBrandProductsLastUpdated(String name, long productsLastUpdated) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("products_last_updated", productsLastUpdated);
		db.update("mobile_brands", values, "mobile_brand = ?", new String[] {name});
	}
	
	public void saveBalance(Balance balance) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("currency_code", balance.getCurrency());
		// Stored as text rather than a number so the exact decimal survives; toPlainString avoids
		// exponent form, so a BigDecimal of 1E+3 is written as 1000.
		values.put("balance", balance.getBalance().toPlainString());
		values.put("updated_at", balance.getUpdatedAt());
		
		// Insert the row if it is missing, then overwrite it only if this balance is not older.
		db.beginTransaction();
		// CONFLICT_IGNORE on the statement overrides the table's ON CONFLICT REPLACE, so an
		// existing row for this currency is left untouched here instead of being replaced
		// unconditionally.
		db.insertWithOnConflict("user_balances", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		// Overwrites only when the stored updated_at is not greater than the new one. With stored
		// 200, a new 150 matches nothing and keeps the old balance, while a new 200 or 250
		// overwrites it. The bound string compares numerically because the LONG column has numeric
		// affinity.
		db.update("user_balances", values, "currency_code = ? AND updated_at <= ?", new String[] { balance.getCurrency(), String.valueOf(balance.getUpdatedAt()) });
		// Marking success before endTransaction commits the insert and update together.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Returns null for a null code. Otherwise a missing row yields a zero balance with updated_at
	 * 0, which is not saved.
	 */
	public Balance getBalance(String currencyCode) {
		Balance balance = null;
		if (currencyCode != null) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = db.query("user_balances", 
					new String[] {
							"currency_code", 
							"balance",
							"updated_at"
					}, 
					"currency_code = ?", 
					new String[] {currencyCode}, 
					null, 
					null,
					"updated_at DESC",
					"1");
			try {
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs and balance stays null.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String balanceStr = cursor.getString(cursor.getColumnIndex("balance"));
					BigDecimal balanceDecimal = new BigDecimal(balanceStr);
					balance = new Balance(
							cursor.getString(cursor.getColumnIndex("currency_code")), 
							balanceDecimal, 
							cursor.getLong(cursor.getColumnIndex("updated_at")));
					cursor.moveToNext();
				}
			} finally {
				cursor.close();
			}
			if (balance == null) {
				balance = new Balance(currencyCode, new BigDecimal(0), 0);
			}
		}
		return balance;
	}
	
	/**
	 * Returns every stored number, disabled ones included, in no guaranteed order; an empty table
	 * gives an empty array.
	 */
	public PhoneNumber[] getAllPhoneNumbers() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("phone_numbers", 
				new String[] {
						"phone_number", 
						"operator_id", 
						"operator_name",
						"circle_id",
						"circle_name",
						"mobile_brand",
						"nickname",
						"enabled"
				}, 
				null, 
				null, 
				null, 
				null, 
				null);
		return toPhoneNumbers(cursor);
	}
	
	/**
	 * Rows that existed before the enabled column was added got its default of 1, so they are
	 * returned here.
	 */
	public PhoneNumber[] getEnabledPhoneNumbers() {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("phone_numbers", 
				new String[] {
						"phone_number", 
						"operator_id", 
						"operator_name",
						"circle_id",
						"circle_name",
						"mobile_brand",
						"nickname",
						"enabled"
				}, 
				"enabled > 0", 
				null, 
				null, 
				null, 
				null);
		return toPhoneNumbers(cursor);
	}
	
	/**
	 * Consumes and closes the given cursor, so callers must not use it afterwards; every column
	 * read below must be in the caller's projection.
	 */
	private PhoneNumber[] toPhoneNumbers(Cursor cursor) {
		List<PhoneNumber> numbers = new ArrayList<PhoneNumber>();
		PhoneNumber number;
		try {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				number = new PhoneNumber(
						cursor.getString(cursor.getColumnIndex("phone_number")),
						cursor.getString(cursor.getColumnIndex("mobile_brand")),
						cursor.getString(cursor.getColumnIndex("operator_id")),
						cursor.getString(cursor.getColumnIndex("circle_id")),
						cursor.getString(cursor.getColumnIndex("operator_name")),
						cursor.getString(cursor.getColumnIndex("circle_name")),
						cursor.getString(cursor.getColumnIndex("nickname")),
						cursor.getInt(cursor.getColumnIndex("enabled")) > 0
				);
				numbers.add(number);
				cursor.moveToNext();
			}
		} finally {
			cursor.close();
		}
		PhoneNumber[] numbersArray = new PhoneNumber[numbers.size()];
		numbers.toArray(numbersArray);
		return numbersArray;
	}
	
	/**
	 * Returns null without querying when StringUtils.isEmpty accepts the argument, and null when
	 * no row matches.
	 */
	public PhoneNumber getPhoneNumber(String phoneNumberStr) {
		PhoneNumber number = null;
		if (!StringUtils.isEmpty(phoneNumberStr)) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor result = db.query("phone_numbers", 
				new String[] {
					"phone_number", 
					"operator_id", 
					"operator_name",
					"circle_id",
					"circle_name",
					"mobile_brand",
					"nickname",
					"enabled"
				}, 
				"phone_number = ?", 
				new String[] {phoneNumberStr}, 
				null, 
				null, 
				null);
			try {
				result.moveToFirst();
				// Stops after the first row; the unique phone_number constraint allows at most one
				// anyway.
				while (number == null && !result.isAfterLast()) {
					number = new PhoneNumber(
							result.getString(result.getColumnIndex("phone_number")),
							result.getString(result.getColumnIndex("mobile_brand")),
							result.getString(result.getColumnIndex("operator_id")),
							result.getString(result.getColumnIndex("circle_id")),
							result.getString(result.getColumnIndex("operator_name")),
							result.getString(result.getColumnIndex("circle_name")),
							result.getString(result.getColumnIndex("nickname")),
							result.getInt(result.getColumnIndex("enabled")) > 0
						);
					result.moveToNext();
				}
			} finally {
				result.close();
			}
		}
		return number;
	}
	
	/**
	 * Returns null when no brand with this name is stored; otherwise builds the brand from the
	 * first matching row only.
	 */
	public MobileBrand getMobileBrand(String name) {
		MobileBrand brand = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor result = db.query("mobile_brands", 
				new String[] {"mobile_brand", "products_last_updated"}, 
				"mobile_brand = ?", 
				new String[] {name}, 
				null, 
				null, 
				null);
			try {
				result.moveToFirst();
				while (brand == null && !result.isAfterLast()) {
					brand = new MobileBrand(
					result.getString(result.getColumnIndex("mobile_brand")), 
					result.getLong(result.getColumnIndex("products_last_updated")));
					result.moveToNext();
				}
			} finally {
				result.close();
			}
		
		return brand;
	}
	
	public TopupProduct getTopupProduct(String productId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor result = db.query("topup_products", 
			new String[] {
				"mobile_brand", 
				"product_id", 
				"value", 
				"currency",
				"bytes",
				"validity_millis",
				"plan_type"
			}, 
			"product_id = ?",
			new String[] {productId},
			null,
			null,
			null);
		
		try {
			result.moveToFirst();
			// The return inside try still runs the finally block, so the cursor is closed on both
			// the found and the not-found paths.
			if (!result.isAfterLast()) {
				return new TopupProduct(
						result.getString(result.getColumnIndex("mobile_brand")),
						result.getString(result.getColumnIndex("product_id")),
						result.getDouble(result.getColumnIndex("value")),
						result.getString(result.getColumnIndex("currency")),
						result.getLong(result.getColumnIndex("bytes")),
						result.getLong(result.getColumnIndex("validity_millis")),
						result.getString(result.getColumnIndex("plan_type")));
			}
		} finally {
			result.close();
		}
		
		return null;
	}
	
	/**
	 * Returns an empty array, never null, when the brand has no stored products.
	 */
	public TopupProduct[] getTopupProducts(String mobileBrand) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor result = db.query("topup_products", 
				new String[] {
					"mobile_brand", 
					"product_id", 
					"value", 
					"currency",
					"bytes",
					"validity_millis",
					"plan_type"
				}, 
				"mobile_brand = ?", 
				new String[] {mobileBrand}, 
				null, 
				null, 
				null);
			List<TopupProduct> productList = new ArrayList<TopupProduct>();
			TopupProduct product;
			try {
				result.moveToFirst();
				while (!result.isAfterLast()) {
					product = new TopupProduct(
							result.getString(result.getColumnIndex("mobile_brand")),
							result.getString(result.getColumnIndex("product_id")),
							result.getDouble(result.getColumnIndex("value")),
							result.getString(result.getColumnIndex("currency")),
							result.getLong(result.getColumnIndex("bytes")),
							result.getLong(result.getColumnIndex("validity_millis")),
							result.getString(result.getColumnIndex("plan_type"))
					);
					productList.add(product);
					result.moveToNext();
				}
			} finally {
				result.close();
			}
			TopupProduct[] productArray = new TopupProduct[productList.size()];
			productList.toArray(productArray);
			return productArray;
	}
	
}
