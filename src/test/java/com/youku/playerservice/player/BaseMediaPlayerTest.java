/*
 * Tests BaseMediaPlayer under Robolectric, where ShadowMediaPlayer supplies the media instead of
 * real decoding. The first test seeks right after starting and polls until the position settles.
 * The second test hands the player a surface texture, calls release2 and then start, and reads the
 * private surface field by reflection to check it is still present and valid. Both tests share one
 * network checker.
 */
package com.youku.playerservice.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.youku.playerservice.NetworkChecker;
import com.youku.playerservice.data.MediaDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BaseMediaPlayerTest {

    /**
     * It always reports wifi as connected.
     */
    private static final NetworkChecker ON_WIFI = new NetworkChecker() {
        @Override
        public int getNetworkType() {
            return 1;
        }

        @Override
        public boolean isWifiConnected() {
            return true;
        }
    };

    @Test
    public void aSeekRightAfterStartIsKeptThroughThePrepare() throws Exception {
        final String url = "http://127.0.0.1/media/video.mp4";
        // Gives the url a 60000 ms duration with no preparation delay, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        BaseMediaPlayer player = new BaseMediaPlayer();
        player.setDataSource(new MediaDataSource(url, 60000, false, false));
        // The builder maps any source to the same url, so the player opens exactly the registered
        // data source.
        player.setDataSourceBuilder(source -> url);
        player.setNetworkChecker(ON_WIFI);

        player.start();
        player.seekTo(30000);

        // Waits until the position reaches 30000 or 5000 ms pass, sleeping 20 ms a round; on
        // timeout the assert below fails with the last position.
        long end = System.currentTimeMillis() + 5000;
        while (player.getCurrentPosition() < 30000 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(30000, player.getCurrentPosition());
    }

    @Test
    public void aStartAfterReleaseOnTheSameTextureStillHasItsSurface() {
        BaseMediaPlayer player = new BaseMediaPlayer();
        player.setNetworkChecker(ON_WIFI);
        player.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);

        // Start runs on the released player with no further onSurfaceTextureAvailable call.
        player.release2();
        player.start();

        // the texture view is still shown, so no new texture comes to make a new surface
        Surface surface = ReflectionHelpers.getField(player, "surface");
        assertNotNull(surface);
        assertTrue(surface.isValid());
    }
}
