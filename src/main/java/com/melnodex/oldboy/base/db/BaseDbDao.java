/*
 * Base for the DAOs: reads typed cursor columns and runs each DbTask on a pool thread in its own
 * transaction, closing the shared helper afterwards.
 */
package com.melnodex.oldboy.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.core.thread.DuoThreadPool;

public abstract class BaseDbDao {

    protected static DbHelper dbHelper = DbHelper.getInstance();

    /**
     * A null cursor gives an empty string, but a column the cursor lacks gives null; getInt and
     * getLong give 0 and -1 for those same two cases.
     */
    protected static String getString(Cursor cursor, String key) {
        if (cursor == null) {
            return "";
        }
        int i = cursor.getColumnIndex(key);
        return i == -1 ? null : cursor.getString(i);
    }

    protected int getInt(Cursor cursor, String key) {
        if (cursor == null) {
            return 0;
        }
        int i = cursor.getColumnIndex(key);
        return i == -1 ? -1 : cursor.getInt(i);
    }

    protected long getLong(Cursor cursor, String key) {
        if (cursor == null) {
            return 0;
        }
        int i = cursor.getColumnIndex(key);
        return i == -1 ? -1 : cursor.getLong(i);
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Returns at once, so any result must come back through the task itself. A task that throws is
     * printed and never marked successful, so endTransaction rolls its work back.
     */
    protected void runInTransaction(final DbTask dbTask) {
        DuoThreadPool.runJob(DuoThreadPool.JobType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // The helper is one static instance for every subclass, so tasks from all DAOs run
                // one at a time.
                synchronized (dbHelper) {
                    SQLiteDatabase db = dbHelper.getWritableDatabase(); // 获取可写
                    db.beginTransaction();  // 开始事务
                    try {
                        dbTask.execute(db);
                        db.setTransactionSuccessful();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            db.endTransaction();    // 结束事务
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    close();
                }
            }
        });
    }
}
