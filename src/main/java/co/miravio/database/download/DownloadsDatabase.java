/*
 * Stores and reads browser download records in one SQLite table through a single shared instance,
 * which owns the DownloadsDatabaseHelper that opens the database. Reads turn each row into a
 * BrowserDownload, looking up columns by name. Writes turn a whole BrowserDownload, or a single
 * field, into ContentValues matched on download id. Status is stored as the enum constant's name
 * and parsed back by BrowserDownload's String-status constructor, so the two must stay in step.
 * The table's unique constraint on download id makes a repeat recordDownload replace the earlier
 * row.
 */
package co.miravio.database.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.miravio.database.model.BrowserDownload;

import java.util.ArrayList;
import java.util.List;

import static co.miravio.database.download.DownloadsDatabaseHelper.DownloadsTable.*;

public class DownloadsDatabase {

  /**
   * Declared volatile so a thread that sees a non-null instance also sees it fully built, which
   * the double-checked locking in getInstance relies on.
   */
  private static volatile DownloadsDatabase instance;

  /**
   * Only the context from the first call is used; later calls return the same object whatever
   * context they pass.
   */
  public static DownloadsDatabase getInstance(Context context) {
    if (instance == null) {
      synchronized (DownloadsDatabase.class) {
        if (instance == null) {
          instance = new DownloadsDatabase(context);
        }
      }
    }
    return instance;
  }

  private DownloadsDatabaseHelper helper;

  private DownloadsDatabase(Context context) {
    helper = new DownloadsDatabaseHelper(context);
  }

  /**
   * Returns the row whose download id matches, or null when none does; the unique constraint
   * allows at most one match.
   */
  public BrowserDownload getDownload(String downloadId) {
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.query(
        TABLE_NAME,
        new String[] {
            COLUMN_NAME_DOWNLOAD_ID,
            COLUMN_NAME_TIMESTAMP,
            COLUMN_NAME_URL,
            COLUMN_NAME_DOWNLOAD_FILENAME,
            COLUMN_NAME_DOWNLOAD_FOLDER,
            COLUMN_NAME_DOWNLOAD_STATUS,
            COLUMN_NAME_DOWNLOAD_SIZE,
            COLUMN_NAME_DOWNLOAD_MIMETYPE
        },
        COLUMN_NAME_DOWNLOAD_ID + " = ?",
        new String[]{ downloadId },
        null,
        null,
        null);
    try {
      if (cursor.moveToFirst()) {
        // Columns are looked up by name, so the projection order need not match the constructor,
        // which takes folder before filename.
        return new BrowserDownload(
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_ID)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_FOLDER)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_FILENAME)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_MIMETYPE)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_SIZE)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_STATUS))
        );
      }
      return null;
    } finally {
      // Runs after both the early return and the null return, so the cursor is closed on every
      // path.
      cursor.close();
    }
  }

  /**
   * Returns every stored download in whatever order SQLite yields, since no ORDER BY is passed. On
   * an empty table isAfterLast is already true and the list stays empty.
   */
  public List<BrowserDownload> getDownloads() {
    SQLiteDatabase db = helper.getReadableDatabase();
    Cursor cursor = db.query(
        TABLE_NAME,
        new String[] {
            COLUMN_NAME_DOWNLOAD_ID,
            COLUMN_NAME_TIMESTAMP,
            COLUMN_NAME_URL,
            COLUMN_NAME_DOWNLOAD_FILENAME,
            COLUMN_NAME_DOWNLOAD_FOLDER,
            COLUMN_NAME_DOWNLOAD_STATUS,
            COLUMN_NAME_DOWNLOAD_SIZE,
            COLUMN_NAME_DOWNLOAD_MIMETYPE
        },
        null,
        null,
        null,
        null,
        null);
    List<BrowserDownload> downloads = new ArrayList<>();
    try {
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        downloads.add(new BrowserDownload(
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_ID)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TIMESTAMP)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_FOLDER)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_FILENAME)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_MIMETYPE)),
            cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_SIZE)),
            cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DOWNLOAD_STATUS))
        ));
        cursor.moveToNext();
      }
    } finally {
      cursor.close();
    }
    return downloads;
  }

  /**
   * Inserts the download as a row; because of ON CONFLICT REPLACE, an existing row with the same
   * id is replaced rather than rejected. getStatus must not be null, since toString is called on
   * it.
   */
  public void recordDownload(BrowserDownload browserDownload) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_DOWNLOAD_ID, browserDownload.getId());
    values.put(COLUMN_NAME_TIMESTAMP, browserDownload.getTimestamp());
    values.put(COLUMN_NAME_URL, browserDownload.getUrl());
    values.put(COLUMN_NAME_DOWNLOAD_FILENAME, browserDownload.getDownloadFilename());
    values.put(COLUMN_NAME_DOWNLOAD_FOLDER, browserDownload.getDownloadFolder());
    values.put(COLUMN_NAME_DOWNLOAD_MIMETYPE, browserDownload.getMimeType());
    values.put(COLUMN_NAME_DOWNLOAD_SIZE, browserDownload.getSize());
    values.put(COLUMN_NAME_DOWNLOAD_STATUS, browserDownload.getStatus().toString());
    db.insert(TABLE_NAME, null, values);
  }

  /**
   * Changes only the status column of the matching row; an unknown id updates nothing and creates
   * no row.
   */
  public void setDownloadStatus(String downloadId, BrowserDownload.BrowserDownloadStatus status) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_DOWNLOAD_STATUS, status.toString());
    db.update(
        TABLE_NAME,
        values,
        COLUMN_NAME_DOWNLOAD_ID + " = ?",
        new String[]{ downloadId });
  }

  /**
   * Changes only the MIME type column of the matching row; an unknown id updates nothing.
   */
  public void setDownloadMimetype(String downloadId, String mimetype) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_DOWNLOAD_MIMETYPE, mimetype);
    db.update(
        TABLE_NAME,
        values,
        COLUMN_NAME_DOWNLOAD_ID + " = ?",
        new String[]{ downloadId });
  }

  /**
   * Overwrites the stored size of the matching row; an unknown id updates nothing.
   */
  public void setDownloadSize(String downloadId, long sizeBytes) {
    SQLiteDatabase db = helper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put(COLUMN_NAME_DOWNLOAD_SIZE, sizeBytes);
    db.update(
        TABLE_NAME,
        values,
        COLUMN_NAME_DOWNLOAD_ID + " = ?",
        new String[]{ downloadId });
  }

  /**
   * An unknown id deletes nothing.
   */
  public void deleteDownload(String downloadId) {
    helper.getWritableDatabase()
        .delete(
            TABLE_NAME,
            COLUMN_NAME_DOWNLOAD_ID + " = ?",
             new String[]{ downloadId });
  }

  /**
   * Deletes only finished downloads, those that are COMPLETE, ERROR or CANCELLED; PENDING, RUNNING
   * and PAUSED rows are kept.
   */
  public void clearHistory() {
    SQLiteDatabase db = helper.getWritableDatabase();
    db.delete(
        TABLE_NAME,
        COLUMN_NAME_DOWNLOAD_STATUS + " IN (?, ?, ?)",
        new String[]{
            BrowserDownload.BrowserDownloadStatus.COMPLETE.toString(),
            BrowserDownload.BrowserDownloadStatus.ERROR.toString(),
            BrowserDownload.BrowserDownloadStatus.CANCELLED.toString(),
        });
  }
}
