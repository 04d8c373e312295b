package io.requery.android.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Stand-in for requery's sqlite-android SQLiteDatabase, which no registry serves: the members the
 * app calls, handed on to the platform's android.database.sqlite.SQLiteDatabase.
 */
public class SQLiteDatabase {
    /**
     * Every call runs on the device's own SQLite here, not the SQLite build that requery ships
     * with its library.
     */
    private final android.database.sqlite.SQLiteDatabase database;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase database) {
        this.database = database;
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void close() {
        database.close();
    }
}
