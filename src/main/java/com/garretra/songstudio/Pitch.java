/*
 * Loads the native "pitch" library when the class loads, and keeps a native handle created in the
 * constructor from its four arguments in order. Each getPitch overload passes that handle with the
 * whole array and its length.
 */
package com.garretra.songstudio;

public class Pitch {
	static {
		System.loadLibrary("pitch");
	}

	long instance;

	public Pitch(int sampleRate, int overlap, int isModeLM, int gapNum) {
		instance = getInstance(sampleRate, overlap, isModeLM, gapNum);
	}

	/**
	 * Widens each byte to one short by sign extension, keeping the length.
	 */
	private short[] byteArr2shortArr(byte[] val) {
		short[] data = new short[val.length];
		for (int i = 0; i < val.length; i++) {
			data[i] = val[i];
		}
		return data;
	}

	public double getPitch(byte[] audioData) {
		return getBAPitch(instance, audioData, audioData.length);
	}

	public double getPitch(short[] audioData) {
		return getSAPitch(instance, audioData, audioData.length);
	}

	public native long getInstance(double dSampleRate, int nFrame, int nHop, int nBits);

	public native double getSAPitch(long instance, short[] pcmFrame, int length);

	public native double getBAPitch(long instance, byte[] pcmFrame, int length);

}
