package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 亲密度信息
 */
public class IntimateInfo {
    //亲密度
    public int intimate;
    //亲密度等级
    public int level = 0;
    //当前本场是否需要点亮，0不用，1需要
    public int lightup = 1;
    //最近一次送出星贝礼物时间
    public long time_light_gift;
    //最近一次分享时间
    public long time_last_share;
    //观看直播时长最近一次+30min对应时间
    public long time_last_add;
}
