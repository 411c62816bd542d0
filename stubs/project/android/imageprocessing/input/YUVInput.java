/*
 * Stand-in for input.YUVInput of project.android.imageprocessing, which is not served. Written
 * from this project's callers: a source stage that takes YUV 4:2:0 (I420) frames from the CPU,
 * converts them to RGB on the GPU and asks the view for a new frame.
 */
package project.android.imageprocessing.input;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import project.android.imageprocessing.GLRenderer;

public class YUVInput extends GLRenderer {

    private static final String YUV_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D yTexture;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform sampler2D vTexture;\n"
            + "void main() {\n"
            + "  vec2 c = vec2(textureCoordinate.x, 1.0 - textureCoordinate.y);\n"
            + "  float y = texture2D(yTexture, c).r;\n"
            + "  float u = texture2D(uTexture, c).r - 0.5;\n"
            + "  float v = texture2D(vTexture, c).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    private final GLSurfaceView view;
    private final Object lock = new Object();
    private byte[] frame;
    private boolean frameChanged;

    private int program;
    private int[] planes;
    private int[] frameBuffer;
    private int bufferWidth;
    private int bufferHeight;

    public YUVInput(GLSurfaceView view) {
        this.view = view;
    }

    /**
     * Keeps a copy of the frame and asks for a redraw; frames shorter than w x h x 1.5 are dropped.
     */
    public void setYuvData(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
            return;
        }
        synchronized (lock) {
            if (frame == null || frame.length != width * height * 3 / 2) {
                frame = new byte[width * height * 3 / 2];
            }
            System.arraycopy(data, 0, frame, 0, frame.length);
            setRenderSize(width, height);
            frameChanged = true;
        }
        if (view != null) {
            view.requestRender();
        }
    }

    @Override
    protected int drawFrame() {
        int w = getWidth();
        int h = getHeight();
        synchronized (lock) {
            if (frame == null) {
                return 0;
            }
            if (program == 0) {
                program = createProgram(VERTEX_SHADER, YUV_FRAGMENT_SHADER);
                planes = new int[]{createTexture(), createTexture(), createTexture()};
            }
            if (frameBuffer == null || bufferWidth != w || bufferHeight != h) {
                frameBuffer = createFrameBuffer(w, h);
                bufferWidth = w;
                bufferHeight = h;
            }
            if (frameChanged) {
                int ySize = w * h;
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                upload(planes[0], w, h, ByteBuffer.wrap(frame, 0, ySize).slice());
                upload(planes[1], w / 2, h / 2, ByteBuffer.wrap(frame, ySize, ySize / 4).slice());
                upload(planes[2], w / 2, h / 2, ByteBuffer.wrap(frame, ySize + ySize / 4, ySize / 4).slice());
                frameChanged = false;
            }
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        GLES20.glViewport(0, 0, w, h);
        GLES20.glUseProgram(program);
        String[] names = {"yTexture", "uTexture", "vTexture"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, planes[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
        }
        drawQuad(program);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return frameBuffer[1];
    }

    private static void upload(int texture, int w, int h, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }
}
