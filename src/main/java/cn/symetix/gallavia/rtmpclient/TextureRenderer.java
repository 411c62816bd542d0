/*
 * Renders planar YUV 4:2:0 frames on a GLSurfaceView across two threads. Any thread calls
 * drawFrame, which copies the frame into a buffer guarded by mLock. The GL thread's onDrawFrame
 * later uploads that buffer as three one-byte textures (full-size Y, quarter-size U and V) and
 * draws one quad over the whole view. onSurfaceCreated must run first, because it builds the
 * program and the texture names; until then onDrawFrame only clears to black. The last frame is
 * kept and redrawn on every draw until a new one replaces it.
 */
package cn.symetix.gallavia.rtmpclient;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws YUV 4:2:0 (I420) frames as three luminance textures converted to RGB in the shader. The
 * frame is stretched to the whole view. index tells two renderers of one view apart.
 */
public class TextureRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Chroma samples sit around the middle of the byte range, so 0.5 is subtracted to centre them
     * on zero. The coefficients are the usual BT.601 full-range ones, so y 0.5 with u and v both
     * 0.5 comes out mid grey.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D yTex;\n"
            + "uniform sampler2D uTex;\n"
            + "uniform sampler2D vTex;\n"
            + "void main() {\n"
            + "  float y = texture2D(yTex, vTexCoord).r;\n"
            + "  float u = texture2D(uTex, vTexCoord).r - 0.5;\n"
            + "  float v = texture2D(vTex, vTexCoord).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "}\n";

    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     * These two triangles cover the whole view.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture t is flipped against the vertices: the bottom-left corner takes (0, 1). The first
     * row of the buffer, which GL stores at t = 0, therefore appears at the top of the view.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private final Context mContext;
    private final int mIndex;

    private int mProgram = 0;
    private final int[] mTextures = new int[3];
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexBuffer;

    /**
     * Guards mFrame and its size, which drawFrame writes from the caller's thread and onDrawFrame
     * reads on the GL thread.
     */
    private final Object mLock = new Object();
    private byte[] mFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    public TextureRenderer(Context context, int index) {
        mContext = context;
        mIndex = index;
        mVertexBuffer = floatBuffer(VERTICES);
        mTexBuffer = floatBuffer(TEX_COORDS);
    }

    /**
     * Keeps a copy of the frame for the next onDrawFrame; frames too small for w x h are dropped.
     */
    public void drawFrame(int w, int h, byte[] data) {
        // A frame needs w*h luma bytes plus a quarter of that for each chroma plane; 640x480, for
        // example, needs 460800. Longer arrays are accepted, and only that prefix is copied.
        if (data == null || w <= 0 || h <= 0 || data.length < w * h * 3 / 2) {
            return;
        }
        synchronized (mLock) {
            // The buffer is reused while the size stays the same and replaced only when it
            // changes. Because the data is copied, the caller may reuse its array as soon as this
            // returns.
            if (mFrame == null || mFrame.length != w * h * 3 / 2) {
                mFrame = new byte[w * h * 3 / 2];
            }
            System.arraycopy(data, 0, mFrame, 0, mFrame.length);
            mFrameWidth = w;
            mFrameHeight = h;
        }
    }

    public int getIndex() {
        return mIndex;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread each time the surface's context is created, so the program and
        // texture names are rebuilt along with the context.
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        GLES20.glGenTextures(3, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        int w, h;
        ByteBuffer y, u, v;
        synchronized (mLock) {
            // Nothing is drawn before the first frame arrives or before onSurfaceCreated has built
            // the program; the screen is still cleared.
            if (mFrame == null || mProgram == 0) {
                return;
            }
            w = mFrameWidth;
            h = mFrameHeight;
            int ySize = w * h;
            // The planes are views into the shared buffer, not copies, which is why the uploads
            // stay inside the lock. For 640x480, Y is bytes 0 to 307199, U starts at 307200 and V
            // at 384000, each 76800 bytes long.
            y = ByteBuffer.wrap(mFrame, 0, ySize).slice();
            u = ByteBuffer.wrap(mFrame, ySize, ySize / 4).slice();
            v = ByteBuffer.wrap(mFrame, ySize + ySize / 4, ySize / 4).slice();
            // Chroma rows are w/2 bytes and need not be a multiple of the default 4-byte
            // alignment; w = 180 gives 90-byte rows, for example. An alignment of 1 makes GL read
            // the rows back to back.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            upload(0, w, h, y);
            upload(1, w / 2, h / 2, u);
            upload(2, w / 2, h / 2, v);
        }
        GLES20.glUseProgram(mProgram);
        String[] samplers = {"yTex", "uTex", "vTex"};
        // Texture unit i holds plane i, and the sampler of the same name is pointed at unit i,
        // matching the Y, U, V order used by upload.
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, samplers[i]), i);
        }
        // The buffers were rewound in floatBuffer, so GL reads each attribute from its first
        // coordinate.
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, mTexBuffer);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Re-specifies the whole texture on every frame, so a change of frame size needs no other
     * handling.
     */
    private void upload(int index, int w, int h, ByteBuffer data) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[index]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // GL reads vertex data from native memory, so the buffer is direct and in the platform's
        // byte order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end; rewinding to 0 makes the attribute pointers start at
        // the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Returns the name from glCreateProgram. mProgram stays 0 until this has run, and onDrawFrame
     * tests for that.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
