/*
 * Tests DbHelper and CommonDbDao on Robolectric's SQLite. The first test upgrades a hand-built
 * version 9 database. The second checks that updating a download matches its album as well as its
 * resource id. It reads rows through the DAO's callback query, waits on a latch, and polls until
 * the update has been written.
 */
package com.melnodex.oldboy.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.common.util.ResultCallback;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @Test
    public void upgradeFromNineAddsTheEpisodeColumnsToTheTablesThatExist() {
        Context context = RuntimeEnvironment.getApplication();
        // The singleton's connection is closed before the file is deleted, so the next
        // getWritableDatabase opens the rebuilt file rather than a connection already held.
        DbHelper.getInstance().close();
        context.deleteDatabase(DbHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DbHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE download_table (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, col_name varchar(100), col_rid INTEGER)");
        old.execSQL("CREATE TABLE history_table (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, col_name varchar(100), col_rid INTEGER)");
        // Two tables carrying only base columns, stamped version 9, so that opening through
        // DbHelper upgrades from 9.
        old.setVersion(9);
        old.close();

        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Each table that exists must gain both episode columns.
        for (String table : new String[]{DownloadTable.TABLE_DLOAD, "history_table"}) {
            // LIMIT 0 returns no rows but still exposes the column list; getColumnIndex gives -1
            // for a column the upgrade did not add.
            Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
            assertNotEquals(table, -1, cursor.getColumnIndex(DownloadTable.COL_EPISODES_SIZE));
            assertNotEquals(table, -1, cursor.getColumnIndex(DownloadTable.COL_EPISODES_VID));
            cursor.close();
        }
    }

    @Test
    public void updatingADownloadLeavesTheSameVideoUnderAnotherAlbumAsItWas() throws Exception {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        // Drop and recreate so the test starts from the current schema with an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + DownloadTable.TABLE_DLOAD);
        DownloadTable.createTable(db);
        // Two rows share resource id 7 and differ only in pid and album name (1 and 2).
        for (int pid = 1; pid <= 2; pid++) {
            ContentValues values = new ContentValues();
            values.put(DownloadTable.COL_RID, 7);
            values.put(DownloadTable.COL_PID, pid);
            values.put(DownloadTable.COL_PNAME, "album " + pid);
            db.insert(DownloadTable.TABLE_DLOAD, null, values);
        }
        DbHelper.getInstance().close();

        CommonBean bean = new CommonBean(7, "song");
        bean.mPid = 2;
        bean.mPname = "album 2";
        bean.mResType = ResType.Video;
        bean.mDlProgress = 100;
        // The bean targets pid 2 with progress 100; the pid 1 row must keep 0.
        CommonDbDao.getInstance().update(DownloadTable.TABLE_DLOAD, bean);

        // The update runs on a pool thread: read the table until it has landed.
        List<CommonBean> rows = storedDownloads();
        // Reads at most 50 more times while the progress sum is 0: before the update it is 0 + 0
        // and the loop reads again; afterwards it is 0 + 100.
        for (int i = 0; i < 50 && rows.get(0).mDlProgress + rows.get(1).mDlProgress == 0; i++) {
            rows = storedDownloads();
        }
        // A pid 1 row at 100, or with album 2's name, would mean the update matched on resource id
        // alone.
        for (CommonBean row : rows) {
            assertEquals("album " + row.mPid, row.mPname);
            assertEquals(row.mPid == 2 ? 100 : 0, row.mDlProgress);
        }
        // The rows still carry different pids, so neither row was rewritten into the other.
        assertNotEquals(rows.get(0).mPid, rows.get(1).mPid);
    }

    private static List<CommonBean> storedDownloads() throws InterruptedException {
        final List<CommonBean> rows = new ArrayList<CommonBean>();
        final CountDownLatch done = new CountDownLatch(1);
        CommonDbDao.getInstance().query(DownloadTable.TABLE_DLOAD, new ResultCallback<List<CommonBean>>() {
            @Override
            public void onResult(List<CommonBean> result) {
                rows.addAll(result);
                done.countDown();
            }
        });
        // await's result is ignored: after 5 s without a callback the list comes back as it
        // stands, possibly empty.
        done.await(5, TimeUnit.SECONDS);
        return rows;
    }
}
