/*
 * Checks NV21 rotation on a 4x2 frame: one clockwise quarter turn, and a round trip through 90 and
 * 270 degrees.
 */
package com.gallavia.ksing.utils;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SingYuvRotationUtilsTest {

    // 4x2 NV21: Y rows "0 1 2 3" and "4 5 6 7", one chroma row of two V/U pairs
    private static final byte[] FRAME = {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 13};

    @Test
    public void quarterTurnClockwiseMovesColumnsToRowsAndKeepsChromaPairs() {
        byte[] out = YuvRotationUtils.rotate90(FRAME, 4, 2);
        // Each output row is a source column read bottom-up, so column 0 gives 4, 0; the V/U
        // chroma pairs stay together.
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 10, 11, 12, 13}, out);
    }

    @Test
    public void turningBackRestoresTheFrame() {
        byte[] there = YuvRotationUtils.rotateYuv420Degree90(FRAME, 4, 2);
        // The rotated frame is 2 wide and 4 tall, so the dimensions are swapped when turning it
        // back.
        assertArrayEquals(FRAME, YuvRotationUtils.rotateYuv420Degree270(there, 2, 4));
    }
}
