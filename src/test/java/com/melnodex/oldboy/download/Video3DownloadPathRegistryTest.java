/*
 * Checks DownloadPathRegistry, which maps a download id to its file path so that a path belongs to
 * at most one download until it is taken back.
 */
package com.melnodex.oldboy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Video3DownloadPathRegistryTest {

    @Test
    public void aDownloadKeepsItsFirstPathUntilItIsTakenBack() {
        DownloadPathRegistry registry = new DownloadPathRegistry();

        registry.putPath(7, "/sdcard/download/7.mp4");
        // a second path for the same download does not replace the first
        registry.putPath(7, "/sdcard/download/other.mp4");
        // A blank path is not stored. Id 8 then has nothing to take back, and a blank string is
        // never reported as in use.
        registry.putPath(8, "  ");

        assertTrue(registry.isPathInUse("/sdcard/download/7.mp4"));
        assertFalse(registry.isPathInUse("/sdcard/download/other.mp4"));
        assertFalse(registry.isPathInUse(" "));
        assertNull(registry.takePath(8));

        // takePath returns the path and also frees it. The path then stops being in use, and id 7
        // can take a new path.
        assertEquals("/sdcard/download/7.mp4", registry.takePath(7));
        assertFalse(registry.isPathInUse("/sdcard/download/7.mp4"));

        registry.putPath(7, "/sdcard/download/other.mp4");
        assertEquals("/sdcard/download/other.mp4", registry.takePath(7));
    }
}
