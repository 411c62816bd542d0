/*
 * Checks PrivacyCache's per-key throttle: an unseen key counts as expired, and marking it sent
 * makes it not expired. Once a full GET_DURATION has gone by, it counts as expired again.
 */
package com.melnodex.oldboy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyCacheTest {

    @Test
    public void aSentRequestIsThrottledUntilItsWindowEnds() {
        assertTrue(PrivacyCache.isRequestExpired("wifi"));
        PrivacyCache.markRequestSent("wifi");
        assertFalse(PrivacyCache.isRequestExpired("wifi"));
        // Backdates the stored send time by a full GET_DURATION, which is enough for the key to
        // count as expired again.
        PrivacyCache.mLastTime.put("wifi", System.currentTimeMillis() - PrivacyCache.GET_DURATION);
        assertTrue(PrivacyCache.isRequestExpired("wifi"));
    }
}
