/*
 * Contract for a view that takes raw frame bytes and reports its own size.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * A view that shows decoded YUV 4:2:0 frames.
 */
public interface VideoPlayerInterface {

    void drawFrame(int width, int height, byte[] data);

    int getwidth();

    int getheight();
}
