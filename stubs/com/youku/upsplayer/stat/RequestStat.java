package com.youku.upsplayer.stat;

/** Stand-in for the Youku UPS request statistics: how long the request took. */
public class RequestStat {
    public long costTime;
}
