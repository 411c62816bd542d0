/*
 * Names the download table and its columns, and builds the table with every column, later
 * additions included. CommonDbDao reads and writes through these names and DbHelper's upgrade
 * steps add columns by them, so a renamed constant changes the SQL on both paths.
 */
package com.melnodex.oldboy.base.db;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DownloadTable {
    public static final String TABLE_DLOAD = "download_table";

    // 表的列名
    public static final String COL_NAME = "col_name";               // 名字
    /**
     * Rows form a tree: a child's pid holds its parent's rid, and the pair rid and pid picks a row
     * for every update, delete and save.
     */
    public static final String COL_RID = "col_rid";                 // Integer类型，id
    public static final String COL_PID = "col_pid";                 // Integer类型，父id
    public static final String COL_THIRD_ID = "col_third_party_id"; // String类型，第三方id
    public static final String COL_PNAME = "col_pname";             // String类型，父名字
    public static final String COL_SOURCE = "col_source";           // String类型，资源来源
    public static final String COL_RESTYPE = "col_res_type";        // 资源类型
    public static final String COL_ARTIST = "col_artist";           // String类型，歌手名
    public static final String COL_CHILD_COUNT = "col_child_count";
    public static final String COL_CHILD_TYPE = "col_child_type";
    public static final String COL_DLOAD_STATUS = "col_dload_status";   // 下载状态
    public static final String COL_DLOAD_LENGTH = "col_dload_length";   // 已下载长度
    public static final String COL_DLOAD_PROGRESS = "col_dload_progress"; // 下载进度
    public static final String COL_FILE_LENGTH = "col_file_length";   // 文件长度
    public static final String COL_URL = "col_url";                  // 资源url
    /**
     * Added by onUpgrade for databases below version 2; createTable has it for new ones, as it has
     * col_is_search (4), col_has_permission (6) and the two episode columns (10).
     */
    public static final String COL_DDURL = "col_ddurl";
    public static final String COL_IMG = "col_img";                  // 图标地址
    public static final String COL_SUMMARY = "col_summary";
    public static final String COL_PLAY_COUNT = "col_play_count";
    public static final String COL_CREATE_YEAR = "col_create_year"; // 年份
    public static final String COL_AREA = "col_area";               // 地区
    public static final String COL_LANG = "col_lang";               // 语言
    public static final String COL_TAGS = "col_tags";
    public static final String COL_SCORE = "col_score";             // 评分
    public static final String COL_IS_END = "col_is_end";           // 是否(0,1)
    public static final String COL_IS_SEARCH = "col_is_search";            // 是否(0,1)
    public static final String COL_DURATION = "col_duration";       // 持续时长
    public static final String COL_DANCE_ID = "col_dance_id";
    public static final String COL_HAS_PERMISSION = "col_has_permission"; // 是否有存储权限
    public static final String COL_EPISODES_SIZE = "col_episodes_size"; // 剧集数
    public static final String COL_EPISODES_VID = "col_episodes_vid"; // 视频id

    /**
     * IF NOT EXISTS makes repeat calls do nothing once the table exists, so query and saveBean can
     * call it every time; it never adds columns to an older table, which is left to
     * DbHelper.onUpgrade.
     */
    public static void createTable(SQLiteDatabase db) {
        // The _id key is SQLite's own; the DAO never reads it and finds rows by rid and pid.
        // SQLite does not enforce varchar lengths, so longer text is stored in full.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_DLOAD + " ( " + BaseColumns._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " + COL_NAME + " varchar(100), " + COL_RID
                + " INTEGER, " + COL_PID + " INTEGER, " + COL_THIRD_ID + " varchar(100), " + COL_PNAME
                + " varchar(100), " + COL_SOURCE + " varchar(100), " + COL_RESTYPE + " INTEGER, " + COL_ARTIST
                + " varchar(50), " + COL_CHILD_COUNT + " INTEGER, " + COL_CHILD_TYPE + " INTEGER, "
                + COL_DLOAD_STATUS + " INTEGER, " + COL_DLOAD_LENGTH + " INTEGER, " + COL_DLOAD_PROGRESS + " INTEGER, "
                + COL_FILE_LENGTH + " INTEGER, " + COL_URL + " varchar(100), " + COL_DDURL + " varchar(100),"
                + COL_IMG + " varchar(100), " + COL_SUMMARY + " varchar(200), " + COL_PLAY_COUNT + " INTEGER, "
                + COL_CREATE_YEAR + " varchar(50), " + COL_AREA + " varchar(50), "
                + COL_LANG + " varchar(50), " + COL_TAGS + " varchar(50), " + COL_SCORE + " varchar(50), "
                + COL_IS_END + " INTEGER, " + COL_IS_SEARCH + " INTEGER, " + COL_DANCE_ID + " INTEGER, " +
                COL_HAS_PERMISSION + " INTEGER, " + COL_EPISODES_SIZE + " INTEGER, " + COL_EPISODES_VID + " INTEGER, " +
                COL_DURATION + " INTEGER " + " );";
        db.execSQL(sql);
    }

}
