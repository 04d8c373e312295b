/*
 * Defines the on-device chat schema and how it is built. Version 7 of the database has three
 * tables with integer autoincrement keys, and any version change drops them all and recreates them
 * empty.
 */
package vn.velmeza.agrivinhlong3.database;

import android.content.Context;
import android.util.Log;

import io.requery.android.database.sqlite.SQLiteDatabase;
import io.requery.android.database.sqlite.SQLiteOpenHelper;

public class MySQLLite extends SQLiteOpenHelper {
    public MySQLLite(Context context) {
        // Raising this version number triggers onUpgrade on the next open.
        super(context, "dbcagritel", null, 7);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the positions that Database reads by index.
        String sqlMessage = "create table message(id INTEGER PRIMARY KEY AUTOINCREMENT,idphong text, nguoigui text, noidung text, type int, listseen text, ngaytao long, isup text, user text );";
        String sqlUser = "create table user(iduser INTEGER PRIMARY KEY AUTOINCREMENT,permission  int, infouser text );";
        String sqlroom = "create table phong(id INTEGER PRIMARY KEY AUTOINCREMENT,iduser text, lasttime long, user text, lastmessage text, listuser text, type int, name text, avt text );";
        db.execSQL(sqlMessage);
        db.execSQL(sqlUser);
        db.execSQL(sqlroom);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(MySQLLite.class.getName(),
                "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // All cached chat data is lost on upgrade; it is not migrated.
        db.execSQL("DROP TABLE IF EXISTS message");
        db.execSQL("DROP TABLE IF EXISTS phong");
        db.execSQL("DROP TABLE IF EXISTS user");
        onCreate(db);
    }
}
