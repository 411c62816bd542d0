/*
 * Mutable width and height pair with public fields.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * Width and height of a video frame; getdata fills it in from the native side.
 */
public class VideoSize {
    public int width = 0;
    public int height = 0;

    /**
     * Leaves both sides zero so the object can be filled in after construction.
     */
    public VideoSize() {
    }

    public VideoSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
