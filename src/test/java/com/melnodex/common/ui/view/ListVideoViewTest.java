/*
 * Tests ListVideoView against Robolectric's MediaPlayer shadow. One test checks that a url set
 * after the texture arrives gives the player a surface built on that texture. The other checks
 * that setVideoPath does not block on a slow prepare, and that the prepare listener fires once the
 * shadow's delay has passed. The subclassed shadow keeps whatever setSurface receives, so a test
 * can read it back.
 */
package com.melnodex.common.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** A list's video view plays its url onto the surface it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListVideoViewTest.ShadowPlayerWithSurface.class)
public class ListVideoViewTest {

    /**
     * If the main.host property is unset, the concatenation gives a string starting with "null";
     * the media info is registered under this same string, so the shadow still finds it.
     */
    static final String MEDIA = System.getProperty("main.host") + "/media/v101.mp4";

    /** The player as Robolectric has it, keeping the surface it was given (the framework's call is native). */
    @Implements(MediaPlayer.class)
    public static class ShadowPlayerWithSurface extends ShadowMediaPlayer {
        Surface surface;

        @Implementation
        protected void setSurface(Surface surface) {
            this.surface = surface;
        }
    }

    @Test
    public void aUrlSetAfterTheSurfaceCameGivesThePlayerThatSurface() {
        // MediaInfo takes the duration (185000 ms) and a preparation delay of 0, so preparing
        // needs no clock advance.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(185000, 0));
        final ShadowPlayerWithSurface[] player = new ShadowPlayerWithSurface[1];
        // The create listener hands over each new player's shadow; an array cell is used because
        // the lambda can only write through an effectively final reference.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = (ShadowPlayerWithSurface) shadow);
        ListVideoView view = new ListVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        // the view is laid out: its surface is there before any url
        SurfaceTexture texture = new SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        // Calls the texture callback by hand with a 640 by 360 size, the way a laid-out
        // TextureView would report it.
        view.onSurfaceTextureAvailable(texture, 640, 360);

        view.setVideoPath(MEDIA);

        assertNotNull(player[0].surface);
        // shadowOf on the Surface gives the texture it was built from, so sameness shows the
        // player was handed the view's own texture.
        assertSame(texture, shadowOf(player[0].surface).getSurfaceTexture());
    }

    @Test
    public void aUrlSlowToGetReadyLeavesTheMainThreadFreeAndTellsItsListenerOnceReady() {
        // A preparation delay of 3000 ms means the shadow reports prepared only after the main
        // looper's clock moves on by 3 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA), new ShadowMediaPlayer.MediaInfo(185000, 3000));
        ListVideoView view = new ListVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        final int[] prepared = new int[1];
        view.setOnPrepareListener(videoView -> prepared[0]++);
        long before = SystemClock.uptimeMillis();

        view.setVideoPath(MEDIA);

        // The clock moves only when the test idles the looper, so an unchanged uptime shows
        // setVideoPath returned without waiting out the delay.
        assertEquals(before, SystemClock.uptimeMillis());
        assertEquals(0, prepared[0]);
        // Idling exactly the 3 s delay lets the prepared callback run; a count of 1 means the
        // listener fired once.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertEquals(1, prepared[0]);
    }
}
