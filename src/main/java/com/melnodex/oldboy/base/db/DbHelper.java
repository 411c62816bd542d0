/*
 * Opens the app database as one shared SQLiteOpenHelper built on the application context. onCreate
 * makes all four tables at once; onUpgrade runs, in order, each step whose number is above the
 * stored version, so a database at version 3 runs steps 4 through 10. New columns go through
 * addColumn, which first checks hasColumn, so a step finding its column already present changes
 * nothing.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melnodex.oldboy.App;
import com.melnodex.common.util.StringUtils;

public class DbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "melnodex_opera.db";
    /**
     * Read once when the helper is built; the database runs onUpgrade when this is above its
     * stored version.
     */
    public static Integer VERSION = 10;
    private static DbHelper instance;

    public static DbHelper getInstance() {
        if (instance == null) {
            synchronized (DbHelper.class) {
                if (instance == null) {
                    instance = new DbHelper();
                }
            }
        }
        return instance;
    }

    private DbHelper() {
        super(App.getContext(), DB_NAME, null, VERSION);

    }

    /**
     * type is appended right after the name, so it must bring its own spaces, as every caller's "
     * INTEGER " does.
     */
    private void addColumn(SQLiteDatabase db, String tableName, String colName, String type) {
        if (hasColumn(db, tableName, colName)) {
            return;
        }

        StringBuilder sql = new StringBuilder();
        sql.append("ALTER TABLE ");
        sql.append(tableName);
        sql.append(" ADD COLUMN ");
        sql.append(colName);
        sql.append(type);
        db.execSQL(sql.toString());
    }

    /**
     * Asks for no rows just to read the column names; any error, such as a missing table, gives
     * false.
     */
    private boolean hasColumn(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            result = null != cursor && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    //判断表是否存在
    public boolean tableExists(SQLiteDatabase db, String tableName) {
        // Counts sqlite_master entries of type table with the trimmed name; an empty name or any
        // error gives false.
        if (StringUtils.isEmpty(tableName)) {
            return false;
        } else {
            boolean result = false;
            try {
                String sql = "select count(*) as c from sqlite_master where type ='table' and name =? ";
                Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        result = true;
                    }
                }
            } catch (Exception e) {
            }
            return result;
        }
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // onUpgrade does not run for a new database, so these createTable calls must already hold
        // every current column.
        DownloadTable.createTable(db);
        HistoryTable.createTable(db);
        SearchTable.createTable(db);
        RecordTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps are separate tests against oldVersion, not a switch, so every later step runs
        // as well.
        if (2 > oldVersion) {
            addColumn(db, DownloadTable.TABLE_DLOAD, DownloadTable.COL_DDURL, " varchar(100) ");
        }

        if (3 > oldVersion) {
            HistoryTable.createTable(db);
        }

        if (4 > oldVersion) {
            addColumn(db, DownloadTable.TABLE_DLOAD, DownloadTable.COL_IS_SEARCH, " INTEGER ");
            addColumn(db, "history_table", DownloadTable.COL_IS_SEARCH, " INTEGER ");
        }

        // Moves the row with rid -12 under pid 6 and renames it; a SQL error is printed and the
        // upgrade goes on to the next step.
        if (5 > oldVersion) {
            try {
                ContentValues cv = new ContentValues();
                cv.put(DownloadTable.COL_PID, 6);
                cv.put(DownloadTable.COL_NAME, "舞曲视频");
                db.update(DownloadTable.TABLE_DLOAD, cv, DownloadTable.COL_RID + "=-12", null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (6 > oldVersion) {
            try {
                // Adds the permission column and sets it to 1 on every existing download row, so
                // older rows read back as having permission.
                addColumn(db, DownloadTable.TABLE_DLOAD, DownloadTable.COL_HAS_PERMISSION, " INTEGER ");
                ContentValues values = new ContentValues();
                values.put(DownloadTable.COL_HAS_PERMISSION, 1);
                db.update(DownloadTable.TABLE_DLOAD, values, null, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        if (7 > oldVersion) {
            SearchTable.createTable(db);
        }

        if (8 > oldVersion) {
            RecordTable.createTable(db);
        }

        if (9 > oldVersion) {
            // Each add is skipped if record_table already has the column, whether or not step 8
            // just created the table.
            addColumn(db, "record_table", "origin_path", " varchar(100) ");
            addColumn(db, "record_table", "origin_url", " varchar(100) ");
            addColumn(db, "record_table", "origin_size", " INTEGER ");

            addColumn(db, "record_table", "lyricx_path", " varchar(100) ");
            addColumn(db, "record_table", "lyricx_url", " varchar(100) ");
            addColumn(db, "record_table", "lyricx_size", " INTEGER ");
        }

        if (10 > oldVersion) {
            // A table created here already has both episode columns, so the addColumn calls
            // do nothing then; an existing table gains them.
            if (!tableExists(db, DownloadTable.TABLE_DLOAD)) {
                DownloadTable.createTable(db);
            }
            addColumn(db, DownloadTable.TABLE_DLOAD, DownloadTable.COL_EPISODES_SIZE, " INTEGER ");
            addColumn(db, DownloadTable.TABLE_DLOAD, DownloadTable.COL_EPISODES_VID, " INTEGER ");

            if (!tableExists(db, "history_table")) {
                HistoryTable.createTable(db);
            }
            addColumn(db, "history_table", DownloadTable.COL_EPISODES_SIZE, " INTEGER ");
            addColumn(db, "history_table", DownloadTable.COL_EPISODES_VID, " INTEGER ");
        }
    }
}
