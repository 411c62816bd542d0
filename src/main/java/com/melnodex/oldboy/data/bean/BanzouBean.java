/*
 * Describes one banzou track as delivered in JSON, with Gson mapping the key "new" onto newX, and
 * converts it into the app's Song model. toSong combines the bean's URLs and expected sizes with
 * checks of files under StoragePaths.getDir(19) to decide which parts are already on disk. As a
 * MultiItemEntity it reports item type 0 for every instance. As a Parcelable it writes and reads
 * its fields in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.storage.StoragePaths;
import com.google.gson.annotations.SerializedName;
import com.melnodex.common.util.FileUtils2;

import java.util.List;

public class BanzouBean implements MultiItemEntity, Parcelable {

    private int id;
    private String name;
    private int filesize;
    private String artist;
    private int collectionid;
    private int duration;
    private int restype;
    private int singCount;
    private String pic;
    private String url;
    private String lyric;
    /**
     * "new" is a Java keyword and cannot be a field name, so the annotation binds that JSON key to
     * newX.
     */
    @SerializedName("new")
    private boolean newX;

    /**
     * originUrl/originSize and lyricUrl/lyricSize each pair a download address with the byte count
     * that toSong compares against the file on disk.
     */
    private String originUrl;
    private int originSize;
    private String lyricUrl;
    private int lyricSize;

    private List<HotSingerBean> hotSinger;

    public String getArtist() {
        return artist;
    }

    public int getCollectionid() {
        return collectionid;
    }

    public int getDuration() {
        return duration;
    }

    public int getFilesize() {
        return filesize;
    }

    public List<HotSingerBean> getHotSinger() {
        return hotSinger;
    }

    public int getId() {
        return id;
    }

    public String getLyric() {
        return lyric;
    }

    public int getLyricSize() {
        return lyricSize;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public String getName() {
        return name;
    }

    public int getOriginSize() {
        return originSize;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public String getPic() {
        return pic;
    }

    public int getRestype() {
        return restype;
    }

    public int getSingCount() {
        return singCount;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNewX() {
        return newX;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setCollectionid(int collectionid) {
        this.collectionid = collectionid;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public void setHotSinger(List<HotSingerBean> hotSinger) {
        this.hotSinger = hotSinger;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public void setLyricSize(int lyricSize) {
        this.lyricSize = lyricSize;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewX(boolean newX) {
        this.newX = newX;
    }

    public void setOriginSize(int originSize) {
        this.originSize = originSize;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setRestype(int restype) {
        this.restype = restype;
    }

    public void setSingCount(int singCount) {
        this.singCount = singCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Always 0, so adapters built on MultiItemEntity treat every BanzouBean as the same view type.
     */
    @Override
    public int getItemType() {
        return 0;
    }

    /**
     * Builds a fresh Song on each call and caches nothing, so the file checks reflect the disk at
     * the moment of the call.
     */
    public Song toSong() {
        // All three local paths share one directory and are keyed by id; for id 42 they are
        // <dir>/42.mp3, <dir>/42origin.mp3 and <dir>/42.txt.
        String banzouPath = StoragePaths.getDir(19) + "/" + getId() + ".mp3";
        String originPath = StoragePaths.getDir(19) + "/" + getId() + "origin.mp3";
        boolean hasOrigin = FileUtil2.exists(originPath);
        String lyricxPath = StoragePaths.getDir(19) + "/" + getId() + ".txt";
        boolean hasLyricx = FileUtil2.exists(lyricxPath);
        boolean hasBanzou = FileUtil2.exists(banzouPath);
        Song banzou = new Song();
        banzou.name = getName();
        banzou.bzid = getId();
        banzou.banzouURL = getUrl();
        banzou.bzDuration = getDuration();
        banzou.bzSize = getFilesize();
        banzou.banzouPath = banzouPath;
        banzou.originSize = getOriginSize();
        banzou.originUrl = getOriginUrl();
        banzou.originPath = originPath;
        banzou.lyricxUrl = getLyricUrl();
        banzou.lyric = getLyric();
        banzou.lyricxPath = lyricxPath;
        banzou.singer = getArtist();
        banzou.lyricxSize = getLyricSize();
        // TextUtils.isEmpty is true for both null and "", so hasLyricx and hasOrigin are set only
        // when a non-empty URL exists; otherwise this method leaves them untouched.
        if (!TextUtils.isEmpty(banzou.lyricxUrl)) {
            banzou.hasLyricx = true;
        }
        if (!TextUtils.isEmpty(banzou.originUrl)) {
            banzou.hasOrigin = true;
        }
        // A file counts as downloaded only if it exists and is at least the expected size. With
        // filesize 3000000, a 2999000-byte partial file leaves isDownBz unset, while an expected
        // size of 0 accepts any existing file.
        if (hasBanzou && (FileUtils2.fileSize(banzouPath) >= getFilesize())) {
            banzou.isDownBz = true;
        }
        if (hasOrigin && (FileUtils2.fileSize(originPath) >= getOriginSize())) {
            banzou.isDownOrigin = true;
        }
        if (hasLyricx && (FileUtils2.fileSize(lyricxPath) >= getLyricSize())) {
            banzou.isDownLyric = true;
        }
        return banzou;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, name, collectionid, artist, ...) differs from field declaration
        // order but matches the Parcel constructor exactly; a new field must be added at the same
        // position in both.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeInt(this.collectionid);
        dest.writeString(this.artist);
        dest.writeInt(this.filesize);
        dest.writeInt(this.duration);
        dest.writeInt(this.restype);
        dest.writeInt(this.singCount);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeString(this.lyric);
        // newX travels as byte 1 or 0 and is read back as true for any non-zero byte.
        dest.writeByte(this.newX ? (byte) 1 : (byte) 0);
        // hotSinger is written as a typed list and rebuilt with HotSingerBean.CREATOR, so
        // HotSingerBean must itself be Parcelable.
        dest.writeTypedList(this.hotSinger);
        dest.writeString(this.originUrl);
        dest.writeInt(this.originSize);
        dest.writeString(this.lyricUrl);
        dest.writeInt(this.lyricSize);
    }

    public BanzouBean() {
    }

    protected BanzouBean(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.collectionid = in.readInt();
        this.artist = in.readString();
        this.filesize = in.readInt();
        this.duration = in.readInt();
        this.restype = in.readInt();
        this.singCount = in.readInt();
        this.pic = in.readString();
        this.url = in.readString();
        this.lyric = in.readString();
        this.newX = in.readByte() != 0;
        this.hotSinger = in.createTypedArrayList(HotSingerBean.CREATOR);
        this.originUrl = in.readString();
        this.originSize = in.readInt();
        this.lyricUrl = in.readString();
        this.lyricSize = in.readInt();
    }

    public static final Creator<BanzouBean> CREATOR = new Creator<BanzouBean>() {
        @Override
        public BanzouBean createFromParcel(Parcel source) {
            return new BanzouBean(source);
        }

        @Override
        public BanzouBean[] newArray(int size) {
            return new BanzouBean[size];
        }
    };
}
