/*
 * Base for the channel classes. It keeps the name used for equality, the native managers injected
 * through updateManager, the video size and quality settings, and the sid and cid, stored as
 * strings in mFinger, which subclasses parse back into ints. Only setBuffer talks to a manager
 * here.
 */
package cn.symetix.gallavia.rtmpclient;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 在c层会有很多的线程进行操作， 通过manager对数据进行相应的流的管理
 *
 */
public abstract class Channel {
    /**
     * The keys "sid" and "cid" hold decimal strings written by setSid and setCid; a key that was
     * never set reads as null.
     */
    public Map<String, String> mFinger = new HashMap<String, String>();
    public String mChannelName = "";
    public String[] mChannelParams = null;
    /**
     * Set by stopChannel in subclasses and polled by their loops and push methods.
     */
    public boolean shouldStop = false;
    public RtmpClientManager manager;
    public RtmpClientManager2 manager2;

    public int width = 0;
    public int height = 0;
    public int owidth = 0;
    public int oheight = 0;
    public int bitrate = 300000;
    public int quality = 0;

    public int mBufferTime = -1;

    public Channel(String url, String[] p) {
        mChannelName = url;
        mChannelParams = p;
    }

    public void updateManager(RtmpClientManager m) {
        manager = m;
    }

    public void updateManager(RtmpClientManager2 m) {
        manager2 = m;
    }

    public abstract void startChannel();

    public abstract void stopChannel();

    /**
     * Compares channel names only. A null channel, or an empty name on either side, is never
     * equal, even when a channel is compared with itself.
     */
    public boolean equal(Channel channel) {
        if (channel == null
                || TextUtils.isEmpty(channel.mChannelName)
                || TextUtils.isEmpty(mChannelName)) {
            return false;
        }

        return mChannelName.equals(channel.mChannelName);
    }

    public String getCid() {
        return mFinger.get("cid");
    }

    public String getSid() {
        return mFinger.get("sid");
    }

    public void setSid(int sid) {
        mFinger.put("sid", sid + "");
    }

    public void setCid(int cid) {
        mFinger.put("cid", cid + "");
    }


    public void setInOutSize(int w, int h, int ow, int oh) {
        width = w;
        height = h;
        owidth = ow;
        oheight = oh;
    }

    /**
     * True only when all four dimensions are positive, so a partial setInOutSize call counts as
     * unset.
     */
    public boolean isSetInOutSize() {
        return width > 0 && height > 0 && owidth > 0 && oheight > 0;
    }

    public void setOutQuality(int br, int q) {
        bitrate = br;
        quality = q;
    }

    /**
     * The value is stored even when no manager2 is attached yet, but it is not forwarded in that
     * case.
     */
    public void setBuffer(int buffer) {
        mBufferTime = buffer;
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
        if (manager2 != null) {
            manager2.setBuffer(cid, sid, true, buffer);
        }

    }

}
