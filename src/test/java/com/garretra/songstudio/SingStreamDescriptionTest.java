/*
 * Checks StreamDescription conversions between milliseconds, frames and bytes for 16-bit stereo
 * and 8-bit mono.
 */
package com.garretra.songstudio;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SingStreamDescriptionTest {

    @Test
    public void delaysTurnIntoFramesAndBytesOfTheStreamFormat() {
        StreamDescription stereo16 = new StreamDescription(24000, 2, StreamDescription.AudioFormat_16BIT);
        assertEquals(4, stereo16.getSampleSize());
        // One 16-bit stereo frame is 4 bytes, so 500 ms at 24000 Hz is 12000 frames and 48000
        // bytes.
        assertEquals(48000, stereo16.getByteSize(500));
        assertEquals(12000, stereo16.getSamples(500));
        assertEquals(500, stereo16.getMillsByByte(48000));
        // 250 ms is 6000 frames, which is byte position 24000.
        assertEquals(24000L, stereo16.getBytePosByMills(250));

        StreamDescription mono8 = new StreamDescription(16000, 1, StreamDescription.AudioFormat_8BIT);
        assertEquals(1, mono8.getSampleSize());
        // In 8-bit mono, 100 ms at 16000 Hz is 1600 one-byte frames, and 100 bytes are 100 frames.
        assertEquals(1600, mono8.getByteSize(100));
        assertEquals(100, mono8.getFramesByByte(100));
    }
}
