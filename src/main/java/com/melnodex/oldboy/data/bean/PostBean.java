/*
 * Holds one post as a data bean: its author, text, time, counters, media list, comment lists,
 * labels, censor status and local upload progress. getItemType returns the number of media, so a
 * multi-type list adapter can pick a layout by how many media a post has. The bean can also travel
 * through a Parcel, and the write order in writeToParcel must match the read order in the Parcel
 * constructor field by field.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

//帖子
public class PostBean implements MultiItemEntity, Parcelable {

    /**
     * Possible values of censor_status, which also covers local upload states such as uploading,
     * waiting, compressing and failed; the value 7 is not among them.
     */
    public static final int CENSOR_STATUS_SUCCESS = 0; //审核成功
    public static final int CENSOR_STATUS_PART_REFUSE = 1; //部分不通过。
    public static final int CENSOR_STATUS_RUNNING = 2; //审核进行时
    public static final int CENSOR_STATUS_ALL_REFUSE = 3;
    public static final int CENSOR_STATUS_UPLOADING = 4; //上传中
    public static final int CENSOR_STATUS_WAITING_UPLOAD = 5; //待上传
    public static final int CENSOR_STATUS_COMPRESSING = 6; //压缩中
    public static final int CENSOR_STATUS_UPLOAD_FAILED = 8; //上传失败

    /**
     * Percentage kept only on the device while an upload runs; it is carried through the Parcel
     * with the rest of the post.
     */
    private int uploadProgress = 0; //上传百分比
    //审核状态
    private int censor_status;
    private UserBean user;
    private String time = "";
    private ArrayList<PostMediaBean> media;
    private ArrayList<CommentBean> comment;
    private ArrayList<CommentBean> hotcmt;
    private int id;
    private int viewcnt;
    private int sharecnt;
    private int prascnt;
    private int disscnt;
    private int cmtcnt;
    private String dev = "";
    private String text = "";
    private List<String> labels;

    @Override
    public int getItemType() {
        // A post with no media list counts as type 0, the same as one with an empty list.
        if (media == null) {
            return 0;
        }
        // The item type is the raw media count, for example 3 for three media, so the adapter
        // needs a layout registered for each count it may see.
        return media.size();
    }

    public int getCensor_status() {
        return censor_status;
    }

    public void setCensor_status(int censor_status) {
        this.censor_status = censor_status;
    }

    public int getCmtcnt() {
        return cmtcnt;
    }

    public void setCmtcnt(int cmtcnt) {
        this.cmtcnt = cmtcnt;
    }

    public ArrayList<CommentBean> getComment() {
        return comment;
    }

    public void setComment(ArrayList<CommentBean> comment) {
        this.comment = comment;
    }

    public String getDev() {
        return dev;
    }

    public void setDev(String dev) {
        this.dev = dev;
    }

    public int getDisscnt() {
        return disscnt;
    }

    public void setDisscnt(int disscnt) {
        this.disscnt = disscnt;
    }

    public ArrayList<CommentBean> getHotcmt() {
        return hotcmt;
    }

    public void setHotcmt(ArrayList<CommentBean> hotcmt) {
        this.hotcmt = hotcmt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<PostMediaBean> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<PostMediaBean> media) {
        this.media = media;
    }

    public int getPrascnt() {
        return prascnt;
    }

    public void setPrascnt(int prascnt) {
        this.prascnt = prascnt;
    }

    public int getSharecnt() {
        return sharecnt;
    }

    public void setSharecnt(int sharecnt) {
        this.sharecnt = sharecnt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is paired with a read at the same position in the Parcel constructor;
        // adding, removing or reordering a field on one side only shifts every later field.
        dest.writeInt(this.id);
        dest.writeString(this.time);
        dest.writeString(this.text);
        dest.writeInt(this.viewcnt);
        dest.writeInt(this.sharecnt);
        dest.writeInt(this.prascnt);
        dest.writeInt(this.disscnt);
        dest.writeInt(this.cmtcnt);
        dest.writeString(this.dev);
        // writeParcelable also records null, so a post without a user comes back with user null.
        dest.writeParcelable(this.user, flags);
        dest.writeStringList(this.labels);
        // writeTypedList records a null list, and createTypedArrayList on the read side turns it
        // back into null rather than an empty list.
        dest.writeTypedList(this.media);
        dest.writeTypedList(this.comment);
        dest.writeTypedList(this.hotcmt);
        dest.writeInt(this.censor_status);
        dest.writeInt(this.uploadProgress);
    }

    public PostBean() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; strings written as null come
     * back null and replace the empty-string defaults.
     */
    protected PostBean(Parcel in) {
        this.id = in.readInt();
        this.time = in.readString();
        this.text = in.readString();
        this.viewcnt = in.readInt();
        this.sharecnt = in.readInt();
        this.prascnt = in.readInt();
        this.disscnt = in.readInt();
        this.cmtcnt = in.readInt();
        this.dev = in.readString();
        // The class loader is needed because readParcelable has to find UserBean's creator by
        // name.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.labels = in.createStringArrayList();
        this.media = in.createTypedArrayList(PostMediaBean.CREATOR);
        this.comment = in.createTypedArrayList(CommentBean.CREATOR);
        this.hotcmt = in.createTypedArrayList(CommentBean.CREATOR);
        this.censor_status = in.readInt();
        this.uploadProgress = in.readInt();
    }

    /**
     * Required Parcelable factory, used by createTypedArrayList and readParcelable wherever posts
     * are nested in other parcels.
     */
    public static final Creator<PostBean> CREATOR = new Creator<PostBean>() {
        @Override
        public PostBean createFromParcel(Parcel source) {
            return new PostBean(source);
        }

        @Override
        public PostBean[] newArray(int size) {
            return new PostBean[size];
        }
    };
}
