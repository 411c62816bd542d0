/*
 * Contract for a publishing channel: start and stop it, push encoded buffers with or without a
 * time and key-frame flag, and change its video size.
 */
package cn.symetix.gallavia.rtmpclient;

/**
 * A channel that publishes encoded audio or video to the RTMP client.
 */
public interface PubInterface {

    boolean isConnected();

    void pushdata(byte[] data, int datasize);

    void pushdata(byte[] data, int datasize, long time, boolean isKeyFrame);

    void start();

    void stop();

    void updateVideoSize(VideoSize insize, VideoSize outsize, int quality, int timeInterval);
}
