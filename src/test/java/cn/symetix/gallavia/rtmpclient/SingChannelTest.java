/*
 * Checks RTMP channel objects with no connection manager. It covers equality by stream name across
 * the video and audio classes, the rule for when input and output sizes count as set, numeric ids
 * returned as text, and a buffer time stored on a channel that never connected.
 */
package cn.symetix.gallavia.rtmpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingChannelTest {

    @Test
    public void channelsAreEqualByNonEmptyNameOnly() {
        // A video channel and an audio channel with the same name are equal, so the channel class
        // is not compared.
        assertTrue(new VideoPubChannel("rtmp://a/live/1", null).equal(new AudioPubChannel("rtmp://a/live/1", null)));
        assertFalse(new VideoPubChannel("rtmp://a/live/1", null).equal(new VideoPubChannel("rtmp://a/live/2", null)));
        // Two empty names are never equal, and a channel is never equal to null.
        assertFalse(new VideoPubChannel("", null).equal(new VideoPubChannel("", null)));
        assertFalse(new VideoPubChannel("rtmp://a/live/1", null).equal(null));
    }

    @Test
    public void sizesCountOnlyWhenAllFourArePositiveAndIdsAreKeptAsText() {
        VideoPubChannel channel = new VideoPubChannel("rtmp://a/live/1", null);
        // One zero among the four sizes leaves the sizes unset; all four must be positive.
        channel.setInOutSize(640, 480, 360, 0);
        assertFalse(channel.isSetInOutSize());
        channel.setInOutSize(640, 480, 360, 480);
        assertTrue(channel.isSetInOutSize());

        channel.setCid(7);
        channel.setSid(3);
        // Ids set as ints are read back as decimal strings.
        assertEquals("7", channel.getCid());
        assertEquals("3", channel.getSid());
        assertFalse(channel.isConnected());
    }

    @Test
    public void bufferTimeIsKeptWithoutAManager() {
        LocalAudioPubChannel channel = new LocalAudioPubChannel("local", null);
        // -1 is the buffer time before any setBuffer call.
        assertEquals(-1, channel.mBufferTime);
        channel.setBuffer(800);
        assertEquals(800, channel.mBufferTime);
        assertFalse(channel.isConnected());
    }
}
