/*
 * Holds what a viewer gets on entering a room: admin and anonymous flags, red packets, rank,
 * replay video and progress, play URL, member count, group name, orientation, intro, like count,
 * remaining mute time, wish list and intimacy data.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

import java.util.List;

public class EnterRoomInfo {
    public boolean admin;
    public boolean anonymous;
    public boolean pending_sys_redevlp;
    public List<RedPocketInfo> redevlp;
    public List<SimpleUserInfo> rank;
    public VideoInfo video_resource;
    public int video_progress;
    public String play_url;
    public int total_member;
    public String group_name;
    public String orientation;//  the orientation for the live broadcast. (portrait or landscape)；
    public String intro;// 房间简介
    public int total_dz;//点赞数
    public int mute_time;//剩余禁言时间（单位：秒）
    public List<GiftInfo> wish_list;
    public IntimateInfo intimate;

}
