/*
 * Checks VideoCacheManager's cache paths for a video URL. Before init there is no path; after init
 * the name comes from the URL's last path segment, plus ".download" until the finished file
 * exists; after release there is no path again. A fully cached file also gives a play URI with no
 * network.
 */
package com.melnodex.oldboy.video.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.melnodex.oldboy.data.CommonBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VplayVideoCacheManagerTest {

    @Test
    public void theCachePathIsTheUnfinishedFileUntilTheWholeVideoIsCached() throws Exception {
        VideoCacheManager mgr = VideoCacheManager.getInstance();
        CommonBean bean = new CommonBean();
        bean.mDUrl = "http://v.example.com/mv/0123456789abcdef0123456789abcdef.mp4";
        // no proxy yet, so nothing is cached
        assertNull(mgr.getCachePath(bean, "MP4"));

        // The cache directory is known only after init, so the expected file is built after this
        // call.
        mgr.init(RuntimeEnvironment.getApplication());
        File finished = new File(mgr.getCacheDir(), "0123456789abcdef0123456789abcdef.mp4");
        try {
            // Only part of the video is cached, so the path points at the unfinished file.
            assertEquals(finished.getPath() + ".download", mgr.getCachePath(bean, "MP4"));

            // Creating the finished file stands for a whole video in the cache. From then on,
            // getCachePath and isCached both see it.
            assertTrue(finished.createNewFile());
            assertEquals(finished.getPath(), mgr.getCachePath(bean, "MP4"));
            assertTrue(mgr.isCached(bean.mDUrl));
        } finally {
            // The manager is shared through getInstance, so it is released and the file removed
            // even when an assertion fails; otherwise the next test would start from a set-up
            // proxy.
            mgr.release();
            finished.delete();
        }
        // released: the proxy is gone until the next init
        assertNull(mgr.getCachePath(bean, "MP4"));
    }

    @Test
    public void aFullyCachedVideoPlaysOffline() throws Exception {
        VideoCacheManager mgr = VideoCacheManager.getInstance();
        CommonBean bean = new CommonBean();
        bean.mDUrl = "http://v.example.com/mv/fedcba9876543210fedcba9876543210.mp4";
        mgr.init(RuntimeEnvironment.getApplication());
        File finished = new File(mgr.getCacheDir(), "fedcba9876543210fedcba9876543210.mp4");
        try {
            assertTrue(finished.createNewFile());
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, so the play URI must come from the cached file alone.
            shadowOf(cm).setActiveNetworkInfo(null);

            assertNotNull(mgr.getPlayUri(bean, "MP4"));
        } finally {
            mgr.release();
            finished.delete();
        }
    }
}
