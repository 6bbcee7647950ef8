/*
 * Turns SQLiteOpenHelper's create, upgrade and downgrade callbacks into runs over migrations that
 * subclasses supply, each of which applies or rolls back one version step. A new database is
 * treated as an upgrade from version 0. A missing step throws MissingMigrationException. Because
 * SQLiteOpenHelper runs these callbacks inside a transaction, the throw also undoes the steps
 * already applied in that run.
 */
package co.miravio.database;

import app.logging.Logger;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.miravio.exceptions.MissingMigrationException;

/**
 * Builds a schema from numbered migrations 1..getDatabaseVersion(); a new database runs them all,
 * an upgrade runs the newer ones in order and a downgrade rolls them back newest first.
 */
public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = BaseDatabaseHelper.class.getSimpleName();

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    protected abstract int getDatabaseVersion();

    /**
     * The migration that brings the schema to this version, or null if there is none.
     */
    protected abstract Migration getMigration(int version);

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug(TAG, "Initializing new database " + getDatabaseName());
        // For example, version 3 runs migrations 1, 2 and 3, in that order.
        onUpgrade(db, 0, getDatabaseVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Upgrade called, version " + oldVersion + " to version " + newVersion);
        // Upgrading from 2 to 4 applies migrations 3 and then 4; equal versions run nothing.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            Migration migration = getMigration(i);
            if (migration == null) {
                throw new MissingMigrationException(getDatabaseName(), i);
            }
            Logger.debug(TAG, "Running migration #" + i);
            migration.apply(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(TAG, "Downgrade called, version " + oldVersion + " to version " + newVersion);
        // Downgrading from 4 to 2 rolls back 4 and then 3; migration 2 stays because it defines
        // version 2.
        for (int i = oldVersion; i > newVersion; i--) {
            Migration migration = getMigration(i);
            if (migration == null) {
                throw new MissingMigrationException(getDatabaseName(), i);
            }
            Logger.debug(TAG, "Rolling back migration #" + i);
            migration.rollback(db);
        }
    }
}
