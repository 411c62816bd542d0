/*
 * Represents one notification message for a list adapter: category, action string, resource type
 * code, sender, and an attached post, media, comment or system text. checkCompat decides from act
 * and type whether the message can be shown. getItemType picks the adapter view type from the
 * attached post's media count. The string setters turn null into "", so act and the sys fields
 * never hold null.
 */
package com.melnodex.oldboy.data.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.oldboy.data.type.ResType;

public class MessageBean implements MultiItemEntity {
    // 动态
    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_FOLLOW_POST = "follow_post";

    // 互动
    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_REPLY = "reply";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_PRAISE = "praise";

    // 系统
    public static final String ACTION_SYSTEM = "system"; // 系统消息
    public static final String ACTION_DISS = "diss";

    public static final int CATE_DYNAMIC = 0; // 动态消息
    public static final int CATE_INTERACT = 1; // 互动消息
    public static final int CATE_SYSTEM = 2; // 系统消息

    /**
     * Aliases that let callers compare against ResType values through this class; type itself
     * stores ResType codes, not these enum constants.
     */
    public static final ResType TYPE_POST = ResType.Post;
    public static final ResType TYPE_PIC = ResType.Image;
    public static final ResType TYPE_VIDEO = ResType.Video;
    public static final ResType TYPE_COMMENT = ResType.Comment;

    private int id;
    private int cate; // 0：动态消息 1：互动消息 2：系统消息
    private String date = "";
    private String act = "";
    /**
     * Holds a ResType code as an int. It starts as Unknown's code, so checkCompat rejects praise
     * and share messages until a supported type is set.
     */
    private int type = ResType.Unknown.code();
    private UserBean from;
    private PostBean postData;
    private PostMediaBean mediaData;
    private CommentBean commentData;
    private String sysText = "";
    private String sysTitle = "";
    private String sysUrl = "";

    /**
     * Read and written through isNew and setNew; the name starts with a capital letter, unlike the
     * other fields.
     */
    private boolean New = false;

    /**
     * Matching ignores case. For example, act "PRAISE" with ResType.Image.code() returns true;
     * "share" with the Unknown code returns false; "system", "diss" and any unlisted act return
     * false. This relies on act never being null.
     */
    public boolean checkCompat() {
        // follow、comment、reply、follow_post 总是显示
        if (act.equalsIgnoreCase(ACTION_FOLLOW) || act.equalsIgnoreCase(ACTION_COMMENT) ||
                act.equalsIgnoreCase(ACTION_REPLY)
                || act.equalsIgnoreCase(ACTION_FOLLOW_POST)) {
            return true;
        }

        // share、praise 只在资源类型受支持时显示
        if (act.equalsIgnoreCase(ACTION_PRAISE) || act.equalsIgnoreCase(ACTION_SHARE)) {
            if (type == ResType.Post.code() || type == ResType.Video.code() || type == ResType.Image.code()
                    || type == ResType.Comment.code()) {
                return true;
            } else {
                return false;
            }
        }
        // 对于system diss，不显示
        return false;
    }

    public String getAct() {
        return act;
    }

    public int getCate() {
        return cate;
    }

    public CommentBean getCommentData() {
        return commentData;
    }

    public String getDate() {
        return date;
    }

    public UserBean getFrom() {
        return from;
    }

    public int getId() {
        return id;
    }

    @Override
    public int getItemType() {
        // The view type equals the number of media entries in the post, so a post with 3 media
        // gives 3. A missing post, null media and an empty media list all give 0.
        if (postData != null) {
            if (postData.getMedia() != null) {
                return postData.getMedia().size();
            }
        }
        return 0;
    }

    public PostMediaBean getMediaData() {
        return mediaData;
    }

    public PostBean getPostData() {
        return postData;
    }

    public String getSysText() {
        return sysText;
    }

    public String getSysTitle() {
        return sysTitle;
    }

    public String getSysUrl() {
        return sysUrl;
    }

    public int getType() {
        return type;
    }

    public boolean isNew() {
        return New;
    }

    public void setAct(String act) {
        // Storing "" instead of null keeps checkCompat's equalsIgnoreCase calls from throwing.
        this.act = act == null ? "" : act;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public void setCommentData(CommentBean commentData) {
        this.commentData = commentData;
    }

    public void setDate(String date) {
        this.date = date == null ? "" : date;
    }

    public void setFrom(UserBean from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaData(PostMediaBean mediaData) {
        this.mediaData = mediaData;
    }

    public void setNew(boolean aNew) {
        New = aNew;
    }

    public void setPostData(PostBean postData) {
        this.postData = postData;
    }

    public void setSysText(String sysText) {
        // Null becomes "", so display code can use the system text without a null check; the same
        // rule holds for sysTitle and sysUrl below.
        if (sysText == null) {
            this.sysText = "";
            return;
        }
        this.sysText = sysText;
    }

    public void setSysTitle(String sysTitle) {
        if (sysTitle == null) {
            this.sysTitle = "";
            return;
        }
        this.sysTitle = sysTitle;
    }

    public void setSysUrl(String sysUrl) {
        if (sysUrl == null) {
            this.sysUrl = "";
            return;
        }
        this.sysUrl = sysUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}
