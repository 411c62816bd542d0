/*
 * Stores CommonBean items in the download table, where a row is identified by its rid together
 * with its pid, the rid of its parent. Every public read and write is handed to runInTransaction,
 * so each call returns at once and its work, callbacks included, runs later on a pool thread.
 * toContentValues and toCommonBean convert between beans and rows; insert saves a parent and then
 * only the children whose rid is not yet stored under that parent. query and each save create the
 * table first if it is missing.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseIntArray;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.download.DownloadState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.melnodex.common.util.ResultCallback;

public class CommonDbDao extends BaseDbDao {
    private static CommonDbDao instance;

    /**
     * Lazily builds the one instance; the constructor is private, so this is the only way to get
     * one.
     */
    public static CommonDbDao getInstance() {
        if (instance == null) {
            synchronized (CommonDbDao.class) {
                if (instance == null) {
                    instance = new CommonDbDao();
                }
            }
        }
        return instance;
    }

    /**
     * Child type and download state are put only when set, so an update with either null keeps the
     * stored value. mResSrc and mResType are dereferenced and must not be null.
     */
    private ContentValues toContentValues(CommonBean bean) {
        ContentValues values = new ContentValues();
        values.put(DownloadTable.COL_NAME, bean.mName);
        values.put(DownloadTable.COL_RID, bean.mRid);
        values.put(DownloadTable.COL_PID, bean.mPid);
        values.put(DownloadTable.COL_THIRD_ID, bean.mThirdPartyId);
        values.put(DownloadTable.COL_PNAME, bean.mPname);
        values.put(DownloadTable.COL_SOURCE, bean.mResSrc.toString());
        values.put(DownloadTable.COL_RESTYPE, bean.mResType.code());
        values.put(DownloadTable.COL_ARTIST, bean.mArtist);
        values.put(DownloadTable.COL_CHILD_COUNT, bean.mChildCount);

        if (null != bean.mChildType) {
            values.put(DownloadTable.COL_CHILD_TYPE, bean.mChildType.code());
        }

        if (null != bean.mDownloadState) {
            values.put(DownloadTable.COL_DLOAD_STATUS, bean.mDownloadState.code());
        }
        values.put(DownloadTable.COL_DLOAD_LENGTH, bean.mDownloadSize);
        values.put(DownloadTable.COL_DLOAD_PROGRESS, bean.mDlProgress);
        values.put(DownloadTable.COL_FILE_LENGTH, bean.mFileSize);
        values.put(DownloadTable.COL_URL, bean.mUrl);
        values.put(DownloadTable.COL_IMG, bean.mImgUrl);
        values.put(DownloadTable.COL_SUMMARY, bean.mSummary);
        values.put(DownloadTable.COL_PLAY_COUNT, bean.mPlayCount);

        values.put(DownloadTable.COL_CREATE_YEAR, bean.mCreateYear);
        values.put(DownloadTable.COL_AREA, bean.mArea);
        values.put(DownloadTable.COL_LANG, bean.mLang);
        values.put(DownloadTable.COL_TAGS, bean.mTags);
        values.put(DownloadTable.COL_SCORE, bean.mScore);
        // Stored as 1 or 0, matching the greater-than-zero test in toCommonBean.
        values.put(DownloadTable.COL_IS_END, bean.isEnd ? 1 : 0);
        values.put(DownloadTable.COL_DURATION, bean.mDuration);

        values.put(DownloadTable.COL_DDURL, bean.mDUrl);
        values.put(DownloadTable.COL_IS_SEARCH, bean.isSearch);
        values.put(DownloadTable.COL_HAS_PERMISSION, bean.isHasStorgePermission ? 1 : 0);
        values.put(DownloadTable.COL_EPISODES_SIZE, bean.epCount);
        // A videoId at or below zero is stored as 0: -5 becomes 0, 42 stays 42.
        values.put(DownloadTable.COL_EPISODES_VID, bean.videoId > 0 ? bean.videoId : 0);
        return values;
    }

    /**
     * Columns the cursor lacks give null strings and -1 numbers, and that -1 is passed as is to
     * ResType.parse and DownloadState.parse. isEnd is true for any positive value, while isSearch
     * and the permission flag need exactly 1.
     */
    private CommonBean toCommonBean(Cursor cursor) {
        CommonBean item = new CommonBean();
        item.mName = getString(cursor, DownloadTable.COL_NAME);
        item.mRid = getInt(cursor, DownloadTable.COL_RID);
        item.mPid = getInt(cursor, DownloadTable.COL_PID);
        item.mThirdPartyId = getString(cursor, DownloadTable.COL_THIRD_ID);
        item.mPname = getString(cursor, DownloadTable.COL_PNAME);
        item.mResSrc = SourceType.parse(getString(cursor, DownloadTable.COL_SOURCE));
        item.mResType = ResType.parse(getInt(cursor, DownloadTable.COL_RESTYPE));
        item.mArtist = getString(cursor, DownloadTable.COL_ARTIST);
        item.mChildCount = getInt(cursor, DownloadTable.COL_CHILD_COUNT);
        item.mChildType = ResType.parse(getInt(cursor, DownloadTable.COL_CHILD_TYPE));
        item.mDownloadState = DownloadState.parse(getInt(cursor, DownloadTable.COL_DLOAD_STATUS));
        item.mDownloadSize = getInt(cursor, DownloadTable.COL_DLOAD_LENGTH);
        item.mDlProgress = getInt(cursor, DownloadTable.COL_DLOAD_PROGRESS);
        item.mFileSize = getInt(cursor, DownloadTable.COL_FILE_LENGTH);
        item.mUrl = getString(cursor, DownloadTable.COL_URL);
        item.mImgUrl = getString(cursor, DownloadTable.COL_IMG);
        item.mSummary = getString(cursor, DownloadTable.COL_SUMMARY);
        item.mPlayCount = getInt(cursor, DownloadTable.COL_PLAY_COUNT);
        item.mCreateYear = getString(cursor, DownloadTable.COL_CREATE_YEAR);
        item.mArea = getString(cursor, DownloadTable.COL_AREA);
        item.mLang = getString(cursor, DownloadTable.COL_LANG);
        item.mTags = getString(cursor, DownloadTable.COL_TAGS);
        item.mScore = getString(cursor, DownloadTable.COL_SCORE);
        item.isEnd = getInt(cursor, DownloadTable.COL_IS_END) > 0;
        item.mDuration = getInt(cursor, DownloadTable.COL_DURATION);
        item.mDUrl = getString(cursor, DownloadTable.COL_DDURL);
        item.isSearch = getInt(cursor, DownloadTable.COL_IS_SEARCH) == 1;
        item.isHasStorgePermission = getInt(cursor, DownloadTable.COL_HAS_PERMISSION) == 1;
        item.epCount = getInt(cursor, DownloadTable.COL_EPISODES_SIZE);
        item.videoId = getInt(cursor, DownloadTable.COL_EPISODES_VID);
        return item;
    }

    private CommonDbDao() {
    }

    public void insert(CommonBean father, CommonBean childbean) {
        insert(DownloadTable.TABLE_DLOAD, father, childbean);
    }

    /**
     * keys maps each rid to a pid, and each entry deletes the rows matching both in one
     * transaction; an entry 7 to 3 removes rid 7 under pid 3. A SparseIntArray holds one value per
     * key, so one call removes a given rid under only one parent. Null or empty keys schedule
     * nothing.
     */
    public final void delete(final SparseIntArray keys) {
        if (keys == null || keys.size() <= 0) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                int key;
                for (int i = 0; i < keys.size(); i++) {
                    key = keys.keyAt(i);
                    db.delete(DownloadTable.TABLE_DLOAD,
                            DownloadTable.COL_RID + "=" + key + " and " + DownloadTable.COL_PID + "=" + keys.get(key),
                            null);
                }
            }
        });
    }

    /**
     * The table is read in SQLite's order and the callback gets an empty list when no row exists,
     * since queryCursor then returns null. The callback runs on the pool thread, not the UI
     * thread, and createTable only makes the download table whatever tableName is.
     */
    public void query(final String tableName, final ResultCallback<List<CommonBean>> callback) {
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                DownloadTable.createTable(db);
                Cursor cursor = queryCursor(db, tableName, null);
                final List<CommonBean> beans = new ArrayList<CommonBean>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        CommonBean item = toCommonBean(cursor);
                        beans.add(item);
                    }
                    cursor.close();
                }
                if (callback != null) {
                    callback.onResult(beans);
                }
            }
        });
    }

    /**
     * tableName is not used here. The row is always in download_table and is matched by rid and
     * pid, so the same rid under another parent is left as it was.
     */
    public void update(final String tableName, final CommonBean item) {
        if (item == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                // rid is written into the SQL while pid is bound as an argument; both must match
                // for the row to change. Every column is rewritten from item, except child type
                // and state when those are null.
                db.update(DownloadTable.TABLE_DLOAD, toContentValues(item), DownloadTable.COL_RID + "=" + item.mRid
                        + " and " + DownloadTable.COL_PID + "=?", new String[]{String.valueOf(item.mPid)});
            }
        });
    }

    public void insert(CommonBean father, List<CommonBean> childBeans) {
        insert(DownloadTable.TABLE_DLOAD, father, childBeans);
    }

    /**
     * A null child returns before anything is scheduled, so the parent is not saved either.
     */
    public void insert(String tableName, CommonBean father, CommonBean childbean) {
        if (childbean == null) {
            return;
        }
        List<CommonBean> childBeans = new ArrayList<CommonBean>();
        childBeans.add(childbean);
        insert(tableName, father, childBeans);
    }

    /**
     * Saves or updates the parent first, then gathers the rids already stored with a pid equal to
     * the parent's rid and saves only children outside that set. Example: with children 1 and 2
     * stored under parent 9 and children 2 and 3 given, only 3 is written and 2 keeps its old
     * values. A null father makes the task fail and roll back; a null or empty list schedules
     * nothing.
     */
    public void insert(final String tableName, final CommonBean father, final List<CommonBean> childBeans) {
        if (childBeans == null || childBeans.size() <= 0) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                saveBean(db, tableName, father);
                // The skip test assumes each child's mPid equals father.mRid; saveBean itself keys
                // on the child's own pid.
                Cursor c = queryCursor(db, tableName, DownloadTable.COL_PID + "=" + father.mRid);
                HashSet<Integer> set = new HashSet<Integer>();
                if (c != null) {
                    while (c.moveToNext()) {
                        set.add(getInt(c, DownloadTable.COL_RID));
                    }
                    c.close();
                }
                // The set is not updated in this loop, so a rid repeated in childBeans reaches
                // saveBean twice: the first inserts and the second updates that row.
                for (CommonBean d : childBeans) {
                    if (set.contains(d.mRid)) {
                        continue;
                    }
                    saveBean(db, tableName, d);
                }
            }
        });
    }

    /**
     * Updates every row with this rid and pid if any exist, otherwise inserts one. queryWhere
     * turns a zero-row cursor into null, so the insert path has no cursor to close.
     */
    private void saveBean(SQLiteDatabase db, String tableName, CommonBean item) {
        DownloadTable.createTable(db);
        String where = DownloadTable.COL_RID + "=" + item.mRid + " and " + DownloadTable.COL_PID + "=" + item.mPid;
        Cursor c = queryWhere(db, tableName, where, null);
        if (c != null && c.getCount() > 0) {
            db.update(tableName, toContentValues(item), where, null);
            c.close();
            return;
        }
        db.insert(tableName, null, toContentValues(item));
    }

    /**
     * Passes no arguments, so where must be complete SQL, or null for all rows.
     */
    private Cursor queryCursor(SQLiteDatabase db, String tableName, String where) {
        return queryWhere(db, tableName, where, null);
    }

    /**
     * A zero-row cursor is closed and becomes null. No ORDER BY is used, so rows come back
     * in SQLite's order.
     */
    private Cursor queryWhere(SQLiteDatabase db, String tableName, String where, String[] args) {
        Cursor cursor = db.query(tableName, null, where, args, null, null, null);

        if (cursor != null && cursor.getCount() <= 0) {
            cursor.close();
            cursor = null;
        }
        return cursor;
    }
}
