/*
 * Saves and rewrites recording rows in record_table, one Song per row. The pair of accompaniment
 * id and record date is the key. Both writes pass their database work to runInTransaction as a
 * DbTask. addRecord checks for an existing key before it inserts, and updateRecord matches the row
 * by that key.
 */
package com.melnodex.oldboy.base.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gallavia.ksing.bean.Song;

/**
 * Writes the singing page's recordings into record_table, the table RecordDao reads the record
 * list from. A row is keyed by banzou_id together with record_date.
 */
public class RecordDbHelper extends BaseDbDao {
    /**
     * The two placeholders are filled by keyOf() in this order: banzou id first, then record date.
     */
    private static final String WHERE_RECORD = RecordTable.BANZOU_ID + "=? and " + RecordTable.RECORD_DATE + "=?";
    private static RecordDbHelper instance;

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static RecordDbHelper getInstance() {
        if (instance == null) {
            synchronized (RecordDbHelper.class) {
                if (instance == null) {
                    instance = new RecordDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get one.
     */
    private RecordDbHelper() {
    }

    /**
     * The same columns RecordDao writes, so the record list reads these rows back.
     */
    private ContentValues toContentValues(Song song) {
        ContentValues values = new ContentValues();
        values.put(RecordTable.BANZOU_NAME, song.name);
        values.put(RecordTable.BANZOU_ID, song.bzid);
        values.put(RecordTable.BANZOU_URL, song.banzouURL);
        values.put(RecordTable.BANZOU_ARTIST, song.singer);
        values.put(RecordTable.BANZOU_PATH, song.banzouPath);
        values.put(RecordTable.BANZOU_LYRIC, song.lyric);
        values.put(RecordTable.RECORD_PATH, song.recordPath);
        values.put(RecordTable.RECORD_DATE, song.recordate);
        values.put(RecordTable.RECORD_SIZE, song.recordSize);
        values.put(RecordTable.RECORD_THUMB, song.thumbPath);
        values.put(RecordTable.RECORD_DURATION, song.recordDuration);
        // The boolean is stored as an integer column, 1 for uploaded and 0 otherwise.
        values.put(RecordTable.RECORD_IS_UPLOAD, song.isUpload ? 1 : 0);
        values.put(RecordTable.ORIGIN_PATH, song.originPath);
        values.put(RecordTable.ORIGIN_SIZE, song.originSize);
        values.put(RecordTable.ORIGIN_URL, song.originUrl);
        values.put(RecordTable.LYRICX_PATH, song.lyricxPath);
        values.put(RecordTable.LYRICX_URL, song.lyricxUrl);
        values.put(RecordTable.LYRICX_SIZE, song.lyricxSize);
        return values;
    }

    private static String[] keyOf(Song song) {
        // Both values are turned into strings because selection arguments are strings, matching
        // WHERE_RECORD's placeholder order.
        return new String[]{String.valueOf(song.bzid), String.valueOf(song.recordate)};
    }

    /**
     * Adds the recording unless a row with the same accompaniment id and record date is there
     * already, so saving one recording twice leaves one row.
     */
    public void addRecord(final Song song) {
        // A null song returns without touching the database.
        if (song == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                // Only the key column is fetched, because the code needs just the row count.
                Cursor c = db.query(RecordTable.TABLE_RECORD, new String[]{RecordTable.BANZOU_ID},
                        WHERE_RECORD, keyOf(song), null, null, null);
                try {
                    // Any match ends the task early; the finally block still closes the cursor on
                    // that return path.
                    if (c != null && c.getCount() > 0) {
                        return;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                // Reached only when no row has this id and date.
                db.insert(RecordTable.TABLE_RECORD, null, toContentValues(song));
            }
        });
    }

    /**
     * Rewrites the row of this recording; nothing happens when it was never added.
     */
    public void updateRecord(final Song song) {
        if (song == null) {
            return;
        }
        runInTransaction(new DbTask() {
            @Override
            public void execute(SQLiteDatabase db) {
                // All columns are rewritten, including the two key columns with their unchanged
                // values; zero matching rows means zero rows changed.
                db.update(RecordTable.TABLE_RECORD, toContentValues(song), WHERE_RECORD, keyOf(song));
            }
        });
    }
}
