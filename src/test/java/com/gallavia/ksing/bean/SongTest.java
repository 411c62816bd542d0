/*
 * Checks that a singer name with Chinese text, a plus sign, a space and a percent sign survives
 * toJson and fromJson unchanged.
 */
package com.gallavia.ksing.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongTest {

    @Test
    public void aSingerWithAPlusOrAPercentSignComesBackAsSavedAfterEachLoad() {
        Song song = new Song();
        song.singer = "凤凰传奇+玲花 100%";

        Song loaded = (Song) song.fromJson(song.toJson());
        // The second round trip starts from the loaded copy, so a change made by one load would
        // show up again here.
        Song loadedAgain = (Song) loaded.fromJson(loaded.toJson());

        assertEquals("凤凰传奇+玲花 100%", loaded.singer);
        assertEquals("凤凰传奇+玲花 100%", loadedAgain.singer);
    }
}
