/*
 * Holds one comment with its user, counters, attached media, a preview list of replies, the user
 * being replied to and the object it answers, and can be copied with clone or passed as a Parcel.
 * The to_post, to_pic, to_video and to_comment fields each hold a CommentToData for a possible
 * target. writeToParcel and the Parcel constructor share one field order.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloneable is what lets clone() below call super.clone(); Object.clone throws
 * CloneNotSupportedException for classes without it.
 */
public class CommentBean implements Cloneable, Parcelable {

    // 评论ID
    private int                   id;
    // 时间
    private String                time  = "";
    // 内容
    private String                text  = "";
    /**
     * Media attached to the comment itself, parceled as a typed list and rebuilt through
     * PostMediaBean.CREATOR.
     */
    private ArrayList<PostMediaBean> media;
    /**
     * Parceled with writeParcelable, which stores the class name with the data, so the user may be
     * null and still round-trip.
     */
    private UserBean              user;
    private String                dev   = "";
    private int                   prascnt;
    private int                   disscnt;
    private int                   cmtcnt; // 评论数
    private int                   sharecnt;
    private int                   viewcnt;
    private int                   total_reply;
    private int                   censor_status;
    private List<CommentPreviewData> reply; // [CommentPreviewData, ...]
    private CommentReplyeeData    replyee; // CommentReplyeeData，表示被回复的用户。
    private CommentToData         to_post; // CommentToData，表示用户评论的是帖子。
    private CommentToData         to_pic;// CommentToData，表示用户评论的是图集。
    private CommentToData         to_video; //CommentToData，表示用户评论的是视频。
    private CommentToData         to_comment;// CommentToData，表示用户回复的是某条评论。


    public int getCensor_status() {
        return censor_status;
    }

    /**
     * Reads cmtcnt; the accessor name does not match the field, and the same holds for getDissnum,
     * getPraisenum, getSharenum and getViewnum and their setters, so trace a value by its field.
     */
    public int getCommentnum() {
        return cmtcnt;
    }

    public String getDev() {
        return dev;
    }

    public int getDissnum() {
        return disscnt;
    }

    public int getId() {
        return id;
    }

    public ArrayList<PostMediaBean> getMedia() {
        return media;
    }

    public int getPraisenum() {
        return prascnt;
    }

    public List<CommentPreviewData> getReply() {
        return reply;
    }

    public CommentReplyeeData getReplyee() {
        return replyee;
    }

    public int getSharenum() {
        return sharecnt;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public CommentToData getTo_comment() {
        return to_comment;
    }

    public CommentToData getTo_pic() {
        return to_pic;
    }

    public CommentToData getTo_post() {
        return to_post;
    }

    public CommentToData getTo_video() {
        return to_video;
    }

    public int getTotal_reply() {
        return total_reply;
    }

    public UserBean getUser() {
        return user;
    }

    public int getViewnum() {
        return viewcnt;
    }

    public void setCensor_status(int censor_status) {
        this.censor_status = censor_status;
    }

    public void setCommentnum(int cmtcnt) {
        this.cmtcnt = cmtcnt;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public void setDissnum(int disscnt) {
        this.disscnt = disscnt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMedia(ArrayList<PostMediaBean> media) {
        this.media = media;
    }

    public void setPraisenum(int prascnt) {
        this.prascnt = prascnt;
    }

    public void setReply(List<CommentPreviewData> reply) {
        this.reply = reply;
    }

    public void setReplyee(CommentReplyeeData replyee) {
        this.replyee = replyee;
    }

    public void setSharenum(int sharecnt) {
        this.sharecnt = sharecnt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTo_comment(CommentToData to_comment) {
        this.to_comment = to_comment;
    }

    public void setTo_pic(CommentToData to_pic) {
        this.to_pic = to_pic;
    }

    public void setTo_post(CommentToData to_post) {
        this.to_post = to_post;
    }

    public void setTo_video(CommentToData to_video) {
        this.to_video = to_video;
    }

    public void setTotal_reply(int total_reply) {
        this.total_reply = total_reply;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public void setViewnum(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, time, text, media, user, dev, the five counters, total_reply,
        // censor_status, reply, replyee, then the four target objects. The Parcel constructor
        // reads in this same order, so inserting a field means changing both.
        dest.writeInt(this.id);
        dest.writeString(this.time);
        dest.writeString(this.text);
        // Typed lists write only the elements' data, without class names, so the reader must name
        // the matching CREATOR (PostMediaBean for media, CommentPreviewData for reply).
        dest.writeTypedList(this.media);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.dev);
        dest.writeInt(this.prascnt);
        dest.writeInt(this.disscnt);
        dest.writeInt(this.cmtcnt);
        dest.writeInt(this.sharecnt);
        dest.writeInt(this.viewcnt);
        dest.writeInt(this.total_reply);
        dest.writeInt(this.censor_status);
        dest.writeTypedList(this.reply);
        // writeParcelable stores each object's class name before its data, so replyee and the four
        // CommentToData targets can be null and are read back with a class loader rather than a
        // CREATOR.
        dest.writeParcelable(this.replyee, flags);
        dest.writeParcelable(this.to_post, flags);
        dest.writeParcelable(this.to_pic, flags);
        dest.writeParcelable(this.to_video, flags);
        dest.writeParcelable(this.to_comment, flags);
    }

    public CommentBean() {
    }

    /**
     * Makes a shallow copy through Object.clone, so media, user, reply and the target objects are
     * shared with the original, and mutating them affects both. If cloning throws, the stack trace
     * is printed and the same instance is returned instead of a copy.
     */
    @Override
    public CommentBean clone() {
        try {
            return (CommentBean) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return this;
        }
    }

    protected CommentBean(Parcel in) {
        this.id = in.readInt();
        this.time = in.readString();
        this.text = in.readString();
        this.media = in.createTypedArrayList(PostMediaBean.CREATOR);
        // The class loader is needed because readParcelable must resolve the class name that
        // writeParcelable recorded.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.dev = in.readString();
        this.prascnt = in.readInt();
        this.disscnt = in.readInt();
        this.cmtcnt = in.readInt();
        this.sharecnt = in.readInt();
        this.viewcnt = in.readInt();
        this.total_reply = in.readInt();
        this.censor_status = in.readInt();
        // Rebuilds the reply previews with their CREATOR; this matches because writeTypedList was
        // used for reply.
        this.reply = in.createTypedArrayList(CommentPreviewData.CREATOR);
        this.replyee = in.readParcelable(CommentReplyeeData.class.getClassLoader());
        this.to_post = in.readParcelable(CommentToData.class.getClassLoader());
        this.to_pic = in.readParcelable(CommentToData.class.getClassLoader());
        this.to_video = in.readParcelable(CommentToData.class.getClassLoader());
        this.to_comment = in.readParcelable(CommentToData.class.getClassLoader());
    }

    public static final Creator<CommentBean> CREATOR = new Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
