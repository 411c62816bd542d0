/*
 * Room row of table local_video holding a video's path, duration and thumbnail path, keyed by an
 * id the caller gives.
 */
package com.melnodex.local.repository.db.entity;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

/** A local video whose duration and thumbnail were worked out once, kept by its id (from the path). */
@Entity(tableName = "local_video")
public class LocalVideoEntity {

    @PrimaryKey
    private long id;
    private String path;
    private long duration;
    private String thumbPath;

    public LocalVideoEntity() {
    }

    @Ignore
    public LocalVideoEntity(long id, String path, long duration, String thumbPath) {
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.thumbPath = thumbPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Returns the same value as getThumbPath.
     */
    public String getThumb() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
