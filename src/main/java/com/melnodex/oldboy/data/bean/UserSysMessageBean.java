/*
 * Holds one message shown to a user, either a system message or a notification. The type field is
 * compared against the MSG_TYPE codes below: 1001 to 1008 for system messages and 2000 to 2012 for
 * notifications. Every field is set through a plain setter. Which of the optional fields (reason,
 * postId, userInfo, from, updateUrl, versionName) carry data is left to whoever fills the bean.
 * isOfficialMessage is the only method that does more than get or set a field.
 */
package com.melnodex.oldboy.data.bean;

import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;

public class UserSysMessageBean {
    /* ====================================================================================
     *                                    == 用户 系统消息==
     *=====================================================================================
     */
    public static final int MSG_TYPE_TEXT = 1001;
    /**
     * System message codes run one after another from 1001 to 1008.
     */
    public static final int MSG_TYPE_URL = 1002;
    public static final int MSG_TYPE_APP_PAGE = 1003;
    public static final int MSG_TYPE_NEW_GOODS = 1004;
    public static final int MSG_TYPE_COIN_TASK = 1005;
    public static final int MSG_TYPE_NEW_MEDAL = 1006;
    public static final int MSG_TYPE_NEW_VERSION = 1007;
    public static final int MSG_TYPE_GOODS_LIST = 1008;
    /* ====================================================================================
     *                                    == 用户 通知消息==
     *=====================================================================================
     */
    public static final int MSG_TYPE_ACCOUNT_FORBIDDEN = 2001;// 用户违规被禁言
    public static final int MSG_TYPE_CONTENT_ILLEGAL = 2002;// 发布的帖子或评论被删除
    public static final int MSG_TYPE_NEW_ATTENTION_POST = 2003;// 用户订阅帖子更新

    public static final int MSG_TYPE_SHARED = 2004;// 帖子被分享消息
    public static final int MSG_TYPE_PRAISED = 2005;// 帖子被点赞消息
    public static final int MSG_TYPE_FANS = 2006;// 用户关注消息
    public static final int MSG_TYPE_COMMENTED = 2007;// 帖子被评论消息

    public static final int MSG_TYPE_START_LIVEBC = 2008;// 用户订阅直播室发出开播消息

    public static final int MSG_TYPE_VIP_RIGHT = 2009;// VIP权益，即专享资源变更消息
    public static final int MSG_TYPE_SUBSCRIBE_ARTIST = 2010;// 用户订阅的歌手来了新歌
    public static final int MSG_TYPE_SUBSCRIBE_REP = 2011;// 用户订阅的直播室来了新歌

    public static final int MSG_TYPE_VIP_EXPIRED = 2012;

    /**
     * Although it is declared last, 2000 sits just below the 2001–2012 notification range.
     */
    public static final int MSG_TYPE_USER_MSG_ILLEGAL = 2000;// 私信

    /**
     * id is a long while suid and postId are int, so they need different setter types.
     */
    private long id;
    private int suid;
    private long time;
    private int type;

    private String title;
    private String desc;
    private String content;
    private String reason;
    private int postId;
    private SimpleUserInfo userInfo;
    private ArtistBean from;
    private String updateUrl;
    private String versionName;

    public String getContent() {
        return content;
    }

    public String getDesc() {
        return desc;
    }

    public ArtistBean getFrom() {
        return from;
    }

    public long getId() {
        return id;
    }

    public int getPostId() {
        return postId;
    }

    public String getReason() {
        return reason;
    }

    public int getSuid() {
        return suid;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public SimpleUserInfo getUserInfo() {
        return userInfo;
    }

    public String getVersionName() {
        return versionName;
    }

    // 官方消息的发送者 suid 固定为 -999
    public boolean isOfficialMessage() {
        // suid defaults to 0, so a bean whose suid was never set is not treated as official.
        return suid == -999;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFrom(ArtistBean from) {
        this.from = from;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public void setUserInfo(SimpleUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
