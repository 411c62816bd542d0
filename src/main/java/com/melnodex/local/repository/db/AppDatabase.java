/*
 * Room database for the local_video table of LocalVideoEntity rows, with DateConverter for Date
 * columns. getInstance builds the database lazily with the context from BaseApplicatoin, so
 * attachApplication must have run first. allowMainThreadQueries lets DAO calls run on the UI
 * thread without Room throwing.
 */
package com.melnodex.local.repository.db;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.melnodex.common.BaseApplicatoin;
import com.melnodex.local.repository.db.converter.DateConverter;
import com.melnodex.local.repository.db.dao.VideoDao;
import com.melnodex.local.repository.db.entity.LocalVideoEntity;

/**
 * Schema version 1 with no migrations added in buildDatabase; exportSchema false writes no schema
 * file.
 */
@Database(entities = {LocalVideoEntity.class}, version = 1, exportSchema = false)
@TypeConverters({DateConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    @VisibleForTesting
    private static final String DATABASE_NAME = "com.melnodex.local-db";
    private static AppDatabase INSTANCE;

    private static AppDatabase buildDatabase(Context appContext) {
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .build();
    }

    public static AppDatabase getInstance() {
        if (INSTANCE == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each building a database.
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(BaseApplicatoin.getContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract VideoDao videoDao();
}
