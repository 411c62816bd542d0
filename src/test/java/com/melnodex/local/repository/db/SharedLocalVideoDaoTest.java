/*
 * Checks the video DAO against an in-memory Room database that setUp builds fresh and tearDown
 * closes, so no rows carry from one test to the next. The test inserts two rows and reads them
 * back by path and by id, inserts id 1 again, then deletes it.
 */
package com.melnodex.local.repository.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.arch.persistence.room.Room;

import com.melnodex.local.repository.db.dao.VideoDao;
import com.melnodex.local.repository.db.entity.LocalVideoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedLocalVideoDaoTest {

    private AppDatabase db;
    private VideoDao dao;

    @Before
    public void setUp() {
        // allowMainThreadQueries lets the DAO calls run straight on the test thread, which Room
        // otherwise refuses.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.application, AppDatabase.class)
                .allowMainThreadQueries().build();
        dao = db.videoDao();
    }

    @After
    public void tearDown() {
        db.close();
    }

    @Test
    public void insertedVideosAreFoundByPathAndIdAndASecondInsertReplaces() {
        dao.insert(new LocalVideoEntity(1, "/sdcard/a.mp4", 1000, "/sdcard/a.jpg"));
        dao.insert(new LocalVideoEntity(2, "/sdcard/b.mp4", 2000, null));
        assertEquals(2, dao.getAllVideos().size());
        assertEquals(1, dao.findByPath("/sdcard/a.mp4").getId());
        assertNull(dao.findById(2).getThumbPath());

        // Same id 1 with a new duration: the count stays 2 and the duration reads 1500, so a
        // second insert replaces the row instead of adding one.
        dao.insert(new LocalVideoEntity(1, "/sdcard/a.mp4", 1500, "/sdcard/a2.jpg"));
        assertEquals(2, dao.getAllVideos().size());
        assertEquals(1500, dao.findById(1).getDuration());

        dao.deleteById(1);
        assertNull(dao.findByPath("/sdcard/a.mp4"));
        assertEquals(1, dao.getAllVideos().size());
    }
}
