/*
 * Stores recorded Song items in record_table, where a row is identified by banzou_id together with
 * record_date. As in CommonDbDao, every read and write is queued through runInTransaction; query
 * hands its list to MainActivity's UI thread. The song given to setCurrentSong is the one update
 * marks uploaded and writes back, and reads come newest first.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.ArrayList;
import java.util.List;

import com.melnodex.common.util.ResultCallback;

public class RecordDao extends BaseDbDao {
    private static RecordDao instance;
    /**
     * Written by setCurrentSong and update on the caller's thread and cleared by update's pool
     * task, with no lock of its own.
     */
    private Song currentSong;

    public static RecordDao getInstance() {
        if (instance == null) {
            synchronized (RecordDao.class) {
                if (instance == null) {
                    instance = new RecordDao();
                }
            }
        }
        return instance;
    }

    /**
     * Every column is put, so an update rewrites the whole row; isUpload becomes 1 or 0.
     */
    private ContentValues toContentValues(Song song) {
        ContentValues values = new ContentValues();
        values.put("banzou_name", song.name);
        values.put("banzou_id", song.bzid);
        values.put("banzou_url", song.banzouURL);
        values.put("record_artist", song.singer);
        values.put("banzou_path", song.banzouPath);
        values.put("banzou_lyric", song.lyric);
        values.put("record_path", song.recordPath);
        values.put("record_date", song.recordate);
        values.put("record_size", song.recordSize);
        values.put("record_thumb", song.thumbPath);
        values.put("record_duration", song.recordDuration);
        values.put("record_is_upload", song.isUpload ? 1 : 0);
        values.put("origin_path", song.originPath);
        values.put("origin_size", song.originSize);
        values.put("origin_url", song.originUrl);
        values.put("lyricx_path", song.lyricxPath);
        values.put("lyricx_url", song.lyricxUrl);
        values.put("lyricx_size", song.lyricxSize);
        return values;
    }

    /**
     * Column names must match toContentValues; a missing column gives null or -1 through the
     * BaseDbDao getters. Dates, durations and sizes are read as long.
     */
    private Song toSong(Cursor cursor) {
        Song song = new Song();
        song.name = getString(cursor, "banzou_name");
        song.bzid = getInt(cursor, "banzou_id");
        song.banzouPath = getString(cursor, "banzou_path");
        song.singer = getString(cursor, "record_artist");
        song.banzouURL = getString(cursor, "banzou_url");
        song.recordPath = getString(cursor, "record_path");
        song.thumbPath = getString(cursor, "record_thumb");
        song.recordate = getLong(cursor, "record_date");
        song.recordDuration = getLong(cursor, "record_duration");
        song.recordSize = getLong(cursor, "record_size");
        song.lyric = getString(cursor, "banzou_lyric");
        song.isUpload = getInt(cursor, "record_is_upload") == 1;
        song.originPath = getString(cursor, "origin_path");
        song.originUrl = getString(cursor, "origin_url");
        song.originSize = getLong(cursor, "origin_size");
        song.lyricxPath = getString(cursor, "lyricx_path");
        song.lyricxUrl = getString(cursor, "lyricx_url");
        song.lyricxSize = getLong(cursor, "lyricx_size");
        return song;
    }

    private RecordDao() {
    }

    /**
     * Matches banzou_id and record_date together, so a row with the same id but another date
     * stays.
     */
    public final void delete(final Song song) {
        if (song == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                db.delete("record_table",
                        "banzou_id=" + song.bzid + " and record_date=" + song.recordate, null);
            }
        });
    }

    public void insert(Song song) {
        insert("record_table", song);
    }

    public void setCurrentSong(Song song) {
        this.currentSong = song;
    }

    /**
     * Reads on the pool thread, then posts the list to the UI thread, so
     * MainActivity.getInstance() must be non-null by then. An empty table gives an empty list.
     */
    public void query(final ResultCallback<List<Song>> callback) {
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                Cursor cursor = queryWhere(db, "record_table", null);
                final List<Song> songList = new ArrayList<>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        songList.add(toSong(cursor));
                    }
                    cursor.close();
                }

                MainActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(songList);
                        }
                    }
                });
            }
        });
    }

    /**
     * The flag is set on the shared currentSong at once, before the write. The task writes the song
     * taken at the call, and clears currentSong only if it still holds that song.
     */
    public void update() {
        if (currentSong == null) {
            return;
        }
        final Song song = currentSong;
        song.isUpload = true;
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                db.update("record_table", toContentValues(song),
                        "banzou_id=" + song.bzid + " and record_date=" + song.recordate, null);
                if (currentSong == song) {
                    currentSong = null;
                }
            }
        });
    }

    /**
     * tableName chooses the table; insertIfAbsent checks it for the same id and date.
     */
    public void insert(final String tableName, final Song song) {
        if (song == null) {
            return;
        }

        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                insertIfAbsent(db, tableName, song);
            }
        });
    }

    /**
     * An existing row with the same id and date is left as it is, so a repeated insert neither
     * duplicates nor refreshes it.
     */
    private void insertIfAbsent(SQLiteDatabase db, String tableName, Song song) {
        Cursor c = queryCursor(db, tableName,
                "banzou_id=" + song.bzid + " and record_date=" + song.recordate,
                null);
        if (c != null && c.getCount() > 0) {
            c.close();
            return;
        }
        db.insert(tableName, null, toContentValues(song));
    }

    /**
     * RecordDao's own helper, separate from CommonDbDao's method of the same name; it passes no
     * arguments.
     */
    private Cursor queryWhere(SQLiteDatabase db, String tableName, String where) {
        return queryCursor(db, tableName, where, null);
    }

    /**
     * Rows come sorted by record_date descending, so dates 100, 300, 200 return as 300, 200, 100.
     * A zero-row result comes back as null, so callers must test for null.
     */
    private Cursor queryCursor(SQLiteDatabase db, String tableName, String where, String[] args) {
        Cursor cursor = db.query(tableName, null, where, args, null, null, "record_date DESC");

        if (cursor == null || cursor.getCount() <= 0) {
            cursor = null;
        }
        return cursor;
    }
}
