/*
 * Interface only: each implementation changes one database schema step and reverses it on a given
 * SQLiteDatabase.
 */
package co.miravio.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One numbered schema step: apply moves the schema up to its version, rollback undoes it.
 */
public interface Migration {
    void apply(SQLiteDatabase db);

    void rollback(SQLiteDatabase db);
}
