/*
 * Stand-in for FastImageProcessingView of project.android.imageprocessing, which is not served.
 * Written from this project's callers: a GLES 2.0 surface that runs a pipeline on request.
 */
package project.android.imageprocessing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class FastImageProcessingView extends GLSurfaceView {

    public FastImageProcessingView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
    }

    public FastImageProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
    }

    public void setPipeline(FastImageProcessingPipeline pipeline) {
        pipeline.setView(this);
        setRenderer(pipeline);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }
}
