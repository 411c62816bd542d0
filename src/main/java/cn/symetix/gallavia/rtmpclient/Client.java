/*
 * Groups the channels and network streams of one connection, skipping duplicates when they are
 * added, and passes each manager down to them. updateManager reaches only the items present at the
 * time of the call, so items added afterwards get no manager unless it is called again. Streams
 * can be found or removed by sid, and stop halts each stream and then empties the list.
 */
package cn.symetix.gallavia.rtmpclient;

import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class Client {

    public String mUrl = "";
    public String[] mParams = null;
    private RtmpClientManager manager;
    private RtmpClientManager2 manager2;

    List<Channel> mChannels = new ArrayList<Channel>();
    List<NetStream> mStreams = new ArrayList<NetStream>();
    public int cid;

    public Client(String url, String[] params) {
        mUrl = url;
        mParams = params;
    }

    public Client(String url, String[] params, int mid) {
        mUrl = url;
        mParams = params;
        cid = mid;
    }

    /**
     * Restores the list if it was set to null; the add and update paths call this first.
     */
    public void checkChannels() {
        if (mChannels == null) {
            mChannels = new ArrayList<Channel>();
        }
    }

    public void checkNetStreams() {
        if (mStreams == null) {
            mStreams = new ArrayList<NetStream>();
        }
    }

    /**
     * Returns true when the channel may be added, and false for null or when a channel with the
     * same name is already listed.
     */
    public boolean checkChannels(Channel channel) {
        checkChannels();

        if (channel == null) {
            return false;
        }

        for (int i = 0; i < mChannels.size(); i++) {
            if (channel.equal(mChannels.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Duplicates are judged by NetStream.equals, not by sid.
     */
    public boolean checkNetStreams(NetStream s) {
        checkNetStreams();
        if (s == null) {
            return false;
        }

        for (int i = 0; i < mStreams.size(); i++) {
            if (s.equals(mStreams.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void addChannel(Channel channel) {
        if (checkChannels(channel)) {
            mChannels.add(channel);
        }
    }

    public void addStream(NetStream ns) {
        if (checkNetStreams(ns)) {
            mStreams.add(ns);
        }
    }

    public void updateManager(RtmpClientManager manager) {
        checkChannels();
        this.manager = manager;
        for (int i = 0; i < mChannels.size(); i++) {
            mChannels.get(i).updateManager(manager);
        }
    }

    public void updateManager(RtmpClientManager2 manager) {
        checkNetStreams();
        this.manager2 = manager;
        for (int i = 0; i < mStreams.size(); i++) {
            mStreams.get(i).updateManager(manager);
        }
    }

    public NetStream findStream(int sid) {
        for (int i = 0; i < mStreams.size(); i++) {
            NetStream ns = mStreams.get(i);
            if (ns != null && ns.sid == sid) {
                return ns;
            }
        }
        return null;
    }

    /**
     * Removes only the first stream with this sid; an unknown sid leaves the list unchanged.
     */
    public void removeStream(int sid) {
        for (int i = 0; i < mStreams.size(); i++) {
            NetStream ns = mStreams.get(i);
            if (ns != null && ns.sid == sid) {
                mStreams.remove(i);
                break;
            }
        }
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * Each stream is stopped before the list is cleared, so later findStream calls return null.
     */
    public void stop() {
        for (int i = 0; i < mStreams.size(); i++) {
            NetStream ns = mStreams.get(i);
            Logger.log("audiodbgxxxxxxxxx", "stop stream: " + i);
            if (ns != null) {
                ns.stopChannel();
            }
        }
        
        mStreams.clear();
    }
}
