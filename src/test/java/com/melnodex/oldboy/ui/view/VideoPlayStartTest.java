package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.melnodex.oldboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The full-screen player that the floating play view opens: its layout inflates with the app's own player and the controller goes in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayStartTest {

    @Test
    public void videoScreenStartsWithItsPlayer() {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull((com.melnodex.oldboy.video.DuoMvPlayer) activity.findViewById(R.id.melnodex_player));
    }
}
