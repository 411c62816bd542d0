/*
 * Java handle for a natively implemented audio buffer. The libraries load when the class
 * initializes, init allocates the buffer with the given capacity, and finalize releases it through
 * dealloc. Reading, writing, marking and sizing all run in native code, and only capacity is kept
 * on the Java side.
 */
package com.garretra.songstudio;

public class AudioWrapBuffer {
	static {
		System.loadLibrary("openh264");
		System.loadLibrary("ffmpeg");
		System.loadLibrary("ffmpeg_jni");
	}
	int capacity;
	public AudioWrapBuffer(int capacity){
		init(capacity);
		this.capacity = capacity;
	}
	@Override
	protected void finalize() throws Throwable {
		dealloc();
		super.finalize();
	}
	public int getCapacity() {
		return capacity;
	}
	private native void init(int capacity);
	private native void dealloc();
	public native int write(byte[]buffer,int size);
	public native int read(byte[]buffer,int size);
	public native int read(byte[]buffer,int offset,int size);
	public native void clear();
	public native int position();
	public native int contentSize();
	public native boolean mark(int pos);
	public native int readFromMark(byte[]buffer,int size);
}
