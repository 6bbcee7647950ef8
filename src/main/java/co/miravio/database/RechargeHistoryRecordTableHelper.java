/*
 * Holds the table name, column names and CREATE TABLE statement for recharge records, which the
 * database helper uses to create the table and RechargeHistoryDatabase uses to insert and query.
 */
package co.miravio.database;

import android.provider.BaseColumns;

public abstract class RechargeHistoryRecordTableHelper implements BaseColumns {

    public static final String TABLE_NAME            = "recharge_history_records";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_AIRTIME_ID = "airtime_id";
    public static final String COLUMN_NAME_DATA_VALUE = "data_value";
    public static final String COLUMN_NAME_TALKTIME_VALUE = "talktime_value";
    public static final String COLUMN_NAME_STATUS = "status";
    /**
     * The query reads columns by name, so this order does not affect how rows are read back.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_NAME_AIRTIME_ID,COLUMN_NAME_DATA_VALUE,COLUMN_NAME_TALKTIME_VALUE,COLUMN_NAME_STATUS,COLUMN_NAME_TIMESTAMP};
    private static final String TEXT_TYPE = " TEXT";
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Gives timestamp INTEGER PRIMARY KEY, then airtime_id TEXT, data_value INTEGER,
     * talktime_value INTEGER and status TEXT; as an INTEGER PRIMARY KEY, timestamp is SQLite's row
     * id, so each value is unique.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_NAME_TIMESTAMP  + INTEGER_TYPE +" PRIMARY KEY" + COMMA_SEP +
                    COLUMN_NAME_AIRTIME_ID   + TEXT_TYPE + COMMA_SEP +
                    COLUMN_NAME_DATA_VALUE  + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_TALKTIME_VALUE  + INTEGER_TYPE + COMMA_SEP +
                    COLUMN_NAME_STATUS   + TEXT_TYPE +
                    " )";
}
