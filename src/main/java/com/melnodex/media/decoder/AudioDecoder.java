/*
 * Describes an audio decoder: open a file by path, read samples as floats or shorts until end of
 * stream, query format and position, seek, and release.
 */
package com.melnodex.media.decoder;

public interface AudioDecoder {

    /**
     * 打开文件
     */
    int open(String path);

    boolean isEndOfStream();

    /**
     * 读取采样
     */
    int readFloatSamples(final float[] samples);

    /**
     * 读取采样
     */
    int readShortSamples(final short[] samples);

    boolean isClosed();

    int  getSampleRate();

    int  getSamplesPerFrame();

    int getBitrate();

    int getCurrentPosition();

    int getDuration();

    int getChannelCount();

    String[] getSupportedExtensions();

    void release();

    void seekTo(int seekTime);
}
