/*
 * Implements VideoDao directly with Room's low-level statement classes against a given
 * RoomDatabase. The constructor prepares a reusable insert adapter and a shared delete statement.
 * Reads acquire a pooled RoomSQLiteQuery, bind arguments, walk the cursor and copy the four
 * columns into LocalVideoEntity objects, closing the cursor and releasing the query in finally.
 * Writes run inside a transaction that is committed only if setTransactionSuccessful is reached.
 */
package com.melnodex.local.repository.db.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import com.melnodex.local.repository.db.entity.LocalVideoEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public class VideoDaoImpl implements VideoDao {
    /**
     * Database that every statement and cursor runs against; supplied by the caller and never
     * opened or closed here.
     */
    private final RoomDatabase __db;

    /**
     * Holds the INSERT OR REPLACE statement and binds each entity into it.
     */
    private final EntityInsertionAdapter __insertionAdapterOfLocalVideoEntity;

    /**
     * Delete statement shared across calls; every acquire must be paired with a release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    /**
     * The statements are only defined here; their SQL is compiled when first acquired.
     */
    public VideoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalVideoEntity = new EntityInsertionAdapter<LocalVideoEntity>(__db) {
            @Override
            public String createQuery() {
                // Placeholders map to 1 id, 2 path, 3 duration, 4 thumbPath, and bind below must
                // use the same indices.
                return "INSERT OR REPLACE INTO `local_video`(`id`,`path`,`duration`,`thumbPath`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalVideoEntity value) {
                stmt.bindLong(1, value.getId());
                // Strings need an explicit bindNull because bindString rejects null; id and
                // duration are primitives and bind directly.
                if (value.getPath() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPath());
                }
                stmt.bindLong(3, value.getDuration());
                if (value.getThumbPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getThumbPath());
                }
            }
        };
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Its single placeholder is filled with the id in deleteById.
                final String _query = "DELETE FROM local_video WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public List<LocalVideoEntity> getAllVideos() {
        final String _sql = "SELECT * FROM local_video";
        // The second argument is the count of bind arguments, zero since this query has none.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column indices are looked up once by name before the loop; getColumnIndexOrThrow
            // throws if a column is absent.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<LocalVideoEntity> _result = new ArrayList<LocalVideoEntity>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits each row once.
            while (_cursor.moveToNext()) {
                final LocalVideoEntity _item;
                _item = new LocalVideoEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpPath;
                // getString returns null for a NULL column, so entities may carry null path or
                // thumbPath.
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _item.setPath(_tmpPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _item.setDuration(_tmpDuration);
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _item.setThumbPath(_tmpThumbPath);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LocalVideoEntity findByPath(final String path) {
        final String _sql = "SELECT * FROM local_video WHERE path = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null path binds SQL NULL, and "path = NULL" never matches in SQL, so a null path
        // always yields null.
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
            final LocalVideoEntity _result;
            // Only the first row is read; if several rows share the path the rest are ignored, and
            // no row gives null.
            if (_cursor.moveToFirst()) {
                _result = new LocalVideoEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _result.setPath(_tmpPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _result.setThumbPath(_tmpThumbPath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteById(final long id) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, id);
            // An id with no row changes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Release follows endTransaction so the statement returns to the shared holder
            // whatever the outcome.
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    @Override
    public LocalVideoEntity findById(final long id) {
        final String _sql = "SELECT * FROM local_video WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A primitive long needs no null branch, unlike the path lookup.
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
            final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
            final int _cursorIndexOfThumbPath = _cursor.getColumnIndexOrThrow("thumbPath");
            final LocalVideoEntity _result;
            // Same column copy as findByPath; no matching row gives null.
            if (_cursor.moveToFirst()) {
                _result = new LocalVideoEntity();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPath;
                _tmpPath = _cursor.getString(_cursorIndexOfPath);
                _result.setPath(_tmpPath);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final String _tmpThumbPath;
                _tmpThumbPath = _cursor.getString(_cursorIndexOfThumbPath);
                _result.setThumbPath(_tmpThumbPath);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final LocalVideoEntity localVideoEntity) {
        // A clash on a unique or primary key replaces the old row, e.g. inserting two entities
        // with id 3 leaves one row holding the second values.
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocalVideoEntity.insert(localVideoEntity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

}
