/*
 * Checks MediaManager, once initialised with the app context: it must mute the music stream while
 * voice recording is on and bring back the earlier volume when recording stops.
 */
package com.melnodex.oldboy.media.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Video3MediaManagerTest {

    @Test
    public void musicIsMutedWhileTheVoiceInputRecordsAndComesBackAfter() {
        Context context = RuntimeEnvironment.application;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // A music volume of 6 is set first, so a restored volume can be told apart from the muted
        // 0.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);

        MediaManager manager = MediaManager.getInstance();
        manager.init(context);

        manager.setVoiceRecording(true);
        assertTrue(manager.isMuted());
        assertEquals(0, manager.getVolume());

        manager.setVoiceRecording(false);
        assertFalse(manager.isMuted());
        assertEquals(6, manager.getVolume());
    }
}
