/*
 * Room DAO for the local_video table: list all rows, find one by path or id, delete by id, and
 * insert with REPLACE so a conflicting row is overwritten rather than raising an error.
 */
package com.melnodex.local.repository.db.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.melnodex.local.repository.db.entity.LocalVideoEntity;

import java.util.List;

@Dao
public interface VideoDao {

    /**
     * Returns an empty list when the table has no rows.
     */
    @Query("SELECT * FROM local_video")
    List<LocalVideoEntity> getAllVideos();

    // 查找指定url
    @Query("SELECT * FROM local_video WHERE path = :path")
    public LocalVideoEntity findByPath(String path);

    @Query("DELETE FROM local_video WHERE id = :id")
    void deleteById(long id);

    /**
     * findById and findByPath return null when no row matches.
     */
    @Query("SELECT * FROM local_video WHERE id = :id")
    public LocalVideoEntity findById(long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LocalVideoEntity localVideoEntity);

}
