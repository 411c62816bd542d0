package com.melnodex.oldboy.base.db;

import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void upgradeFromNineAddsTheEpisodeColumnsToTheTablesThatExist() {
        Context context = RuntimeEnvironment.getApplication();
        DbHelper.getInstance().close();
        context.deleteDatabase(DbHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DbHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE download_table (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, col_name varchar(100), col_rid INTEGER)");
        old.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, col_name varchar(100), col_rid INTEGER)");
        old.setVersion(9);
        old.close();

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        for (String table : new String[]{DownloadTable.TABLE_DLOAD, "history_table"}) {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            assertNotEquals(table, -1, cursor.getColumnIndex(DownloadTable.COL_EPISODES_SIZE));
            assertNotEquals(table, -1, cursor.getColumnIndex(DownloadTable.COL_EPISODES_VID));
            cursor.close();
        }
    }
}
