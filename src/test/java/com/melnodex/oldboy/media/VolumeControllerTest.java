/*
 * Checks, under Robolectric's audio service, that the volume controller singleton asked to unmute
 * reports itself unmuted and returns a volume above zero. The music stream is first set to 0
 * directly on the AudioManager, outside the controller.
 */
package com.melnodex.oldboy.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VolumeControllerTest {

    @Test
    public void unmutingAStreamTurnedDownElsewhereMakesItAudible() {
        AudioManager audioManager = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // Setting 7 and then 0 leaves the stream silent without the controller having made the
        // change.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        VolumeController volume = VolumeController.getInstance();

        volume.setMuted(false);

        assertFalse(volume.isMuted());
        assertTrue(volume.getVolume() > 0);
    }
}
