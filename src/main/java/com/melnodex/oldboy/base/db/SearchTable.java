/*
 * Defines the search table and creates it if it is missing. SearchDao reads and writes it by these
 * column names and matches rows on word and source.
 */
package com.melnodex.oldboy.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class SearchTable {
    public static final String TABLE_SEARCH = "search_table";


    public static final String SEARCH_WORD = "search_word";
    /**
     * Declared INTEGER, which SQLite stores in up to 64 bits, so a Java long fits.
     */
    public static final String SEARCH_TIME = "search_time";
    public static final String SEARCH_SOURCE = "search_source";

    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_SEARCH + " ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + SEARCH_WORD + " varchar(100)," // 查找的字符串
                + SEARCH_SOURCE + " varchar(100)," // 搜索源
                + SEARCH_TIME + " INTEGER "  // 搜索时间
                + " );";

        db.execSQL(sql);
    }


}
