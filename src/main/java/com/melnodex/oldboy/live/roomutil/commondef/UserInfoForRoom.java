/*
 * Plain holder for a user's admin flag, mute time and play address.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 直播间界面中 用户信息对象
 */
public class UserInfoForRoom {
    public boolean admin;
    public int     mute_time;
    public String  play_url;//播放地址
}
