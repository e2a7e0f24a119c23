/*
 * Creates and opens the local SQLite database holding the navinfo table. Each row stores a title,
 * a description text and a latitude/longitude pair, keyed by an auto-incrementing _id.
 */
package com.cyvitro.hudlite.sqllite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "hudlite.db";//数据库名
        private static final int DATABASE_VERSION = 1;

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps _id rising, so DBManager can sort by it to find the newest
            // entries.
            db.execSQL("CREATE TABLE IF NOT EXISTS navinfo(_id INTEGER PRIMARY KEY AUTOINCREMENT, title VARCHAR, info VARCHAR,lat FLOAT, lng FLOAT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

}
