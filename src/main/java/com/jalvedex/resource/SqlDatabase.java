/*
 * Opens or creates the named database file and makes sure the kv table exists. kvInt and kvSaveInt
 * store ints by key there, while update runs any statement, logs a failure and returns false. The
 * methods that touch db synchronize on the instance, and kvSaveInt gets the same through update.
 */
package com.jalvedex.resource;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/** An SQLite database in the app's database folder, with a key-value table beside the tables of its own. */
public class SqlDatabase {
    protected SQLiteDatabase db;

    public SqlDatabase(String storeName) {
        db = SQLiteDatabase.openOrCreateDatabase(AppSettings.context.getDatabasePath(storeName), null);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set; an override that skips this one leaves no kv table, and kvInt then returns its
        // default.
        createInitialTables();
    }

    protected void createInitialTables() {
        createTable("create table if not exists kv (key TEXT, value INTEGER, PRIMARY KEY(key))");
    }

    protected final void createTable(String sql) {
        update(sql);
    }

    public final synchronized int kvInt(String key, int defaultValue) {
        try (Cursor cursor = db.rawQuery("SELECT value FROM kv WHERE key=?", new String[] { key })) {
            // key is the primary key, so there is at most one row; no row or a read error gives
            // defaultValue.
            return cursor.moveToNext() ? cursor.getInt(0) : defaultValue;
        } catch (Exception e) {
            Log.w(e, "Failed to read %s", key);
            return defaultValue;
        }
    }

    /** Stores value under key; a value equal to defaultValue removes the key. */
    public final void kvSaveInt(String key, int value, int defaultValue) {
        // Storing the default deletes the row, which kvInt reads back as the same default, so only
        // values other than the default take space; REPLACE overwrites an existing key.
        if (value == defaultValue) {
            update("DELETE FROM kv WHERE key=?", key);
        } else {
            update("REPLACE INTO kv (key, value) VALUES (?, ?)", key, value);
        }
    }

    public final synchronized boolean update(String sql, Object... args) {
        try {
            db.execSQL(sql, args);
            return true;
        } catch (Exception e) {
            Log.w(e, "Failed to run %s", sql);
            return false;
        }
    }

    public final synchronized long countForTable(String table) {
        return DatabaseUtils.queryNumEntries(db, table);
    }

    public synchronized void close() {
        db.close();
        db = null;
    }
}
