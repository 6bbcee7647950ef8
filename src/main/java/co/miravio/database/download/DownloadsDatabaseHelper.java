/*
 * Defines the downloads table's schema and the database name and version on top of
 * BaseDatabaseHelper. Schema steps sit in a static map keyed by version number; each pairs a step
 * that creates the table with a rollback that drops it, and getMigration hands them out by
 * version.
 */
package co.miravio.database.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.SparseArray;

import co.miravio.database.BaseDatabaseHelper;
import co.miravio.database.Migration;

public class DownloadsDatabaseHelper extends BaseDatabaseHelper {

  /**
   * getDatabaseVersion returns this same constant, and it is also passed to the superclass
   * constructor.
   */
  public static final int DATABASE_VERSION = 1;
  public static final String DATABASE_NAME = "DownloadsDatabase";

  public DownloadsDatabaseHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  protected int getDatabaseVersion() {
    return DATABASE_VERSION;
  }

  private static final SparseArray<Migration> migrations = new SparseArray<>();

  static {
    // Version 1 builds the whole table. download_id has a UNIQUE constraint with ON CONFLICT
    // REPLACE, so inserting an existing id deletes the old row and inserts the new one, which gets
    // a new _ID.
    migrations.put(1, new Migration() {
      @Override
      public void apply(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + DownloadsTable.TABLE_NAME + " ("
            + DownloadsTable._ID + " INTEGER PRIMARY KEY, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_ID + " TEXT, "
            + DownloadsTable.COLUMN_NAME_TIMESTAMP + " LONG, "
            + DownloadsTable.COLUMN_NAME_URL + " TEXT, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_FOLDER + " TEXT, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_FILENAME + " TEXT, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_STATUS + " TEXT, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_MIMETYPE + " TEXT, "
            + DownloadsTable.COLUMN_NAME_DOWNLOAD_SIZE + " LONG, "
            + "CONSTRAINT " + DownloadsTable.COLUMN_NAME_DOWNLOAD_ID + "_unique UNIQUE (" + DownloadsTable.COLUMN_NAME_DOWNLOAD_ID + ") ON CONFLICT REPLACE "
            + ")"
        );
      }

      @Override
      public void rollback(SQLiteDatabase db) {
        // Undoes version 1; IF EXISTS lets it run even when the table is already gone.
        db.execSQL("DROP TABLE IF EXISTS " + DownloadsTable.TABLE_NAME);
      }
    });
  }

  @Override
  protected Migration getMigration(int version) {
    // Returns null for any version with no entry, for example 2 while only version 1 is
    // registered.
    return migrations.get(version, null);
  }

  /**
   * Holds the table and column names used both by the schema above and by the queries in
   * DownloadsDatabase; _ID comes from BaseColumns.
   */
  public static abstract class DownloadsTable implements BaseColumns {
    public static final String TABLE_NAME = "downloads";
    public static final String COLUMN_NAME_DOWNLOAD_ID = "download_id";
    public static final String COLUMN_NAME_TIMESTAMP = "timestamp";
    public static final String COLUMN_NAME_URL = "url";
    public static final String COLUMN_NAME_DOWNLOAD_FOLDER = "download_folder";
    public static final String COLUMN_NAME_DOWNLOAD_FILENAME = "download_filename";
    public static final String COLUMN_NAME_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_NAME_DOWNLOAD_MIMETYPE = "download_mimetype";
    public static final String COLUMN_NAME_DOWNLOAD_SIZE = "download_size";
  }

}
