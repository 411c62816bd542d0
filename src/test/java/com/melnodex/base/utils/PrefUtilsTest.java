/*
 * Checks PrefUtils storage: a long is read back, a removed key falls back to the caller's default,
 * and a never-written string key reads as empty.
 */
package com.melnodex.base.utils;

import static org.junit.Assert.assertEquals;

import com.melnodex.common.initializers.AppContextInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {

    @Test
    public void storedValuesAreReadBackAndRemovedOnesFallBackToTheDefault() {
        // The application context is set before any PrefUtils call.
        AppContextInitializer.init(RuntimeEnvironment.getApplication());
        PrefUtils.putLong("today_watch_lbc_duration", 42L);
        assertEquals(42L, PrefUtils.getLong("today_watch_lbc_duration", 0));
        PrefUtils.remove("today_watch_lbc_duration");
        // A default of 7, unlike the earlier 0, shows that the value really comes from the
        // fallback after removal.
        assertEquals(7L, PrefUtils.getLong("today_watch_lbc_duration", 7));
        assertEquals("", PrefUtils.getString("never_written"));
    }
}
