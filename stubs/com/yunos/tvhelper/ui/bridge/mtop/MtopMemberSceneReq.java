package com.yunos.tvhelper.ui.bridge.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

/** Stand-in for the Yunos TV-helper member-scene request: the scene and the play it is for. */
public class MtopMemberSceneReq extends MtopPublic.MtopBaseReq {
    public String scene;
    public String device;
    public String ytid;
    public String videoId;
    public String channel;
    public String psid;
    public String mediaId;
    public String platform;
    public String uid;
    public String mediaType;
}
