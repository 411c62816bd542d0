/*
 * Keeps a capped, newest-first history in SQLite, kept to one row per rid and pid pair by
 * insertOrReplace. Public writers wrap their work in DbTask instances handed to runInTransaction.
 * Inside that task, insertOrReplace deletes any row for the pair and inserts a fresh one, then
 * trimHistory cuts the table back to saveCount rows. Reads go through queryPage, ordered by _id
 * descending, and cursorToBean, which reverses beanToContentValues. Listeners hear of single
 * inserts and of deletions. loadHistory is the synchronous read path and locks dbHelper itself.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.DownloadState;
import com.melnodex.oldboy.callback.HistoryListener;

import com.melnodex.common.util.DataCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryDao extends BaseDbDao {

    /**
     * Row cap used by trimHistory. A new value takes effect on the next insert, and rows above a
     * lowered cap are removed only then.
     */
    public static int saveCount = 100;

    /**
     * Because this is a set, adding the same listener twice registers it once, and the order of
     * callbacks is not defined.
     */
    private Set<HistoryListener> listeners = new HashSet<>();

    private HistoryDao() {

    }

    private static HistoryDao instance = null;

    /**
     * Keeps only the maxCount rows with the highest _id. The inner select skips the newest
     * maxCount ids and takes the rest, using the full row count as its limit so no older row is
     * missed. For example, with 105 rows and maxCount 100 the five oldest rows are deleted. With
     * 100 rows or fewer the count check is false and nothing is removed.
     */
    private void trimHistory(SQLiteDatabase db, String table, int maxCount) {
        String sql =
                "delete from " + table + " where (select count(_id) from " + table + " )> " + maxCount
                        + " and  _id in"
                        + " (select _id from " + table + " order by _id desc"
                        + " limit  (select count(_id) from " + table + " ) offset " + maxCount + ")";
        db.execSQL(sql);
    }

    /**
     * Removes every row with the bean's rid and pid. A null bean is ignored.
     */
    private void deleteHistory(SQLiteDatabase db, CommonBean curBean) {
        if (curBean == null) {
            return;
        }
        String whereClause = HistoryTable.COL_RID + "=" + curBean.mRid
                + " and " + HistoryTable.COL_PID + "=" + curBean.mPid;
        db.delete(HistoryTable.TABLE_HISTORY, whereClause, null);
    }

    public static HistoryDao getInstance() {
        if (instance == null) {
            instance = new HistoryDao();
        }
        return instance;
    }

    // 重复的记录会被覆盖
    private long insertOrReplace(SQLiteDatabase db, String table, CommonBean bean) {
        // Creating the table here lets the first insert on a fresh database succeed, and IF NOT
        // EXISTS makes repeat calls harmless.
        HistoryTable.createTable(db);
        String whereClause = HistoryTable.COL_RID + "=" + bean.mRid + " and " + HistoryTable.COL_PID + "=" + bean.mPid;
        // queryCursor returns null when nothing matches, so a non-null cursor means a row for this
        // pair exists and is deleted before the insert. The new row gets a higher _id, which moves
        // the item to the top of the newest-first list instead of leaving it at its old place.
        Cursor cursor = queryCursor(db, table, whereClause, null);
        if (cursor != null) {
            cursor.close();
            deleteHistory(db, bean);
        }
        ContentValues contentValues = beanToContentValues(bean);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(table, null, contentValues);
    }

    /**
     * SQLite reads "offset,maxRows" as skip then take. For example, offset 20 and maxRows 10
     * returns rows 21 to 30, newest first. An empty page is closed and comes back as null, not as
     * an empty cursor.
     */
    private Cursor queryPage(SQLiteDatabase db, String table, String selection, String[] selectionArgs, int offset, int maxRows) {
        String limitStr = offset + "," + maxRows;
        Cursor cursor = db.query(table, null, selection, selectionArgs, null, null, "_id DESC", limitStr);
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Returns null for an empty result, whose cursor is closed here, so callers only need to
     * close a non-null cursor.
     */
    private Cursor queryCursor(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        Cursor cursor =
                db.query(table, null, selection, selectionArgs, null, null, "_id DESC");
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    /**
     * Reads each field by column name, so the column order in the schema does not matter.
     */
    private CommonBean cursorToBean(Cursor cursor) {
        CommonBean bean = new CommonBean();
        bean.mName = getString(cursor, HistoryTable.COL_NAME);
        bean.mRid = getInt(cursor, HistoryTable.COL_RID);
        bean.mPid = getInt(cursor, HistoryTable.COL_PID);
        bean.mPPid = getInt(cursor, HistoryTable.COL_PPID);
        bean.mThirdPartyId = getString(cursor, HistoryTable.COL_THIRD_ID);
        bean.mPname = getString(cursor, HistoryTable.COL_PNAME);
        bean.mResSrc = SourceType.parse(getString(cursor, HistoryTable.COL_SOURCE));
        bean.mResType = ResType.parse(getInt(cursor, HistoryTable.COL_RESTYPE));
        bean.mArtist = getString(cursor, HistoryTable.COL_ARTIST);
        bean.mChildCount = getInt(cursor, HistoryTable.COL_CHILD_COUNT);
        bean.mChildType = ResType.parse(getInt(cursor, HistoryTable.COL_CHILD_TYPE));

        bean.mDownloadState = DownloadState.parse(getInt(cursor, HistoryTable.COL_DLOAD_STATUS));
        bean.mDownloadSize = getInt(cursor, HistoryTable.COL_DLOAD_LENGTH);
        bean.mDlProgress = getInt(cursor, HistoryTable.COL_DLOAD_PROGRESS);
        bean.mFileSize = getInt(cursor, HistoryTable.COL_FILE_LENGTH);

        bean.mUrl = getString(cursor, HistoryTable.COL_URL);
        bean.mImgUrl = getString(cursor, HistoryTable.COL_IMG);
        bean.mPImgUrl = getString(cursor, HistoryTable.COL_IMG_PURL);

        bean.mSummary = getString(cursor, HistoryTable.COL_SUMMARY);
        bean.mPlayCount = getInt(cursor, HistoryTable.COL_PLAY_COUNT);
        bean.mCreateYear = getString(cursor, HistoryTable.COL_CREATE_YEAR);
        bean.mArea = getString(cursor, HistoryTable.COL_AREA);
        bean.mLang = getString(cursor, HistoryTable.COL_LANG);
        bean.mTags = getString(cursor, HistoryTable.COL_TAGS);
        bean.mScore = getString(cursor, HistoryTable.COL_SCORE);
        // isEnd is true for any positive stored value, while isSearch below is true only for
        // exactly 1.
        bean.isEnd = (getInt(cursor, HistoryTable.COL_IS_END) > 0);
        bean.mDuration = getInt(cursor, HistoryTable.COL_DURATION);
        bean.mDUrl = getString(cursor, HistoryTable.COL_DDURL);
        bean.epCount = getInt(cursor, HistoryTable.COL_EPISODES_SIZE);
        bean.videoId = getInt(cursor, HistoryTable.COL_EPISODES_VID);
        bean.isSearch = getInt(cursor, HistoryTable.COL_IS_SEARCH) == 1;

        return bean;
    }

    /**
     * mResSrc and mResType are dereferenced without a null check, so a bean must have both set.
     * The child type and download state are left out when null, which leaves those columns NULL in
     * the new row.
     */
    private ContentValues beanToContentValues(CommonBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HistoryTable.COL_NAME, bean.mName);
        contentValues.put(HistoryTable.COL_RID, bean.mRid);
        contentValues.put(HistoryTable.COL_PID, bean.mPid);
        contentValues.put(HistoryTable.COL_PPID, bean.mPPid);
        contentValues.put(HistoryTable.COL_THIRD_ID, bean.mThirdPartyId);
        contentValues.put(HistoryTable.COL_PNAME, bean.mPname);
        contentValues.put(HistoryTable.COL_SOURCE, bean.mResSrc.toString());
        contentValues.put(HistoryTable.COL_RESTYPE, bean.mResType.code());
        contentValues.put(HistoryTable.COL_ARTIST, bean.mArtist);

        contentValues.put(HistoryTable.COL_CHILD_COUNT, bean.mChildCount);
        if (bean.mChildType != null) {
            contentValues.put(HistoryTable.COL_CHILD_TYPE, bean.mChildType.code());
        }
        if (bean.mDownloadState != null) {
            contentValues.put(HistoryTable.COL_DLOAD_STATUS, bean.mDownloadState.code());
        }
        contentValues.put(HistoryTable.COL_DLOAD_LENGTH, bean.mDownloadSize);
        contentValues.put(HistoryTable.COL_DLOAD_PROGRESS, bean.mDlProgress);
        contentValues.put(HistoryTable.COL_FILE_LENGTH, bean.mFileSize);

        contentValues.put(HistoryTable.COL_URL, bean.mUrl);
        contentValues.put(HistoryTable.COL_IMG, bean.mImgUrl);
        contentValues.put(HistoryTable.COL_IMG_PURL, bean.mPImgUrl);

        contentValues.put(HistoryTable.COL_SUMMARY, bean.mSummary);
        contentValues.put(HistoryTable.COL_PLAY_COUNT, bean.mPlayCount);
        contentValues.put(HistoryTable.COL_CREATE_YEAR, bean.mCreateYear);
        contentValues.put(HistoryTable.COL_AREA, bean.mArea);
        contentValues.put(HistoryTable.COL_LANG, bean.mLang);
        contentValues.put(HistoryTable.COL_TAGS, bean.mTags);
        contentValues.put(HistoryTable.COL_SCORE, bean.mScore);
        contentValues.put(HistoryTable.COL_IS_END, bean.isEnd ? 1 : 0);
        contentValues.put(HistoryTable.COL_DURATION, bean.mDuration);
        contentValues.put(HistoryTable.COL_DDURL, bean.mDUrl);
        // SQLite stores the Boolean as 1 or 0, which matches the == 1 test in cursorToBean.
        contentValues.put(HistoryTable.COL_IS_SEARCH, bean.isSearch);
        contentValues.put(HistoryTable.COL_EPISODES_SIZE, bean.epCount);
        contentValues.put(HistoryTable.COL_EPISODES_VID, bean.videoId);

        // A zero mHryTime means no time was set, so the current time is stored in whole seconds.
        // For example, 5,999 ms becomes 5.
        long date = bean.mHryTime;
        if (date == 0) {
            date = System.currentTimeMillis() / 1000L;
        }
        contentValues.put(HistoryTable.COL_HISTORY_DATE, date);
        return contentValues;
    }


    /**
     * Deletes each bean's row by rid and pid within one database task. Listeners are told about
     * every bean in the list, whether or not a row matched. A null or empty list does nothing.
     */
    public final void delete(final List<CommonBean> beans) {
        if (beans == null || beans.size() <= 0) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                for (CommonBean bean : beans) {
                    String whereClause = HistoryTable.COL_RID + "=" + bean.mRid
                            + " and " + HistoryTable.COL_PID + "=" + bean.mPid;
                    db.delete(HistoryTable.TABLE_HISTORY, whereClause, null);
                    for (HistoryListener listener : listeners) {
                        listener.onHistoryRemoved(bean);
                    }
                }
            }
        });
    }

    /**
     * Listeners are notified and the table is trimmed only when the insert returned a row id. On
     * -1 both steps are skipped.
     */
    public void insert(CommonBean parent, CommonBean bean) {
        if (bean == null) {
            return;
        }
        final CommonBean item = bean;
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                long id = insertOrReplace(db, HistoryTable.TABLE_HISTORY, item);
                if (id != -1) {
                    for (HistoryListener listener : listeners) {
                        listener.onHistoryAdded(item);
                    }
                    trimHistory(db, HistoryTable.TABLE_HISTORY, saveCount);
                }
            }
        });

    }


    public void insert(CommonBean parent, List<CommonBean> children) {
        if (children == null || children.size() == 0) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                // Inserting from the last element down gives the first element the highest _id, so
                // the list keeps its order in newest-first reads. For [a, b, c], c goes in first
                // and a goes in last, so a reads back on top. This method notifies no listener,
                // and the table is trimmed once after all rows are in.
                for (int i = children.size() - 1; i >= 0; --i) {
                    insertOrReplace(db, HistoryTable.TABLE_HISTORY, children.get(i));
                }
                trimHistory(db, HistoryTable.TABLE_HISTORY, saveCount);
            }
        });
    }

    public void addListener(HistoryListener listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    /**
     * Empties the table in one statement. Listeners get no removal callbacks.
     */
    public void clearAll() {
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                db.execSQL("delete from " + HistoryTable.TABLE_HISTORY);
            }
        });
    }

    /**
     * Reads up to count rows, after skipping skip rows, from the named table, newest first, and
     * passes the list to the callback from within the database task. The callback gets an empty
     * list when the page is empty and is not called when null.
     */
    public void query(final String table, final int skip, final int count, final DataCallback<List<CommonBean>> callback) {
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                Cursor cursor = queryPage(db, table, null, null, skip, count);
                List<CommonBean> children = new ArrayList<CommonBean>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        children.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
                if (callback != null) {
                    callback.onResult(children);
                }
            }
        });
    }

    /**
     * Sends an add event without touching the database. A null item is ignored.
     */
    public void notifyInserted(CommonBean item) {
        if (item == null) {
            return;
        }
        for (HistoryListener listener : listeners) {
            listener.onHistoryAdded(item);
        }
    }


    /**
     * Synchronous counterpart of query. It locks dbHelper for the whole read and creates the table
     * first, so a fresh database gives an empty list. If reading throws, the exception is printed,
     * the transaction is not marked successful, and any rows read before the failure are still
     * returned.
     */
    public List<CommonBean> loadHistory(String table, int skip, int count) {
        List<CommonBean> children = new ArrayList<CommonBean>();
        synchronized (dbHelper) {

            // A writable handle is needed even for this read, because createTable may have to
            // write.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            HistoryTable.createTable(db);

            try {
                Cursor cursor = queryPage(db, table, null, null, skip, count);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        children.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            close();
        }
        return children;
    }

    public void removeListener(HistoryListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
