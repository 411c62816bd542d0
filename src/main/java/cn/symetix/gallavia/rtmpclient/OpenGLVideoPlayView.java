/*
 * Adapts the YUVInput GL source to the player interface: drawFrame hands each frame to setYuvData,
 * and the size getters return the inherited width and height.
 */
package cn.symetix.gallavia.rtmpclient;

import android.opengl.GLSurfaceView;

import project.android.imageprocessing.input.YUVInput;

public class OpenGLVideoPlayView extends YUVInput implements VideoPlayerInterface {

	public OpenGLVideoPlayView(GLSurfaceView cv) {
		super(cv);
	}
	@Override
	public void drawFrame(int width, int height, byte[] y) {
		setYuvData(y, width, height);
	}

	@Override
	public int getheight() {
		return getHeight();
	};

	@Override
	public int getwidth() {
		return getWidth();
	};
}
