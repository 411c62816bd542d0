/*
 * Tests how DownloadPathRegistry keeps one path per download id and releases it on take. It also
 * checks that CommonUtils.downloadFile enqueues a single DownloadManager request with no charging
 * or idle condition, read from the shadow's recorded request.
 */
package com.melnodex.oldboy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;

import com.melnodex.oldboy.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Video3DownloadPathRegistryTest {

    @Test
    public void aDownloadKeepsItsFirstPathUntilItIsTakenBack() {
        DownloadPathRegistry registry = new DownloadPathRegistry();

        registry.putPath(7, "/sdcard/download/7.mp4");
        // a second path for the same download does not replace the first
        registry.putPath(7, "/sdcard/download/other.mp4");
        // A blank path is not stored: a space is not reported in use, and taking id 8 yields null.
        registry.putPath(8, "  ");

        assertTrue(registry.isPathInUse("/sdcard/download/7.mp4"));
        assertFalse(registry.isPathInUse("/sdcard/download/other.mp4"));
        assertFalse(registry.isPathInUse(" "));
        assertNull(registry.takePath(8));

        // takePath returns the kept path and frees it, so the path is no longer reported in use.
        assertEquals("/sdcard/download/7.mp4", registry.takePath(7));
        assertFalse(registry.isPathInUse("/sdcard/download/7.mp4"));

        // Once its path has been taken, the same id can register a different path, and that one is
        // kept.
        registry.putPath(7, "/sdcard/download/other.mp4");
        assertEquals("/sdcard/download/other.mp4", registry.takePath(7));
    }

    @Test
    public void aStartedFileDownloadDoesNotWaitForTheCharger() {
        Context context = RuntimeEnvironment.getApplication();
        CommonUtils.downloadFile(context, "http://example.com/files/song.mp3", "song.mp3", "audio/mpeg");

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // One downloadFile call enqueues exactly one request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // the device numbers its downloads from 0; the flags hold the charging (and idle) conditions only
        assertEquals(0, (int) ReflectionHelpers.getField(shadowOf(downloads).getRequest(0), "mFlags"));
    }
}
