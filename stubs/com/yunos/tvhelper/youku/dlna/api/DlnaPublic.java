package com.yunos.tvhelper.youku.dlna.api;

import com.youku.multiscreen.Client;

/** Stand-in for the Yunos TV-helper DLNA API's public types. */
public class DlnaPublic {
    /** State of the current projection. */
    public enum DlnaProjStat {
        IDLE, STARTING, PLAYING
    }

    /** A projection request: the device it targets. */
    public static class DlnaProjReq {
        public Client mDev;
    }

    public interface IDlnaDevsListener {
        void onDevAdd(Client dev);

        void onDevRemove(Client dev);
    }
}
