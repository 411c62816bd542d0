package com.melnodex.oldboy.utils;

import static org.junit.Assert.assertEquals;

import com.melnodex.common.util.DensityUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class Core2Px2dpTest {

    /** The one-key login page is sized in dp from the screen width in pixels. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void pixelsTurnBackIntoTheDpTheyCameFrom() {
        assertEquals(360, DensityUtils2.px2dp(DensityUtils2.dpToPx(360)));
        assertEquals(120, DensityUtils2.px2dp(360));
    }
}
