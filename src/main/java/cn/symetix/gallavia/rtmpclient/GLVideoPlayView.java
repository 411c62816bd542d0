/*
 * Shows decoded frames in an OpenGL ES 2 surface that renders only on request: drawFrame hands the
 * frame to the first renderer and then asks for a redraw.
 */
package cn.symetix.gallavia.rtmpclient;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLVideoPlayView extends GLSurfaceView implements VideoPlayerInterface {

    private TextureRenderer mRenderer;
    private TextureRenderer mRenderer2;

    int mIndex = 0;

    public GLVideoPlayView(Context context) {
        super(context);

        mRenderer = new TextureRenderer(context, 0);
        mRenderer2 = new TextureRenderer(context, 1);

        // The client version must be set before setRenderer, and the render mode after it, or
        // GLSurfaceView rejects the calls.
        setEGLContextClientVersion(2);

        mIndex = 0;
        setRenderer(mRenderer);

        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void drawFrame(int w, int h, byte[] data) {
        if (mRenderer != null) {
            mRenderer.drawFrame(w, h, data);
            requestRender();
        }
    }

    @Override
    public int getwidth() {
        return getWidth();
    }

    @Override
    public int getheight() {
        return getHeight();
    }
}
