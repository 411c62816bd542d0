/*
 * Checks that MelnoDexPlayer.play returns false for every source it cannot open, and that such
 * refusals leave the player idle, not playing and at position 0.
 */
package com.melnodex.media.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedMelnoDexPlayerTest {

    @Test
    public void sourcesItCannotDecodeAreRefusedAndThePlayerStaysIdle() {
        MelnoDexPlayer player = new MelnoDexPlayer();
        // No extension, and an extension with no decoder.
        assertFalse(player.play("/sdcard/song"));
        assertFalse(player.play("/sdcard/song.wav"));
        // The MP3 decoder's JNI library is not in the project, so it cannot open the file.
        assertFalse(player.play("/sdcard/song.mp3"));
        assertEquals(Player.STATE_IDLE, player.getState());
        assertFalse(player.isPlayingNow());
        assertEquals(0, player.getCurrentPosition());
        // Released at the end so the test leaves no player behind.
        player.release();
    }
}
