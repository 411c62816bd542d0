/*
 * Stand-in for output.ScreenEndpoint of project.android.imageprocessing, which is not served.
 * Written from this project's callers: the last stage, which draws its input texture over the
 * whole surface of the pipeline's view.
 */
package project.android.imageprocessing.output;

import android.opengl.GLES20;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.GLRenderer;

public class ScreenEndpoint extends GLRenderer {

    private final FastImageProcessingPipeline pipeline;
    private int program;
    private int texture;

    public ScreenEndpoint(FastImageProcessingPipeline pipeline) {
        this.pipeline = pipeline;
    }

    @Override
    public void newTextureReady(int texture, GLRenderer source) {
        this.texture = texture;
        drawFrame();
    }

    @Override
    protected int drawFrame() {
        if (texture == 0) {
            return 0;
        }
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, TEXTURE_FRAGMENT_SHADER);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, pipeline.getWidth(), pipeline.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        drawQuad(program);
        return 0;
    }
}
