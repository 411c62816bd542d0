/*
 * Robolectric test that the full-screen player opens and stays open once DuoService is connected
 * and a one-item video list has been played. The order matters: the service connects and the
 * looper is drained, the list is handed to PlaylistManager, and only then is VideoPlayActivity
 * built and the looper drained again.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.PlaylistManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.video.DuoMvPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The full-screen video player: once the service is bound and a list is played, the screen opens with the app's own player. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayStartTest {

    @Test
    public void videoScreenOpensOnThePlayedItem() {
        DuoService.connect();
        // Drains the connection work so the service is ready before the play call below.
        shadowOf(Looper.getMainLooper()).idle();
        CommonBean bean = new CommonBean(42, "video");
        // A singleton list of the same bean, started at index 0.
        PlaylistManager.getInstance().playVideoList(bean, Collections.singletonList(bean), 0, false, 0);

        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The screen finishes itself when it finds nothing to play, so this checks that the
        // earlier play reached it.
        assertFalse(activity.isFinishing());
        // The cast throws ClassCastException if the view with this id is some other type, so it
        // also checks the player's class.
        assertNotNull((DuoMvPlayer) activity.findViewById(R.id.melnodex_player));
    }
}
