/*
 * Defines the record table's name and column names, and a createTable that builds the table if it
 * is missing. A row pairs a banzou entry (name, id, artist, URL, path, lyric) with a recording's
 * path, size, duration, thumb, date and upload flag. It also holds a URL, path and size for an
 * origin file and for a lyricx file.
 */
package com.melnodex.oldboy.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class RecordTable {
    public static final String TABLE_RECORD = "record_table";

    public static final String BANZOU_NAME = "banzou_name";
    public static final String BANZOU_ID = "banzou_id";
    public static final String BANZOU_URL = "banzou_url";
    public static final String BANZOU_PATH = "banzou_path";

    public static final String RECORD_SIZE = "record_size";
    public static final String RECORD_PATH = "record_path";

    public static final String BANZOU_LYRIC = "banzou_lyric";

    public static final String RECORD_DURATION = "record_duration"; // 录音时间长度
    public static final String RECORD_THUMB = "record_thumb";
    public static final String RECORD_DATE = "record_date";
    /**
     * Declared INTEGER, since SQLite has no boolean type.
     */
    public static final String RECORD_IS_UPLOAD = "record_is_upload";
    /**
     * Despite the constant's name, the column it names is record_artist.
     */
    public static final String BANZOU_ARTIST = "record_artist";
    public static final String ORIGIN_URL = "origin_url";
    public static final String ORIGIN_PATH = "origin_path";
    public static final String ORIGIN_SIZE = "origin_size";
    public static final String LYRICX_URL = "lyricx_url";
    public static final String LYRICX_PATH = "lyricx_path";
    public static final String LYRICX_SIZE = "lyricx_size";

    /**
     * IF NOT EXISTS makes repeat calls do nothing. An existing table is never altered to match
     * this column list.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD + " ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + BANZOU_NAME + " varchar(100), "
                + BANZOU_ID + " INTEGER, "
                + BANZOU_URL + " varchar(100), "
                + BANZOU_PATH + " varchar(100), "
                + RECORD_SIZE + " INTEGER, "
                + RECORD_PATH + " varchar(100), "
                + BANZOU_LYRIC + " varchar(10000), "
                + RECORD_DURATION + " INTEGER, "
                + RECORD_THUMB + " varchar(50), "
                + RECORD_DATE + " INTEGER, "
                + RECORD_IS_UPLOAD + " INTEGER, "
                + BANZOU_ARTIST + " varchar(100), "
                + ORIGIN_URL + " varchar(100),"
                + ORIGIN_PATH + " varchar(100),"
                + ORIGIN_SIZE + " INTEGER, "
                + LYRICX_URL + " varchar(100),"
                + LYRICX_PATH + " varchar(100),"
                + LYRICX_SIZE + " INTEGER "
                + " );";
        db.execSQL(sql);
    }
}
