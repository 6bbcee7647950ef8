/*
 * Defines the tab state database schema as numbered migrations and exposes the table and column
 * names that TabStateDatabase queries. Each migration has an apply step that moves the schema up
 * one version and a rollback step that undoes it. The base helper is given the current version and
 * looks migrations up by number through getMigration. Version 1 creates the state blob table, 2
 * the metadata table, 3 adds the desktop mode column and 4 the parent uuid column.
 */
package co.miravio.database.tabstate;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import co.miravio.database.BaseDatabaseHelper;
import co.miravio.database.Migration;

public class TabStateDatabaseHelper extends BaseDatabaseHelper {

    private static final String TAG = TabStateDatabaseHelper.class.getSimpleName();

    public static final String DATABASE_NAME = "TabStateDatabase";
    /**
     * Must equal the highest key in migrations, 4 here; a new schema step needs both a new entry
     * and a raise of this value.
     */
    public static final int DATABASE_VERSION = 4;

    /**
     * Keyed by the schema version each entry produces; filled once by the static block when the
     * class loads.
     */
    private static final SparseArray<Migration> migrations = new SparseArray<Migration>();

    static {
        migrations.put(1, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // With ON CONFLICT REPLACE on tab_uuid, inserting an existing uuid deletes the old
                // row and inserts the new one; setTabWebViewState relies on this to overwrite
                // saved state.
                db.execSQL("CREATE TABLE " + TabStateTable.TABLE_NAME + " ("
                        + TabStateTable._ID + " INTEGER PRIMARY KEY, "
                        + TabStateTable.COLUMN_NAME_TAB_UUID + " TEXT, "
                        + TabStateTable.COLUMN_NAME_PARCEL_DATA + " BLOB, "
                        + "CONSTRAINT tab_uuid_unique "
                        + "UNIQUE (" + TabStateTable.COLUMN_NAME_TAB_UUID + ") "
                        + "ON CONFLICT REPLACE "
                        + " )");
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + TabStateTable.TABLE_NAME);
            }
        });
        migrations.put(2, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // The same replace rule makes setTabMetadata an upsert; the two flags are stored
                // as INTEGER because SQLite has no boolean type.
                db.execSQL("CREATE TABLE " + TabMetadataTable.TABLE_NAME + " ("
                        + TabMetadataTable._ID + " INTEGER PRIMARY KEY, "
                        + TabMetadataTable.COLUMN_NAME_TAB_UUID + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_URL + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_TITLE + " TEXT, "
                        + "CONSTRAINT tab_uuid_unique "
                        + "UNIQUE (" + TabMetadataTable.COLUMN_NAME_TAB_UUID + ") "
                        + "ON CONFLICT REPLACE "
                        + ")");
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS " + TabMetadataTable.TABLE_NAME);
            }
        });
        migrations.put(3, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // DEFAULT 0 means rows saved before this version read back with desktop mode off.
                db.execSQL("ALTER TABLE " + TabMetadataTable.TABLE_NAME
                        + " ADD COLUMN " + TabMetadataTable.COLUMN_NAME_DESKTOP_MODE + " INTEGER DEFAULT 0");
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // The column is removed by rebuilding the table: a copy in its version 2 shape is
                // created, filled from the original, then renamed over it.
                db.execSQL("CREATE TABLE " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " ("
                        + TabMetadataTable._ID + " INTEGER PRIMARY KEY, "
                        + TabMetadataTable.COLUMN_NAME_TAB_UUID + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_URL + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_TITLE + " TEXT, "
                        + "CONSTRAINT tab_uuid_unique "
                        + "UNIQUE (" + TabMetadataTable.COLUMN_NAME_TAB_UUID + ") "
                        + "ON CONFLICT REPLACE "
                        + ")");
                // INSERT with SELECT matches columns by position, so the select list must follow
                // the backup table's column order.
                db.execSQL("INSERT INTO " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " SELECT "
                        + TabMetadataTable._ID + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_UUID + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_INDEX + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_URL + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_TITLE
                        + " FROM " + TabMetadataTable.TABLE_NAME);
                // Dropping the original frees its name for the rename that follows.
                db.execSQL("DROP TABLE " + TabMetadataTable.TABLE_NAME);
                db.execSQL("ALTER TABLE " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " RENAME TO " + TabMetadataTable.TABLE_NAME);
            }
        });
        migrations.put(4, new Migration() {
            @Override
            public void apply(SQLiteDatabase db) {
                // No default is given, so existing rows read a NULL parent, which TabStateDatabase
                // turns into an empty Optional.
                db.execSQL("ALTER TABLE " + TabMetadataTable.TABLE_NAME
                        + " ADD COLUMN " + TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID + " TEXT");
            }

            @Override
            public void rollback(SQLiteDatabase db) {
                // Same rebuild as the version 3 rollback, this time keeping desktop_mode and its
                // default and leaving out parent_tab_uuid.
                db.execSQL("CREATE TABLE " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " ("
                        + TabMetadataTable._ID + " INTEGER PRIMARY KEY, "
                        + TabMetadataTable.COLUMN_NAME_TAB_UUID + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " INTEGER, "
                        + TabMetadataTable.COLUMN_NAME_TAB_URL + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_TAB_TITLE + " TEXT, "
                        + TabMetadataTable.COLUMN_NAME_DESKTOP_MODE + " INTEGER DEFAULT 0, "
                        + "CONSTRAINT tab_uuid_unique "
                        + "UNIQUE (" + TabMetadataTable.COLUMN_NAME_TAB_UUID + ") "
                        + "ON CONFLICT REPLACE "
                        + ")");
                db.execSQL("INSERT INTO " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " SELECT "
                        + TabMetadataTable._ID + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_UUID + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_INDEX + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_URL + ", "
                        + TabMetadataTable.COLUMN_NAME_TAB_TITLE + ", "
                        + TabMetadataTable.COLUMN_NAME_DESKTOP_MODE
                        + " FROM " + TabMetadataTable.TABLE_NAME);
                db.execSQL("DROP TABLE " + TabMetadataTable.TABLE_NAME);
                db.execSQL("ALTER TABLE " + TabMetadataTable.TABLE_NAME + "_backup"
                        + " RENAME TO " + TabMetadataTable.TABLE_NAME);
            }
        });
    }

    /**
     * Names for the blob table, whose _ID column comes from BaseColumns.
     */
    public static abstract class TabStateTable implements BaseColumns {
        public static final String TABLE_NAME = "tab_state";
        public static final String COLUMN_NAME_TAB_UUID = "tab_uuid";
        public static final String COLUMN_NAME_PARCEL_DATA = "parcel_data";

        public static String[] getProjection() {
            return new String[] {
                    COLUMN_NAME_TAB_UUID,
                    COLUMN_NAME_PARCEL_DATA
            };
        }
    }

    /**
     * Reads look columns up with getColumnIndex, so the projection order need not match the
     * table's column order.
     */
    public static abstract class TabMetadataTable implements BaseColumns {
        public static final String TABLE_NAME = "tab_metadata";
        public static final String COLUMN_NAME_TAB_UUID = "tab_uuid";
        public static final String COLUMN_NAME_TAB_PRIVATE = "tab_private";
        public static final String COLUMN_NAME_TAB_INDEX = "tab_index";
        public static final String COLUMN_NAME_TAB_URL = "tab_url";
        public static final String COLUMN_NAME_TAB_TITLE = "tab_title";
        public static final String COLUMN_NAME_DESKTOP_MODE = "desktop_mode";
        public static final String COLUMN_NAME_PARENT_TAB_UUID = "parent_tab_uuid";

        /**
         * A new array is built on every call, so a caller that changes it affects no other caller.
         */
        public static String[] getProjection() {
            return new String[] {
                    COLUMN_NAME_TAB_UUID,
                    COLUMN_NAME_TAB_PRIVATE,
                    COLUMN_NAME_TAB_INDEX,
                    COLUMN_NAME_TAB_URL,
                    COLUMN_NAME_TAB_TITLE,
                    COLUMN_NAME_DESKTOP_MODE,
                    COLUMN_NAME_PARENT_TAB_UUID
            };
        }
    }

    /**
     * Passes the same version constant that getDatabaseVersion returns.
     */
    public TabStateDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    protected int getDatabaseVersion() {
        return DATABASE_VERSION;
    }

    /**
     * Returns null for any version with no entry, such as 0 or 5.
     */
    @Override
    protected Migration getMigration(int version) {
        return migrations.get(version, null);
    }
}
