/*
 * Opens the recharge-history SQLite database by its fixed name and version, and creates the
 * records table the first time the file is made.
 */
package co.miravio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RechargeHistoryDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME  = "RechargeHistoryDatabase";
    public static final int    DATABASE_VERSION = 1;

    public RechargeHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(RechargeHistoryRecordTableHelper.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

    }
}
