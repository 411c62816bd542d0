/*
 * Saves and updates the video page's recordings by passing each Song to the RecordDbHelper
 * singleton. Both calls are one-line delegations.
 */
package com.melnodex.oldboy.base.db;

import com.gallavia.ksing.bean.Song;

/**
 * The video singing page's store of finished recordings: the same record table as the audio
 * page's RecordDbHelper.
 */
public class SongDbManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final SongDbManager instance = new SongDbManager();

    public static SongDbManager getInstance() {
        return instance;
    }

    private SongDbManager() {
    }

    /**
     * A second save of the same id and date adds no row.
     */
    public void save(Song song) {
        RecordDbHelper.getInstance().addRecord(song);
    }

    public void update(Song song) {
        RecordDbHelper.getInstance().updateRecord(song);
    }
}
