/*
 * Persists browser tab state in two SQLite tables through TabStateDatabaseHelper. One table holds
 * a metadata row per tab: uuid, private flag, ordering index, url, title, desktop mode and an
 * optional parent. The other holds a WebView state Bundle flattened into a blob through a Parcel.
 * The two tables share the tab uuid but are joined only in code: getTabState and queryTabs build
 * TabState objects from metadata and can call getTabWebViewState for each. deleteTab and vacuum
 * keep both tables and the PNG preview files in the cache directory in step, and one background
 * thread runs the asynchronous state writes in order.
 */
package co.miravio.database.tabstate;

import app.logging.Logger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;

import co.miravio.database.model.TabState;
import co.miravio.database.tabstate.TabStateDatabaseHelper.TabMetadataTable;
import co.miravio.database.tabstate.TabStateDatabaseHelper.TabStateTable;
import co.miravio.helpers.FabricHelper;
import java.util.Optional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A database for storing tab state information including metadata (url, title etc.) and WebView
 * state.
 */
public class TabStateDatabase {

    /**
     * Also names the background HandlerThread, so the same tag appears in thread listings and in
     * log lines.
     */
    private static final String TAG = TabStateDatabase.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly constructed instance.
     */
    private static volatile TabStateDatabase instance = null;

    private static final String TAB_PREVIEW_IMAGE_DIR = "tabstate";

    private final TabStateDatabaseHelper helper;
    private final Handler backgroundThreadHandler;

    /**
     * Only the first call's context is used to build the helper; contexts passed after the
     * instance exists are ignored.
     */
    public static TabStateDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (TabStateDatabase.class) {
                if (instance == null) {
                    instance = new TabStateDatabase(context);
                }
            }
        }
        return instance;
    }

    /**
     * Starts a dedicated HandlerThread that lives as long as the singleton; its handler runs
     * posted work one task at a time in posting order, so async writes for one tab land in the
     * order they were requested.
     */
    private TabStateDatabase(Context context) {
        helper = new TabStateDatabaseHelper(context);
        HandlerThread backgroundThread = new HandlerThread(TAG);
        backgroundThread.start();
        backgroundThreadHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * The metadata table's tab_uuid is UNIQUE ON CONFLICT REPLACE, so saving a tab that already
     * exists replaces its whole row; the two booleans are stored as 1 or 0.
     */
    public void setTabMetadata(TabState tabState) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put(TabMetadataTable.COLUMN_NAME_TAB_UUID, tabState.getUuid());
        values.put(TabMetadataTable.COLUMN_NAME_TAB_PRIVATE, tabState.isPrivate());
        values.put(TabMetadataTable.COLUMN_NAME_TAB_INDEX, tabState.getIndex());
        values.put(TabMetadataTable.COLUMN_NAME_TAB_URL, tabState.getUrl());
        values.put(TabMetadataTable.COLUMN_NAME_TAB_TITLE, tabState.getTitle());
        values.put(TabMetadataTable.COLUMN_NAME_DESKTOP_MODE, tabState.isInDesktopMode());
        // With no parent the column is left out, so a replacing row gets NULL there even if the
        // earlier row had a parent.
        if (tabState.getParentTabUUID().isPresent()) {
            values.put(TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID,
                    tabState.getParentTabUUID().get());
        }
        db.insert(TabMetadataTable.TABLE_NAME, null, values);
    }

    /**
     * Also acts as an upsert by tab uuid; a null bundle is stored as a NULL blob, which
     * getTabWebViewState reads back as null.
     */
    public void setTabWebViewState(final String tabUUID, final Bundle state) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put(TabStateTable.COLUMN_NAME_TAB_UUID, tabUUID);
        values.put(TabStateTable.COLUMN_NAME_PARCEL_DATA, bytesForBundle(state));
        db.insert(TabStateTable.TABLE_NAME, null, values);
    }

    /**
     * Returns at once and runs setTabWebViewState on the background thread; the bundle is only
     * marshalled when that task runs, so changes made to it after posting can still be saved.
     */
    public void setTabWebViewStateAsync(final String tabUUID, final Bundle state) {
        backgroundThreadHandler.post(
                new Runnable() {
                    @Override public void run() {
                        setTabWebViewState(tabUUID, state);
                    }
                }
        );
    }

    /**
     * Returns null when no row matches or the blob is NULL; the uuid constraint allows at most one
     * row, and the loop keeps the last one read.
     */
    public Bundle getTabWebViewState(String tabUUID) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        Bundle state = null;
        final Cursor cursor = db.query(TabStateTable.TABLE_NAME,
                new String[]{ TabStateTable.COLUMN_NAME_PARCEL_DATA },
                TabStateTable.COLUMN_NAME_TAB_UUID + " = ?",
                new String[]{ tabUUID }, null, null, null, null);
        try {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                state =
                        bundleFromBytes(cursor.getBlob(cursor.getColumnIndex(TabStateTable.COLUMN_NAME_PARCEL_DATA)));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return state;
    }

    public Optional<TabState> getTabState(String tabUUID) {
        return getTabState(tabUUID, false);
    }

    /**
     * Returns an empty Optional when no metadata row exists, even if a state blob for the uuid
     * remains; loadWebViewState adds a second query against the state table.
     */
    public Optional<TabState> getTabState(String tabUUID, boolean loadWebViewState) {
        TabState tabState = null;
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(TabMetadataTable.TABLE_NAME, TabMetadataTable.getProjection(),
                TabMetadataTable.COLUMN_NAME_TAB_UUID + " = ?",
                new String[]{ tabUUID }, null, null, null, null);
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Flags come back as integers, so any value above 0 means true; a NULL
                // parent_tab_uuid becomes an empty Optional.
                tabState = new TabState(
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_UUID)),
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_PRIVATE)) > 0,
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_INDEX)),
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_URL)),
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_TITLE)),
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_DESKTOP_MODE)) > 0,
                        Optional.ofNullable(cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID)))
                );
                if (loadWebViewState) {
                    tabState.setWebviewState(getTabWebViewState(tabUUID));
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return Optional.ofNullable(tabState);
    }

    public List<TabState> getTabs() { return queryTabs(false, false); }

    public List<TabState> getTabs(boolean loadWebViewState) { return queryTabs(false, loadWebViewState); }

    public List<TabState> getPrivateTabs() { return queryTabs(true, false); }

    public List<TabState> getPrivateTabs(boolean loadWebViewState) { return queryTabs(true, loadWebViewState); }

    /**
     * Selects one group, private or not, ordered by tab_index ascending, so stored indices 2, 0, 1
     * come back as 0, 1, 2. The flag is bound as "1" or "0" to match the 1 or 0 the boolean put
     * stored. Loading WebView state costs one extra query per tab.
     */
    private List<TabState> queryTabs(boolean priv, boolean alsoLoadWebViewState) {
        final SQLiteDatabase db = helper.getReadableDatabase();
        final Cursor cursor = db.query(TabMetadataTable.TABLE_NAME, TabMetadataTable.getProjection(),
                TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " = ?",
                new String[]{ priv ? "1" : "0" }, null, null, TabMetadataTable.COLUMN_NAME_TAB_INDEX +
                " ASC", null);
        // getCount sizes the list to the number of matched rows before iterating.
        List<TabState> tabStates = new ArrayList<>(cursor.getCount());
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TabState tabState = new TabState(
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_UUID)),
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_PRIVATE)) > 0,
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_INDEX)),
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_URL)),
                        cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_TAB_TITLE)),
                        cursor.getInt(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_DESKTOP_MODE)) > 0,
                        Optional.ofNullable(cursor.getString(cursor.getColumnIndex(TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID)))
                );
                if (alsoLoadWebViewState) {
                    tabState.setWebviewState(getTabWebViewState(tabState.getUuid()));
                }
                tabStates.add(tabState);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return tabStates;
    }

    /**
     * One transaction covers the index shift and both deletes, so they commit together or not at
     * all.
     */
    public void deleteTab(final String tabUUID) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The tab is read first because its index and private flag drive the update below:
            // every higher index in the same group drops by one, so indices 0, 1, 2, 3 with 1
            // deleted end as 0, 1, 2.
            Optional<TabState> toDelete = getTabState(tabUUID);
            if (!toDelete.isPresent()) {
                // Marked successful so endTransaction commits rather than rolls back; nothing has
                // been changed at this point.
                db.setTransactionSuccessful();
                return;
            }

            // Release indices
            // CLEANUP: Maybe we should do this in a 'on delete' trigger?
            db.execSQL("UPDATE " + TabMetadataTable.TABLE_NAME +
                    " SET " + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " = " + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " - 1" +
                    " WHERE " + TabMetadataTable.COLUMN_NAME_TAB_INDEX + " > ?" +
                    " AND " + TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " = ?",
                    new String[] { String.valueOf(toDelete.get().getIndex()),
                            toDelete.get().isPrivate() ? "1" : "0" });

            // The state blob and the metadata row are removed by uuid; the shift above leaves the
            // deleted row alone, since its index is not greater than itself.
            db.delete(TabStateTable.TABLE_NAME, TabStateTable.COLUMN_NAME_TAB_UUID + " = ?",
                    new String[]{tabUUID});
            db.delete(TabMetadataTable.TABLE_NAME, TabMetadataTable.COLUMN_NAME_TAB_UUID + " = ?",
                    new String[]{tabUUID});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // TODO: Try this asynchronously - not sure how long it can take.
    public void vacuum(Context context) {
        // Any tab state without corresponding metadata should be cleaned up.
        SQLiteDatabase db = helper.getWritableDatabase();
        // Orphaned blobs include those left behind by clearPrivateTabs, which removes only
        // metadata rows.
        db.execSQL("DELETE FROM " + TabStateTable.TABLE_NAME +
                " WHERE " + TabStateTable.TABLE_NAME + "." + TabStateTable.COLUMN_NAME_TAB_UUID +
                " NOT IN (" +
                "SELECT " + TabMetadataTable.COLUMN_NAME_TAB_UUID +
                " FROM " + TabMetadataTable.TABLE_NAME +
                ")");

        // Clean up images for tabs that no longer exist
        final File tabStateImageDir = new File(context.getCacheDir(), TAB_PREVIEW_IMAGE_DIR);
        // The directory only exists once saveTabPreviewImage has created it, so there is nothing
        // to scan before then.
        if (tabStateImageDir.exists()) {
            // Only .png files are considered, the name shape that getTabPreviewImageFilename
            // produces.
            File[] images = tabStateImageDir.listFiles(new FilenameFilter() {
                @Override public boolean accept(File dir, String filename) {
                    return filename.endsWith(".png");
                }
            });
            // listFiles returns null when the directory cannot be listed.
            if (images != null) {
                for (File imageFile : images) {
                    String filename = imageFile.getName();
                    // The uuid is the part before the first dot: "abc.png" splits into "abc" and
                    // "png".
                    String[] filenameParts = filename.split("\\.");
                    if (filenameParts.length == 0) { continue; }
                    String tabUUID = filenameParts[0];
                    // Homepage tab images have no tab metadata, so they are always kept
                    boolean homepageTab = "homepage_public".equals(tabUUID) || "homepage_private".equals(tabUUID);
                    // Each file costs one metadata query; deletion is only tried for tabs with no
                    // metadata, and a failed delete is logged and skipped.
                    if (!homepageTab && !getTabState(tabUUID).isPresent() && !imageFile.delete()) {
                        Logger.warn(TAG, "Failed to delete unused tab preview image: "
                                + imageFile.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Removes only private metadata rows; their state blobs stay until vacuum deletes them as
     * orphans.
     */
    public void clearPrivateTabs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(TabMetadataTable.TABLE_NAME,
                TabMetadataTable.COLUMN_NAME_TAB_PRIVATE + " = ?",
                new String[] { String.valueOf(1) });
    }

    /**
     * Flattens the bundle through a pooled Parcel, and null in gives null out; the Parcel is
     * recycled in finally so it goes back to the pool even if writing throws.
     */
    private static byte[] bytesForBundle(Bundle bundle) {
        byte[] data = null;
        if (bundle != null) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                parcel.writeBundle(bundle);
                data = parcel.marshall();
            } finally {
                if (parcel != null) { parcel.recycle(); }
            }
        }
        return data;
    }

    /**
     * Reverses bytesForBundle; a null blob gives a null bundle.
     */
    private static Bundle bundleFromBytes(byte[] data) {
        Bundle bundle = null;
        if (data != null) {
            Parcel parcel = null;
            try {
                parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so without rewinding
                // readBundle would start past the bundle.
                parcel.setDataPosition(0);
                // This class loader resolves any Parcelable classes stored inside the bundle.
                bundle = parcel.readBundle(TabStateDatabase.class.getClassLoader());
            } finally {
                if (parcel != null) { parcel.recycle(); }
            }
        }
        return bundle;
    }

    /**
     * Writes to the tabstate folder in the cache directory, which getTabPreviewImagePath points at
     * and vacuum scans, creating the folder on first use; if it cannot be created only a warning
     * is logged.
     */
    public static void saveTabPreviewImage(Context context, String tabUUID, Bitmap image) {
        File tabStateDir = new File(context.getCacheDir(), TAB_PREVIEW_IMAGE_DIR);
        if (tabStateDir.exists() || tabStateDir.mkdirs()) {
            File tabStateFile = new File(tabStateDir, getTabPreviewImageFilename(tabUUID));
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tabStateFile);
                // PNG is lossless, so the quality argument of 50 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 50, out);
            } catch (FileNotFoundException e) {
                Logger.error(TAG, e.getMessage(), e);
                FabricHelper.logExceptionToCrashlytics(e);
            } finally {
                // The stream is closed in finally whether or not compression succeeded; a failure
                // to close is logged and reported, not thrown.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        Logger.error(TAG, e.getMessage(), e);
                        FabricHelper.logExceptionToCrashlytics(e);
                    }
                }
            }
        } else {
            Logger.warn(TAG, "Failed to create tab state directory " + tabStateDir.getAbsolutePath());
        }
    }

    /**
     * Builds the same path saveTabPreviewImage writes to, without checking that the file exists.
     */
    public static File getTabPreviewImagePath(Context context, String tabUUID) {
        File baseDir = new File(context.getCacheDir(), TAB_PREVIEW_IMAGE_DIR);
        return new File(baseDir, TabStateDatabase.getTabPreviewImageFilename(tabUUID));
    }

    /**
     * vacuum recovers the uuid by cutting this name at its first dot.
     */
    private static String getTabPreviewImageFilename(String tabUUID) {
        return String.format(Locale.ENGLISH, "%s.png", tabUUID);
    }
}
