/*
 * Publishes audio through manager2.localpushdata, keyed by sid alone, and otherwise mirrors
 * AudioPubChannel. Start does nothing, and stop sets shouldStop so that later pushes are dropped.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

/**
 * 本地麦霸
 */
public class LocalAudioPubChannel extends Channel implements PubInterface{
    private static final String TAG = "LocalAudioPubChannel";

    public LocalAudioPubChannel(String url, String[] p) {
        super(url, p);
    }
    
    /**
     * Does not query manager2: any attached manager counts as connected unless the stored cid is
     * non-numeric.
     */
    @Override
    public boolean isConnected() {
        if (manager2 != null) {
            int cid = 0;

            if (!TextUtils.isEmpty(mFinger.get("cid"))) {
                try {
                    cid = Integer.parseInt(mFinger.get("cid"));
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void pushdata(byte[] data, int datasize) {
        // Untimed push: timestamp 0, never a key frame.
        pushdata(data, datasize, 0, false);
    }

    @Override
    public void start() {
        startChannel();
    }

    @Override
    public void stop() {
        stopChannel();
    }

    /**
     * Sets shouldStop, which makes pushdata drop every later buffer.
     */
    @Override
    public void stopChannel() {
        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
            }
        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
            }
        }
        shouldStop = true;
    }

    @Override
    public void startChannel() {

    }

    @Override
    public void pushdata(byte[] data, int datasize, long time, boolean isKeyFrame) {
        int sid = 0;
        if (!TextUtils.isEmpty(mFinger.get("sid"))) {
            try {
                sid = Integer.parseInt(mFinger.get("sid"));
            } catch (Exception e) {
            }
        }

        int cid = 0;
        if (!TextUtils.isEmpty(mFinger.get("cid"))) {
            try {
                cid = Integer.parseInt(mFinger.get("cid"));
            } catch (Exception e) {
            }
        }

        // Only sid is sent to localpushdata, and nothing is sent once the channel is stopped or
        // before a manager2 is set.
        if (manager2 != null && !shouldStop) {
            manager2.localpushdata(sid, true, data, datasize, time, isKeyFrame);
        }

    }

    /**
     * No-op, as the channel carries no video.
     */
    @Override
    public void updateVideoSize(VideoSize in, VideoSize ou, int quality, int fps) {

    }
}
