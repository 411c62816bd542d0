/*
 * Stores past searches as rows of word, source and time. insert and update wrap their writes in
 * DbTask instances passed to runInTransaction, while findSearch reads synchronously under a lock
 * on dbHelper. Rows are matched on the word and source pair. insert does not check for an existing
 * pair, so keeping one row per pair means calling findSearch first and using update instead of
 * insert when a row exists.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.oldboy.data.bean.SearchBean;

public class SearchDao extends BaseDbDao {


    private SearchDao() {
    }

    private static SearchDao instance = null;

    public static SearchDao getInstance() {
        if (instance == null) {
            instance = new SearchDao();
        }
        return instance;
    }

    private long insertSearch(SQLiteDatabase db, String table, SearchBean bean) {
        ContentValues contentValues = beanToContentValues(bean);
        return db.insert(table, null, contentValues);
    }

    /**
     * Returns null when nothing matches, so callers close only a non-null cursor. Rows come back
     * in no set order, since no sort is given.
     */
    private Cursor querySearch(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        Cursor cursor =
                db.query(table, null, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            return cursor;
        }
        return null;
    }

    private SearchBean cursorToSearch(Cursor cursor) {
        SearchBean bean = new SearchBean();
        bean.word = getString(cursor, SearchTable.SEARCH_WORD);
        bean.searchSource = getString(cursor, SearchTable.SEARCH_SOURCE);
        bean.searchTime = getLong(cursor, SearchTable.SEARCH_TIME);
        return bean;
    }

    private ContentValues beanToContentValues(SearchBean bean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SearchTable.SEARCH_WORD, bean.word);
        contentValues.put(SearchTable.SEARCH_TIME, bean.searchTime);
        contentValues.put(SearchTable.SEARCH_SOURCE, bean.searchSource);
        return contentValues;
    }

    public void insert(final SearchBean bean) {
        if (bean == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                insertSearch(db, SearchTable.TABLE_SEARCH, bean);
            }
        });
    }


    /**
     * Returns the first matching row, or null when none match or the read fails. A failure is
     * printed, not thrown.
     */
    public SearchBean findSearch(String word, String source) {
        SearchBean searchBean = null;
        synchronized (dbHelper) {


            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();

            String selection = SearchTable.SEARCH_WORD + "=? and " + SearchTable.SEARCH_SOURCE + "=?";
            // String.valueOf turns a null word or source into the text "null", so a null argument
            // matches only rows that hold that literal string.
            String[] selectionArgs = {String.valueOf(word), String.valueOf(source)};
            try {
                Cursor cursor = querySearch(db, SearchTable.TABLE_SEARCH, selection, selectionArgs);
                if (cursor != null) {
                    // Only the first row is read. When the pair appears more than once, which row
                    // that is is not defined, because the query has no order.
                    while (cursor.moveToNext()) {
                        searchBean = (cursorToSearch(cursor));
                        break;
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
        return searchBean;
    }

    /**
     * Rewrites word, time and source on every row whose word and source equal the bean's, which in
     * effect only refreshes the time. No row is added when none match.
     */
    public void update(final SearchBean bean) {
        if (bean == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                ContentValues contentValues = beanToContentValues(bean);
                String selection = SearchTable.SEARCH_WORD + "=? and " + SearchTable.SEARCH_SOURCE + "=?";
                String[] selectionArgs = {String.valueOf(bean.word), String.valueOf(bean.searchSource)};

                db.update(SearchTable.TABLE_SEARCH, contentValues, selection, selectionArgs);

            }

        });
    }
}
