/*
 * Checks MemoryCache, a process-wide instance keyed by strings. Entries come back by exact key,
 * and removeAll drops every key that starts with the given group while leaving keys that only
 * share text with it. A size limit evicts the oldest entries first.
 */
package com.melnodex.oldboy.network.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreMemoryCacheGroupTest {

    @Test
    public void replyIsKeptByKeyAndAGroupIsDroppedWithoutTouchingTheOthers() {
        MemoryCache cache = MemoryCache.getInstance();
        byte[] first = {1, 2};
        byte[] second = {3};
        byte[] other = {4, 5, 6};
        cache.put("HTTP_CACHE/post_list_7/p1", first);
        cache.put("HTTP_CACHE/post_list_7/p2", second);
        // post_list_70 shares the text post_list_7 but not the slash after it, so it stays outside
        // the group removed below.
        cache.put("HTTP_CACHE/post_list_70/p1", other);
        assertArrayEquals(first, cache.get("HTTP_CACHE/post_list_7/p1"));

        // the post list's refresh deletes its own request group only
        cache.removeAll("HTTP_CACHE/post_list_7/");

        assertNull(cache.get("HTTP_CACHE/post_list_7/p1"));
        assertNull(cache.get("HTTP_CACHE/post_list_7/p2"));
        assertArrayEquals(other, cache.get("HTTP_CACHE/post_list_70/p1"));
        // An empty key finds nothing and gives null.
        assertNull(cache.get(""));
    }

    @Test
    public void aReplyPastTheLimitDropsOnlyTheOldest() {
        MemoryCache cache = MemoryCache.getInstance();
        // Three 8 MiB replies make 24 MiB; the first is evicted and the other two are kept, so the
        // limit holds 16 MiB but not 24 MiB.
        byte[] first = new byte[8 * 1024 * 1024];
        byte[] second = new byte[8 * 1024 * 1024];
        byte[] third = new byte[8 * 1024 * 1024];
        cache.put("HTTP_CACHE/big/1", first);
        cache.put("HTTP_CACHE/big/2", second);
        cache.put("HTTP_CACHE/big/3", third);

        assertNull(cache.get("HTTP_CACHE/big/1"));
        assertArrayEquals(second, cache.get("HTTP_CACHE/big/2"));
        assertArrayEquals(third, cache.get("HTTP_CACHE/big/3"));
    }
}
