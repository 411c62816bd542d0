/*
 * Both rotations write the whole Y plane first and then the chroma plane, reading source columns
 * so that each column becomes an output row. Chroma moves as two-byte pairs in their original
 * order, so NV21 stays NV21 and NV12 stays NV12. width and height must be even for the 3/2 size to
 * fit the frame.
 */
package com.gallavia.ksing.utils;

/**
 * Rotates YUV 4:2:0 semi-planar frames (NV21/NV12: a Y plane, then interleaved chroma pairs).
 * The result has width and height swapped.
 */
public class YuvRotationUtils {

    public static byte[] rotate90(byte[] data, int width, int height) {
        return rotateYuv420Degree90(data, width, height);
    }

    public static byte[] rotate270(byte[] data, int width, int height) {
        return rotateYuv420Degree270(data, width, height);
    }

    /**
     * Clockwise by 90 degrees.
     */
    public static byte[] rotateYuv420Degree90(byte[] data, int width, int height) {
        // Same size as the input: width*height luma bytes plus half that in chroma, so 4x2 gives 8
        // + 4 = 12.
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            // A column read bottom to top becomes an output row read left to right, which is a
            // clockwise turn; the first byte written is the pixel at x 0, y height-1.
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        int ySize = width * height;
        // The chroma plane has height/2 rows of width bytes with one pair per two pixels, so x
        // steps by 2 and both bytes of a pair are copied together.
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[ySize + y * width + x];
                out[i++] = data[ySize + y * width + x + 1];
            }
        }
        return out;
    }

    /**
     * Counter-clockwise by 90 degrees.
     */
    public static byte[] rotateYuv420Degree270(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = width - 1; x >= 0; x--) {
            for (int y = 0; y < height; y++) {
                out[i++] = data[y * width + x];
            }
        }
        int ySize = width * height;
        // x starts at width-2, the first byte of the last pair, so x+1 stays inside the row.
        for (int x = width - 2; x >= 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                out[i++] = data[ySize + y * width + x];
                out[i++] = data[ySize + y * width + x + 1];
            }
        }
        return out;
    }
}
