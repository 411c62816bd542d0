/*
 * Stand-in for FastImageProcessingPipeline of project.android.imageprocessing, which is not
 * served. Written from this project's callers: the GLSurfaceView renderer that draws every root
 * stage (and through it the stages behind it) while rendering is on.
 */
package project.android.imageprocessing;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FastImageProcessingPipeline implements GLSurfaceView.Renderer {

    private final List<GLRenderer> rootRenderers = new ArrayList<GLRenderer>();
    private volatile boolean rendering = false;
    private GLSurfaceView view;
    private int width;
    private int height;

    void setView(GLSurfaceView view) {
        this.view = view;
    }

    public synchronized void addRootRenderer(GLRenderer renderer) {
        if (!rootRenderers.contains(renderer)) {
            rootRenderers.add(renderer);
        }
    }

    public synchronized void removeRootRenderer(GLRenderer renderer) {
        rootRenderers.remove(renderer);
    }

    public void startRendering() {
        rendering = true;
        requestRender();
    }

    public void pauseRendering() {
        rendering = false;
    }

    public boolean isRendering() {
        return rendering;
    }

    public void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (!rendering) {
            return;
        }
        List<GLRenderer> roots;
        synchronized (this) {
            roots = new ArrayList<GLRenderer>(rootRenderers);
        }
        for (GLRenderer root : roots) {
            root.onDrawFrame();
        }
    }
}
