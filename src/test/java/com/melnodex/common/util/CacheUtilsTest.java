/*
 * Checks CacheUtils.getCacheFileName. One URL always maps to the same name, which keeps its
 * extension even with a query string. Thumbnails get a name ending in _thumb.jpg, and different
 * URLs get different names.
 */
package com.melnodex.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    @Test
    public void oneUrlGivesOneNameWithItsExtensionAndThumbnailsAreMarked() {
        String url = "http://example.com/v/clip.mp4?t=1";
        String name = CacheUtils.getCacheFileName(url, false);
        assertEquals(name, CacheUtils.getCacheFileName(url, false));
        // The name ends in .mp4 even though the URL ends with the query ?t=1.
        assertTrue(name.endsWith(".mp4"));
        assertTrue(CacheUtils.getCacheFileName(url, true).endsWith("_thumb.jpg"));
        assertNotEquals(name, CacheUtils.getCacheFileName("http://example.com/v/other.mp4", false));
    }
}
