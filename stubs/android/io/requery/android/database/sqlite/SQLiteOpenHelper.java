package io.requery.android.database.sqlite;

import android.content.Context;

/**
 * Stand-in for requery's sqlite-android SQLiteOpenHelper, which no registry serves: opens the
 * database through the platform's helper and hands onCreate and onUpgrade the wrapped database.
 */
public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(Context context, String name,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * Each call wraps anew, so two calls give different objects over one platform database, where
     * requery hands back the same one.
     */
    public SQLiteDatabase getReadableDatabase() {
        return new SQLiteDatabase(helper.getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase() {
        return new SQLiteDatabase(helper.getWritableDatabase());
    }
}
