/*
 * Works on the DownLoadManager singleton with a listener that records its callbacks in order. It
 * adds a video, inspects the DownInfo the manager builds for it, and starts the download twice. It
 * then lets the main looper deliver the task's report and deletes the video with its record.
 * Because the manager is shared between tests, each test uses its own vid.
 */
package com.youku.cloud.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.youku.download.DownInfo;
import com.youku.download.DownLoaderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Video2DownLoadManagerTest {

    @Test
    public void aVideoIsAddedOnceStartedOnceAtATimeAndDeletedWithItsRecord() {
        final List<String> events = new ArrayList<>();
        DownLoadManager manager = DownLoadManager.getInstance();
        manager.setDownLoaderListener(new DownLoaderListener() {
            @Override
            public void onDelete(String vid) {
                events.add("delete " + vid);
            }

            @Override
            public void onStop(String vid) {
                events.add("stop " + vid);
            }

            @Override
            public void onError(String vid, int code, String msg) {
                events.add("error " + vid);
            }
        });

        // Adding the same vid a second time is refused and returns false.
        assertTrue(manager.addNewTask("v2vid", "", "a show", 3));
        assertFalse(manager.addNewTask("v2vid", "", "a show", 3));
        DownInfo info = manager.getDownInfoByVid("v2vid");
        assertEquals(3, info.getVideoQuality());
        // The m3u8 path ends in the vid's own folder, and the file path sits under the manager's
        // save path.
        assertTrue(info.getM3u8Path().endsWith("v2vid/play.m3u8"));
        assertTrue(info.getFileAbsPath().startsWith(manager.getSaveAbsolutePath()));

        // A second start is refused while the first is under way; the task's report clears it.
        assertTrue(manager.startDownLoad("v2vid"));
        // While the first start is still under way, the video's DownInfo is operating, so this
        // second start returns false.
        assertFalse(manager.startDownLoad("v2vid"));
        // Running the main looper delivers the task's report. Here that report is onError, and it
        // clears the operating flag.
        ShadowLooper.idleMainLooper();
        assertEquals("error v2vid", events.get(0));
        assertFalse(info.isOperating());

        assertTrue(manager.deleteDownLoad("v2vid"));
        // deleteDownLoad calls onDelete with the vid and drops the DownInfo record.
        assertEquals("delete v2vid", events.get(1));
        assertNull(manager.getDownInfoByVid("v2vid"));
        // The vid is already gone, so a second delete returns false.
        assertFalse(manager.deleteDownLoad("v2vid"));
    }

    @Test
    public void aVideoIsDeletedWhenNoListenerIsSet() {
        DownLoadManager manager = DownLoadManager.getInstance();
        // A null listener leaves nothing to notify, yet deletion must still succeed and remove the
        // record.
        manager.setDownLoaderListener(null);

        assertTrue(manager.addNewTask("v3vid", "", "a show", 3));
        assertTrue(manager.deleteDownLoad("v3vid"));
        assertNull(manager.getDownInfoByVid("v3vid"));
    }
}
