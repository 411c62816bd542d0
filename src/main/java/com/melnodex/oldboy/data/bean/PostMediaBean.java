/*
 * Describes one media item of a post, with its URL, thumbnail, video flag, counters, uploader
 * fields, intro lines and labels. It serves as a LocalMedia by mapping path and origin path onto
 * the URL. Width, height, duration and size are fixed at zero, and the path and compress setters
 * do nothing. toCommonBean turns the item into a video CommonBean for code that works on that
 * type. Parcel writes and reads keep one shared field order.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnodex.componentbase.local.b.LocalMedia;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.data.type.SourceType;

import java.util.List;

public class PostMediaBean implements LocalMedia, Parcelable {
    private long id;
    private int prascnt;
    private int sharecnt;
    private int viewcnt;
    private String thumb = "";
    private String url = "";
    /**
     * Flag read by getType; only the value 1 makes the item count as video.
     */
    private int video;
    private String name = "";
    private int comment;
    private int diss;
    private int category;
    private String date = "";
    private String uname = "";
    private String user_pic_url = "";
    private int suid;
    private List<String> intro;
    private List<String> labels;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDiss() {
        return diss;
    }

    public void setDiss(int diss) {
        this.diss = diss;
    }

    @Override
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<String> getIntro() {
        return intro;
    }

    public void setIntro(List<String> intro) {
        this.intro = intro;
    }

    /**
     * Joins the intro lines with single spaces and skips null entries and the text "null" in any
     * case; for example ["a", null, "NULL", "b"] gives "a b", and a null or empty list gives "".
     */
    public String getIntroString(){
        if(intro == null || intro.size() == 0){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String s : intro) {
            if(s != null && !s.equalsIgnoreCase("null")){
                // A space is added only once something is in the builder, so skipped entries leave
                // no double or leading spaces.
                if(sb.length() >0){
                    sb.append(" ");
                }
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The origin path and the path both resolve to url, so all three return the same string.
     */
    @Override
    public String getOriginPath() {
        return getPath();
    }

    @Override
    public String getPath() {
        return getUrl();
    }

    /**
     * The path always comes from url, so a value passed here is discarded; setUrl is the way to
     * change it.
     */
    @Override
    public void setPath(String path) {

    }

    /**
     * No compress command is kept for this item.
     */
    @Override
    public String getCompressCmd() {
        return null;
    }

    @Override
    public void setCompressCmd(String cmd) {
    }

    @Override
    public String getFrom() {
        return "";
    }

    public int getPrascnt() {
        return prascnt;
    }

    public void setPrascnt(int prascnt) {
        this.prascnt = prascnt;
    }

    /**
     * Width, height, duration and size have no backing fields and always return 0, whatever the
     * setters receive.
     */
    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public void setWidth(int width) {

    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void setHeight(int height) {
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getSize() {
        return 0;
    }

    public int getSharecnt() {
        return sharecnt;
    }

    public void setSharecnt(int sharecnt) {
        this.sharecnt = sharecnt;
    }

    public int getSuid() {
        return suid;
    }

    public void setSuid(int suid) {
        this.suid = suid;
    }

    @Override
    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public int getType() {
        // For example video 1 gives type 1, and video 0 or any other value gives type 2.
        return getVideo() == 1 ? 1 : 2; //媒体类型，video为1时为1，否则为2
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUser_pic_url() {
        return user_pic_url;
    }

    public void setUser_pic_url(String user_pic_url) {
        this.user_pic_url = user_pic_url;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(int viewcnt) {
        this.viewcnt = viewcnt;
    }

    /**
     * Builds a CommonBean that always marks the item as a video from the Melnodex source, taking
     * its URLs from getPath and its image from the thumbnail.
     */
    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        // The cast keeps only the low 32 bits of the long id, so an id above the int range changes
        // value.
        bean.mRid = (int) getId();
        bean.mPid = -15;
        bean.authorId = getSuid();
        // An empty or null name falls back to a fixed label plus the id, for example id 42 gives
        // "社区视频42".
        bean.mName = TextUtils.isEmpty(getName()) ? "社区视频" + getId() : getName();
        bean.mDUrl = getPath();
        bean.mUrl = getPath();
        bean.mImgUrl = getThumb();
        bean.mResType = ResType.Video;
        bean.mResSrc = SourceType.Melnodex;
        // Duration and size come from the getters above, so they are always 0 here.
        bean.mDuration = (int) getDuration();
        bean.mFileSize = getSize();
        bean.mFrPath = "社区视频";
        return bean;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in the Parcel constructor, including the
        // long id written first.
        dest.writeLong(this.id);
        dest.writeInt(this.prascnt);
        dest.writeInt(this.sharecnt);
        dest.writeInt(this.viewcnt);
        dest.writeString(this.thumb);
        dest.writeString(this.url);
        dest.writeInt(this.video);
        dest.writeString(this.name);
        dest.writeInt(this.comment);
        dest.writeInt(this.diss);
        dest.writeInt(this.category);
        dest.writeString(this.date);
        dest.writeString(this.uname);
        dest.writeString(this.user_pic_url);
        dest.writeInt(this.suid);
        dest.writeStringList(this.intro);
        dest.writeStringList(this.labels);
    }

    public PostMediaBean() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; a null intro or labels list is
     * restored as null.
     */
    protected PostMediaBean(Parcel in) {
        this.id = in.readLong();
        this.prascnt = in.readInt();
        this.sharecnt = in.readInt();
        this.viewcnt = in.readInt();
        this.thumb = in.readString();
        this.url = in.readString();
        this.video = in.readInt();
        this.name = in.readString();
        this.comment = in.readInt();
        this.diss = in.readInt();
        this.category = in.readInt();
        this.date = in.readString();
        this.uname = in.readString();
        this.user_pic_url = in.readString();
        this.suid = in.readInt();
        this.intro = in.createStringArrayList();
        this.labels = in.createStringArrayList();
    }

    /**
     * Factory that PostBean uses with createTypedArrayList to rebuild its media list.
     */
    public static final Creator<PostMediaBean> CREATOR = new Creator<PostMediaBean>() {
        @Override
        public PostMediaBean createFromParcel(Parcel source) {
            return new PostMediaBean(source);
        }

        @Override
        public PostMediaBean[] newArray(int size) {
            return new PostMediaBean[size];
        }
    };
}
