/*
 * Publishes an audio stream by forwarding each pushed buffer to manager2, together with the cid
 * and sid held in mFinger, and answers connection state by asking manager2 about that cid.
 * Starting does nothing; stopping sets shouldStop, after which pushes are dropped.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

public class AudioPubChannel extends Channel implements PubInterface{

    public AudioPubChannel(String url, String[] p) {
        super(url, p);
    }

    /**
     * Audio carries no video size, so this is a no-op.
     */
    @Override
    public void updateVideoSize(VideoSize insize,
            VideoSize outsize, 
            int quality, 
            int timeInterval) {
        // nothing to do
    }

    @Override
    public boolean isConnected() {
        // Returns false when there is no manager2 or the cid is non-numeric, unlike pushdata,
        // which falls back to cid 0 on the same input.
        if (manager2 != null) {
            int cid = 0;

            if (!TextUtils.isEmpty(mFinger.get("cid"))) {
                try {
                    cid = Integer.parseInt(mFinger.get("cid"));
                } catch (Exception e) {
                    return false;
                }
            }
            return manager2.isConnected(cid);
        }
        return false;
    }

    @Override
    public void pushdata(byte[] data, int datasize) {
        // Untimed pushes send timestamp 0 and are never key frames.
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

    /**
     * Drops the buffer when no manager2 is set or the channel was stopped; the true flag is the
     * same one AudioChannel and setBuffer pass to manager2.
     */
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

        if (manager2 != null && !shouldStop) {
            manager2.pushdata(cid, sid, true, data, datasize, time, isKeyFrame);
        }

    }

}
