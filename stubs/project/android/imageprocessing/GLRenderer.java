/*
 * Stand-in for GLRenderer of project.android.imageprocessing (the "Android Fast Image Processing"
 * GPU filter library), which is not served. Written from this project's callers: a stage of the
 * GLES 2.0 pipeline that draws into its own texture and hands it to its targets.
 */
package project.android.imageprocessing;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

public abstract class GLRenderer {

    protected static final String VERTEX_SHADER =
            "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";

    protected static final String TEXTURE_FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}\n";

    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    protected final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    protected final FloatBuffer texCoordBuffer = floatBuffer(TEX_COORDS);

    private int width;
    private int height;
    protected final List<GLRenderer> targets = new ArrayList<GLRenderer>();

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public synchronized void addTarget(GLRenderer target) {
        if (!targets.contains(target)) {
            targets.add(target);
        }
    }

    public synchronized void removeTarget(GLRenderer target) {
        targets.remove(target);
    }

    /**
     * Draws this stage on the GL thread; returns the texture it drew into, or 0 when it has
     * nothing to show yet.
     */
    protected abstract int drawFrame();

    /**
     * Runs on the GL thread: draws this stage, then passes its texture on to every target.
     */
    public void onDrawFrame() {
        int texture = drawFrame();
        if (texture == 0) {
            return;
        }
        List<GLRenderer> copy;
        synchronized (this) {
            copy = new ArrayList<GLRenderer>(targets);
        }
        for (GLRenderer target : copy) {
            target.newTextureReady(texture, this);
        }
    }

    /**
     * A source stage has drawn texture; stages that take input override this.
     */
    public void newTextureReady(int texture, GLRenderer source) {
    }

    protected static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    protected static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glBindAttribLocation(program, 0, "position");
        GLES20.glBindAttribLocation(program, 1, "inputTextureCoordinate");
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    protected static int createTexture() {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return tex[0];
    }

    /**
     * Makes an RGBA texture of w x h attached to a new framebuffer; returns {framebuffer, texture}.
     */
    protected static int[] createFrameBuffer(int w, int h) {
        int texture = createTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        int[] fb = new int[1];
        GLES20.glGenFramebuffers(1, fb, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return new int[]{fb[0], texture};
    }

    /**
     * Draws the full-screen quad with program, whose attributes are bound at 0 and 1.
     */
    protected void drawQuad(int program) {
        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(0);
        GLES20.glDisableVertexAttribArray(1);
    }
}
