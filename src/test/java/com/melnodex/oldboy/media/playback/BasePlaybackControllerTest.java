/*
 * Runs the audio playback controller against a PlayController built as a dynamic proxy. The proxy
 * records the one call each test watches for, answers true to every method that returns boolean,
 * and answers null to the rest. One test checks that a seek on a one-song list reaches the player
 * with the same millisecond value. The other checks that an empty list is refused before the
 * player ever gets it, leaving both the current index and the playing id at -1.
 */
package com.melnodex.oldboy.media.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.media.player.PlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BasePlaybackControllerTest {

    @Test
    public void aSeekOnAPlayingListMovesThePlayer() {
        final int[] sought = {-1};
        PlayController player = (PlayController) Proxy.newProxyInstance(PlayController.class.getClassLoader(),
                new Class<?>[]{PlayController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("seekTo")) {
                        sought[0] = (Integer) args[0];
                    }
                    // A proxy returning null for a primitive boolean would throw on unboxing, so
                    // boolean methods get true.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        AudioPlaybackController controller = new AudioPlaybackController(player);
        CommonBean bean = new CommonBean(7, "song");
        // The list is assigned directly so the seek finds a current entry without going through
        // playList.
        controller.playlist = new CurPlaylist(bean, Collections.singletonList(bean), 0);

        assertTrue(controller.seekTo(30000));
        assertEquals(30000, sought[0]);
    }

    @Test
    public void anEmptyListIsNotHandedToThePlayer() {
        final boolean[] handed = {false};
        PlayController player = (PlayController) Proxy.newProxyInstance(PlayController.class.getClassLoader(),
                new Class<?>[]{PlayController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPlaylist")) {
                        handed[0] = true;
                    }
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        AudioPlaybackController controller = new AudioPlaybackController(player);

        assertFalse(controller.playList(new CommonBean(7, "song"), Collections.<CommonBean>emptyList(), 0));
        assertFalse(handed[0]);
        // -1 marks both no current entry and no playing song after the refused list.
        assertEquals(-1, controller.playlist.getCurIndex());
        assertEquals(-1, controller.getPlayingRid());
    }
}
