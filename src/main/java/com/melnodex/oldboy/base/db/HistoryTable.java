/*
 * Defines the history table's name, column names and schema, and creates the table on demand.
 * HistoryDao uses these column constants both to write rows and to read them back by name. It
 * calls createTable before each insert and before each synchronous load.
 */
package com.melnodex.oldboy.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class HistoryTable {
    /**
     * Table name used in the SQL that createTable builds and in HistoryDao's inserts, deletes and
     * trims.
     */
    public static final String TABLE_HISTORY = "history_table";
    public static final String COL_NAME = "col_name";
    /**
     * rid and pid together identify an entry. The schema puts no unique constraint on them, so
     * that rule is kept only by HistoryDao deleting the pair before each insert.
     */
    public static final String COL_RID = "col_rid";
    public static final String COL_PID = "col_pid";
    public static final String COL_PPID = "col_ppid";
    public static final String COL_THIRD_ID = "col_third_party_id";
    public static final String COL_PNAME = "col_pname";
    public static final String COL_SOURCE = "col_source";
    public static final String COL_RESTYPE = "col_res_type";
    public static final String COL_ARTIST = "col_artist";
    public static final String COL_CHILD_COUNT = "col_child_count";

    public static final String COL_CHILD_TYPE = "col_child_type";
    public static final String COL_DLOAD_STATUS = "col_dload_status";
    public static final String COL_DLOAD_LENGTH = "col_dload_length";
    public static final String COL_DLOAD_PROGRESS = "col_dload_progress";
    public static final String COL_FILE_LENGTH = "col_file_length";
    public static final String COL_URL = "col_url";
    public static final String COL_IMG = "col_img";
    public static final String COL_IMG_PURL = "col_img_purl";
    public static final String COL_SUMMARY = "col_summary";
    public static final String COL_PLAY_COUNT = "col_play_count";
    public static final String COL_CREATE_YEAR = "col_create_year";
    public static final String COL_AREA = "col_area";
    public static final String COL_LANG = "col_lang";
    public static final String COL_TAGS = "col_tags";
    public static final String COL_SCORE = "col_score";
    public static final String COL_IS_END = "col_is_end";
    /**
     * Holds seconds since the epoch, as written by HistoryDao, not milliseconds.
     */
    public static final String COL_HISTORY_DATE = "col_history_date";
    public static final String COL_DDURL = "col_ddurl";
    /**
     * Stored as 1 or 0 and read back as true only for 1.
     */
    public static final String COL_IS_SEARCH = "col_is_search";
    public static final String COL_EPISODES_SIZE= "col_episodes_size";
    public static final String COL_EPISODES_VID = "col_episodes_vid";
    public static final String COL_DURATION = "col_duration";


    /**
     * IF NOT EXISTS makes this do nothing once the table exists, which is why callers can run it
     * before each use. It never alters an existing table, so a column added to this statement does
     * not appear in a database that already has the table.
     */
    public static void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " ( "
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COL_NAME + " varchar(100), "
                + COL_RID + " INTEGER, "
                + COL_PID + " INTEGER, "
                + COL_PPID + " INTEGER, "
                + COL_THIRD_ID + " varchar(100), "
                + COL_PNAME + " varchar(100), "
                + COL_SOURCE + " varchar(100), "
                + COL_RESTYPE + " INTEGER, "
                + COL_ARTIST + " varchar(50), "
                + COL_CHILD_COUNT + " INTEGER, "
                + COL_CHILD_TYPE + " INTEGER, "
                + COL_DLOAD_STATUS + " INTEGER, "
                + COL_DLOAD_LENGTH + " INTEGER, "
                + COL_DLOAD_PROGRESS + " INTEGER, "
                + COL_FILE_LENGTH + " INTEGER, "
                + COL_URL + " varchar(100), "
                + COL_IMG_PURL + " varchar(100), "
                + COL_DDURL + " varchar(100),"
                + COL_IMG + " varchar(100), "
                + COL_SUMMARY + " varchar(200), "
                + COL_PLAY_COUNT + " INTEGER, "
                + COL_CREATE_YEAR + " varchar(50), "
                + COL_AREA + " varchar(50), "
                + COL_LANG + " varchar(50), "
                + COL_TAGS + " varchar(50), "
                + COL_SCORE + " varchar(50), "
                + COL_IS_END + " INTEGER, "
                + COL_HISTORY_DATE + " INTEGER, "
                + COL_IS_SEARCH + " INTEGER, "
                + COL_EPISODES_SIZE + " INTEGER, "
                + COL_EPISODES_VID + " INTEGER, "
                + COL_DURATION + " INTEGER "
                + " );";
        db.execSQL(sql);
    }
}
