/*
 * Mutable record of one decoded frame's dimensions, time and end flag, all zero by default.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * What the native decoder reports for one frame: its size, its time and whether it is the last
 * one (isEnd == 1).
 */
public class VideoFrameSize {
    public int width = 0;
    public int height = 0;
    public long mCurrent = 0;
    public int isEnd = 0;
}
