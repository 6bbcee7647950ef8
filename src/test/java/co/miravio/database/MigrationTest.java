package co.miravio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import co.miravio.database.tabstate.TabStateDatabaseHelper;
import co.miravio.database.tabstate.TabStateDatabaseHelper.TabMetadataTable;
import co.miravio.exceptions.MissingMigrationException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseDatabaseHelper over the tab state schema: a new database runs every migration, a downgrade
 * rolls them back newest first keeping the rows, and an upgrade applies them again.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return names;
    }

    @Test
    public void migrationsRunDownAndUpKeepingRows() {
        TabStateDatabaseHelper helper = new TabStateDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertTrue(columns(db, TabMetadataTable.TABLE_NAME).contains(TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID));
        // The row fills every column that version 4 has, including desktop_mode = 1 and
        // parent_tab_uuid = 'p', so the round trip can show that these two values are lost, not
        // kept.
        db.execSQL("INSERT INTO " + TabMetadataTable.TABLE_NAME + " (tab_uuid, tab_private, tab_index, tab_url, tab_title,"
                + " desktop_mode, parent_tab_uuid) VALUES ('a', 0, 0, 'http://example.com/', 'Example', 1, 'p')");

        // Runs the rollbacks from 4 down to 2 on the already open database, without closing or
        // reopening it.
        helper.onDowngrade(db, 4, 2);
        List<String> version2 = columns(db, TabMetadataTable.TABLE_NAME);
        assertFalse(version2.contains(TabMetadataTable.COLUMN_NAME_DESKTOP_MODE));
        assertFalse(version2.contains(TabMetadataTable.COLUMN_NAME_PARENT_TAB_UUID));

        helper.onUpgrade(db, 2, 4);
        Cursor cursor = db.rawQuery("SELECT tab_url, desktop_mode, parent_tab_uuid FROM " + TabMetadataTable.TABLE_NAME, null);
        try {
            assertTrue(cursor.moveToFirst());
            assertEquals("http://example.com/", cursor.getString(0));
            // Columns dropped by the rollback come back with their defaults.
            assertEquals(0, cursor.getInt(1));
            // parent_tab_uuid held 'p' before the downgrade and reads null after the column is
            // re-added, while tab_url survived because its column was never dropped.
            assertTrue(cursor.isNull(2));
        } finally {
            cursor.close();
        }

        helper.onDowngrade(db, 4, 0);
        assertEquals(0, columns(db, TabMetadataTable.TABLE_NAME).size());
    }

    @Test
    public void aMissingMigrationStopsTheUpgrade() {
        TabStateDatabaseHelper helper = new TabStateDatabaseHelper(RuntimeEnvironment.getApplication());
        try {
            // The schema reaches version 4, so asking for 5 leaves a step with nothing to run.
            helper.onUpgrade(helper.getWritableDatabase(), 4, 5);
            fail();
        } catch (MissingMigrationException expected) {
            // there is no migration to version 5
        }
    }
}
