/*
 * Pairs a decoded frame's bytes with its size; the constructor keeps both references as passed.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * One decoded YUV 4:2:0 frame and its size.
 */
public class VideoFrame {
    public VideoFrameSize mSize;
    public byte[] mData;

    public VideoFrame(VideoFrameSize size, byte[] data) {
        mSize = size;
        mData = data;
    }
}
