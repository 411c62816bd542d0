/*
 * Binds MediaPlayerService in Robolectric and makes ShadowMediaPlayer throw a SecurityException
 * for the media uri. It then sets that path and expects one call to the error listener and the
 * view's state at STATE_ERROR.
 */
package tv.danmaku.ijk.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The ijk video view opens its url through the player service. */
@RunWith(RobolectricTestRunner.class)
public class IjkVideoViewTest {

    /**
     * If main.host is unset, the url starts with the text "null". It still works as a key, because
     * this same string is both registered and set.
     */
    static final String MEDIA = System.getProperty("main.host") + "/media/v101.mp4";

    @Test
    public void aSourceThePlayerMayNotReadEndsInErrorAndTellsTheErrorListener() {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
        // Makes bindService for this component hand back the binder of the service instance set up
        // above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // The key is built from the app, the parsed uri and null headers; the failure only happens
        // if setVideoPath makes an equal data source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(MEDIA), null),
                new SecurityException("no access to " + MEDIA));
        IjkVideoView view = new IjkVideoView(Robolectric.buildActivity(Activity.class).setup().get());
        // Runs tasks posted to the main looper while the view was built, before the listener and
        // path are set.
        shadowOf(Looper.getMainLooper()).idle();
        final int[] errors = new int[1];
        // Counts calls in a one-element array because the lambda can only capture an effectively
        // final local; the first call gives 1 > 0, so it returns true.
        view.setOnErrorListener((mp, what, extra) -> ++errors[0] > 0);

        view.setVideoPath(MEDIA);

        assertEquals(1, errors[0]);
        assertEquals(IjkVideoView.STATE_ERROR, view.currentState);
    }
}
