/*
 * Record of a recent play: type id, list index and playback position.
 */
package com.melnodex.oldboy.data.bean;

import com.melnodex.oldboy.data.CommonBean;

/**
 * 最近是存储数据类
 */

public class RecentBean extends CommonBean {
    public int mRid;//类型ID
    public int mIndex;//当前列表位置
    public int mPosition;//当前播放位置时间
}
