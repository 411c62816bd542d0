/*
 * Builds the recording page's GL chain once, in the constructor: camera to BeautyStage, which fans
 * out to the screen and the YUV output. The helper keeps the beauty level in two forms: as 0..100
 * in the preferences and the public getters, and as 0..1 on the stage, which the shader reads each
 * frame. onCameraSwitched makes the stage resize itself from the next frame. release detaches the
 * stage and pauses the camera.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;
import android.opengl.GLES20;

import com.gallavia.ksing.camera.render.CameraInput;
import com.gallavia.ksing.utils.PrefUtil;

import project.android.imageprocessing.GLRenderer;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Joins the recording page's render stages: camera, then the beauty stage, then the screen and
 * the YUV frames for the recorder. The beauty level (0..100) is kept in the preferences.
 */
class RecordPipelineHelper {

    static final String PREF_BEAUTY_LEVEL = "record_beauty_level";

    private final Activity activity;
    private final CameraInput camera;
    /**
     * One stage is made per helper and shared by both outputs, so the screen and the recorder get
     * the same filtered frame.
     */
    private final BeautyStage beautyStage = new BeautyStage();

    RecordPipelineHelper(Activity activity, CameraInput camera, ScreenEndpoint screen, YUVOutput yuvOutput) {
        this.activity = activity;
        this.camera = camera;
        // The stored 0..100 value becomes the stage's 0..1 factor, e.g. 40 becomes 0.4; with
        // nothing stored the level is 0, and frames pass through unchanged.
        beautyStage.level = PrefUtil.getInt(activity, PREF_BEAUTY_LEVEL, 0) / 100f;
        camera.addTarget(beautyStage);
        beautyStage.addTarget(screen);
        beautyStage.addTarget(yuvOutput);
    }

    int getBeautyLevel() {
        // Rounding undoes the float scaling, e.g. a factor of 0.4f times 100 gives 40.000004,
        // which returns 40.
        return Math.round(beautyStage.level * 100);
    }

    void setBeautyLevel(int level) {
        // Out-of-range input is clamped before use, e.g. 150 becomes 100 and -5 becomes 0, and the
        // clamped value is the one saved.
        level = Math.max(0, Math.min(100, level));
        beautyStage.level = level / 100f;
        PrefUtil.putInt(activity, PREF_BEAUTY_LEVEL, level);
    }

    /**
     * The frame size can change with the camera, so the stage sizes itself from the next frame.
     */
    void onCameraSwitched() {
        // A size of 0 x 0 makes newTextureReady adopt the source's size from the next frame.
        // drawFrame then sees new dimensions and makes a new framebuffer.
        beautyStage.setRenderSize(0, 0);
    }

    /**
     * Only the stage is taken off the camera; the stage's own links to the screen and YUV output
     * stay as they are.
     */
    void release() {
        camera.removeTarget(beautyStage);
        camera.onPause();
    }

    /**
     * Brightens and softens the skin tones by the level; 0 passes the frame through.
     */
    private static class BeautyStage extends GLRenderer {

        /**
         * Averages the four neighbours at step distance and mixes in that blur by level times 0.6,
         * then lifts the result by a log curve. Example, level 0.5: the factor k is 2, and white =
         * log(2s+1)/log(3); a channel s of 0.5 becomes 0.63, while 0 stays 0 and 1 stays 1. At
         * level 0 the curve would be 0/0, so the original colour is chosen instead.
         */
        private static final String FRAGMENT_SHADER =
                "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform vec2 step;\n"
                + "uniform float level;\n"
                + "void main() {\n"
                + "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n"
                + "  vec3 blur = (texture2D(inputImageTexture, textureCoordinate + vec2(step.x, 0.0)).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate - vec2(step.x, 0.0)).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, step.y)).rgb\n"
                + "      + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, step.y)).rgb) * 0.25;\n"
                + "  vec3 soft = mix(c.rgb, blur, level * 0.6);\n"
                + "  vec3 white = log(soft * (level * 4.0) + 1.0) / log(level * 4.0 + 1.0);\n"
                + "  gl_FragColor = vec4(level > 0.0 ? white : c.rgb, c.a);\n"
                + "}\n";

        /**
         * Written by setBeautyLevel and read by drawFrame for each frame, which may happen on
         * another thread; volatile makes each new level visible there.
         */
        volatile float level;
        private int program;
        private int texture;
        private int[] frameBuffer;
        private int bufferWidth;
        private int bufferHeight;

        @Override
        public void newTextureReady(int texture, GLRenderer source) {
            this.texture = texture;
            // The stage has no size until the first frame, or again after onCameraSwitched; it
            // then takes the source's size.
            if (getWidth() <= 0 || getHeight() <= 0) {
                setRenderSize(source.getWidth(), source.getHeight());
            }
            onDrawFrame();
        }

        @Override
        protected int drawFrame() {
            int w = getWidth();
            int h = getHeight();
            // Before any texture or size arrives, the stage draws nothing and returns 0.
            if (texture == 0 || w <= 0 || h <= 0) {
                return 0;
            }
            if (program == 0) {
                // The program and framebuffer are made lazily inside drawFrame, where the GL calls
                // are made, not in the constructor.
                program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            }
            // The framebuffer is rebuilt whenever the render size differs from the one it was made
            // for, e.g. after a camera switch from 1280x720 to 640x480.
            if (frameBuffer == null || bufferWidth != w || bufferHeight != h) {
                frameBuffer = createFrameBuffer(w, h);
                bufferWidth = w;
                bufferHeight = h;
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glViewport(0, 0, w, h);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
            // The blur offset is two pixels in texture coordinates, e.g. 2/720, about 0.0028,
            // across a 720-pixel-wide frame.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "step"), 2f / w, 2f / h);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "level"), level);
            drawQuad(program);
            // The default framebuffer is bound again so later drawing by other stages does not
            // land in this stage's buffer.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            return frameBuffer[1];
        }
    }
}
