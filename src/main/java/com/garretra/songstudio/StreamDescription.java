/*
 * Describes a PCM layout of sample rate, channel count and a format code (0 for 8-bit, 1 for
 * 16-bit) and converts between bytes, frames and milliseconds. Bytes per channel sample are format
 * + 1.
 */
package com.garretra.songstudio;

public class StreamDescription {
	public static final int AudioFormat_8BIT = 0;
	public static final int AudioFormat_16BIT = 1;

	int mSampleRate = 24000;
	int mAudioFormat = 1;// AudioFormat_16BIT;
	int mChannels = 2;
	int mType = 0;
	int mWidth = 240;
	int mHeight = 240;
	int mFramerate = 20;

	public StreamDescription(int sampleRate, int channels, int fmt) {
		mSampleRate = sampleRate;
		mChannels = channels;
		mAudioFormat = fmt;
	}

	public StreamDescription() {
	}

	public int getChannels() {
		return mChannels;
	}

	/**
	 * Bytes per frame across all channels, despite the name: stereo 16-bit gives 2 * 2 = 4.
	 */
	public int getSampleSize() {
		return mChannels * (mAudioFormat + 1);
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getByteSize(long duration) { // mill
		// Example: 24000 * 2 * 2 * 500 / 1000 = 48000 bytes for 500 ms; the int product overflows
		// for very long durations.
		return (int) (mSampleRate * mChannels * (mAudioFormat + 1) * duration / 1000);
	}

	public int getFramesByByte(int bytes) {
		return bytes / getSampleSize();
	}

	public long getMillsByByte(long bytes) {
		// 96000 bytes at 24000 Hz stereo 16-bit give 1000 * 96000 / 96000 = 1000 ms.
		return 1000 * bytes / (mSampleRate * getSampleSize());
	}

	public long getBytePosByMills(int mills) {
		// The 1L widens the product before dividing, so 500 ms gives 500 * 96000 / 1000 = 48000
		// bytes without int overflow.
		return (1L * mills * (mSampleRate * getSampleSize())) / 1000L;
	}
	
	public long getMillsByFrame(long frames) {
		// 12000 frames at 24000 Hz give 500 ms.
		return frames * 1000 / mSampleRate;
	}

	public int getSamples(long mills) {
		// Returns frames per channel, not bytes.
		return (int) (mSampleRate * mills / 1000);
	}

	@Override
	public String toString() {
		return "rate: " + mSampleRate + "; channel: " + mChannels + "; fmt: " + mAudioFormat;
	}

	public int getAudioFormat() {
		return mAudioFormat;
	}

	public void setAudioFormat(int audioFormat) {
		mAudioFormat = audioFormat;
	}

	public void setChannels(int channels) {
		mChannels = channels;
	}

	public void setSampleRate(int sampleRate) {
		mSampleRate = sampleRate;
	}
}
