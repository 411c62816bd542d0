/*
 * Stand-in for output.YUVOutput of project.android.imageprocessing, which is not served. Written
 * from this project's callers: a stage that scales its input texture to the render size, reads it
 * back and hands it on as one YUV 4:2:0 semi-planar (NV21) frame.
 */
package project.android.imageprocessing.output;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import project.android.imageprocessing.GLRenderer;

public class YUVOutput extends GLRenderer {

    public interface YUVCallback {
        void onYuvFrame(byte[] yuv, int width, int height);
    }

    private final YUVCallback callback;
    private int program;
    private int texture;
    private int[] frameBuffer;
    private int bufferWidth;
    private int bufferHeight;
    private ByteBuffer pixels;

    public YUVOutput(YUVCallback callback) {
        this.callback = callback;
    }

    @Override
    public void newTextureReady(int texture, GLRenderer source) {
        this.texture = texture;
        if (getWidth() <= 0 || getHeight() <= 0) {
            setRenderSize(source.getWidth(), source.getHeight());
        }
        drawFrame();
    }

    @Override
    protected int drawFrame() {
        int w = getWidth();
        int h = getHeight();
        if (texture == 0 || w <= 0 || h <= 0) {
            return 0;
        }
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, TEXTURE_FRAGMENT_SHADER);
        }
        if (frameBuffer == null || bufferWidth != w || bufferHeight != h) {
            frameBuffer = createFrameBuffer(w, h);
            bufferWidth = w;
            bufferHeight = h;
            pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        drawQuad(program);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (callback != null) {
            callback.onYuvFrame(toNv21(pixels, w, h), w, h);
        }
        return frameBuffer[1];
    }

    /**
     * RGBA rows read bottom-up to NV21 top-down (BT.601, studio range).
     */
    static byte[] toNv21(ByteBuffer rgba, int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        int uvStart = w * h;
        for (int row = 0; row < h; row++) {
            int src = (h - 1 - row) * w * 4;
            for (int col = 0; col < w; col++) {
                int r = rgba.get(src + col * 4) & 0xff;
                int g = rgba.get(src + col * 4 + 1) & 0xff;
                int b = rgba.get(src + col * 4 + 2) & 0xff;
                out[row * w + col] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((row & 1) == 0 && (col & 1) == 0) {
                    int uv = uvStart + (row / 2) * w + col;
                    out[uv] = (byte) clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    out[uv + 1] = (byte) clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
}
