/*
 * Follows a sung work from the 唱戏 tab into PostDataDetailActivity and checks that its video plays
 * through the platform MediaPlayer, whose shadow is caught by a create listener. The media address
 * comes from the main.host system property and is given a length so the player can prepare. Taps
 * then show and hide the controls and pause and resume the player, and leaving the app ends it.
 * leave clears the listener and leaves the app so later tests do not collect players.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.view.community.PostDataDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The media viewer plays a sung work's video from the stand-in in the post's video player. */
@RunWith(RobolectricTestRunner.class)
public class PostMediaViewerTest {

    @After
    public void leave() {
        ShadowMediaPlayer.setCreateListener(null);
        Drive.leave();
    }

    @Test
    public void aSungWorkPlaysInTheViewerWithItsControlsUntilBack() throws Exception {
        String media = System.getProperty("main.host") + "/media/sing702.mp4";
        // Registers 60000 ms for this one source only; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on has its shadow added to players in creation
        // order.
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> players.add(shadow));
        Drive d = new Drive().start().tap("唱戏").tap("夫妻双双把家还").tap("京剧老李");
        PostDataDetailActivity viewer = d.on(PostDataDetailActivity.class);
        // 1/1 is the viewer's position text for a single item.
        assertTrue(d.texts().contains("1/1"));
        // surfaceAppears gives the viewer its video surface before the player is checked.
        WatchingJobsTest.surfaceAppears(viewer.getWindow().getDecorView());

        // The last player created is taken as the viewer's, since earlier ones may belong to
        // screens passed on the way.
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(media), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // a tap on the playing video shows its controls in place of the top bar, until they hide
        viewer.findViewById(R.id.surface_container).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.media_plugin_ll).getVisibility());
        // Drive.idle(4) lets the controls' hide delay run out.
        Drive.idle(4);
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_bottom).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.media_plugin_ll).getVisibility());

        // its start button pauses it and plays it on from there
        viewer.findViewById(R.id.rl_start).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        viewer.findViewById(R.id.rl_start).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        viewer.onBackPressed();
        assertTrue(viewer.isFinishing());
        // Leaving the app releases the player, which the shadow reports as END.
        Drive.leave();
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }
}
