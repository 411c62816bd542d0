/*
 * An optional callback fills the buffer first, and its returned count, or the original frame count
 * when no callback is set, goes to the base render. clean() empties the stub FIFO.
 */
package com.garretra.songstudio;

public class AudioNodeStub extends AudioNode{
	private AudioWrapBuffer mStubFifo = new AudioWrapBuffer(1024*100);
	RenderCallback callback;
	public void clean() {
		mStubFifo.clear();
	}
	public void setRenderCallback(int bus,RenderCallback callback) {
		this.callback = callback;
	}
	public AudioNodeStub() {
		setType(AudioNodeType.AudioNodeType_Stub);
		defaultInit();
	}
	
	public int render(byte[] buffer, int frameCount) {
		if (callback != null)
			frameCount = callback.renderCallback(0,buffer, frameCount);
		return super.render(buffer, frameCount);
	}

}
