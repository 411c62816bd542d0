/*
 * Holds one song's accompaniment, recording, original-track and lyric metadata as public fields
 * and moves it to and from an Android Parcel. writeToParcel and the Parcel constructor walk the
 * same 25 fields in the same order, with each boolean carried as one byte, so CREATOR can rebuild
 * an equal copy on the other side. Any field added, removed or reordered must change both lists
 * together, or later values are read from the wrong offsets.
 */
package com.melnodex.oldboy.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Parcelable {
    public static final String TAG = "Song";

    public String banzouPath = null;
    public String banzouURL = null;
    public long bzSize=-1;
    public boolean isDownBz = false;

    /**
     * Reads in exactly the order writeToParcel writes; the field initializers further down run
     * before this body, so every parcelled value replaces its default.
     */
    protected Song(Parcel in) {
        banzouPath = in.readString();
        banzouURL = in.readString();
        bzSize = in.readLong();
        // Any non-zero byte reads as true, matching the 1 or 0 written for the flag.
        isDownBz = in.readByte() != 0;
        thumbPath = in.readString();
        recordDuration = in.readLong();
        recordPath = in.readString();
        recordate = in.readLong();
        isUpload = in.readByte() != 0;
        recordSize = in.readLong();
        bzid = in.readInt();
        name = in.readString();
        singer = in.readString();
        bzDuration = in.readLong();
        hasLyricx = in.readByte() != 0;
        lyric = in.readString();
        originUrl = in.readString();
        originPath = in.readString();
        hasOrigin = in.readByte() != 0;
        originSize = in.readLong();
        isDownOrigin = in.readByte() != 0;
        lyricxUrl = in.readString();
        lyricxPath = in.readString();
        lyricxSize = in.readLong();
        isDownLyric = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(banzouPath);
        dest.writeString(banzouURL);
        dest.writeLong(bzSize);
        dest.writeByte((byte) (isDownBz ? 1 : 0));
        dest.writeString(thumbPath);
        dest.writeLong(recordDuration);
        dest.writeString(recordPath);
        dest.writeLong(recordate);
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeLong(recordSize);
        dest.writeInt(bzid);
        dest.writeString(name);
        dest.writeString(singer);
        dest.writeLong(bzDuration);
        dest.writeByte((byte) (hasLyricx ? 1 : 0));
        dest.writeString(lyric);
        dest.writeString(originUrl);
        dest.writeString(originPath);
        dest.writeByte((byte) (hasOrigin ? 1 : 0));
        dest.writeLong(originSize);
        dest.writeByte((byte) (isDownOrigin ? 1 : 0));
        dest.writeString(lyricxUrl);
        dest.writeString(lyricxPath);
        dest.writeLong(lyricxSize);
        dest.writeByte((byte) (isDownLyric ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Android framework to rebuild Song instances and typed arrays; newArray returns
     * an array of nulls of the requested size.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    public String thumbPath = null;
    /**
     * Numeric fields here and below start at -1 and strings at null, so a Song made with the
     * no-argument constructor keeps these values until a caller assigns them.
     */
    public long recordDuration = -1;
    public String recordPath = null;
    public long recordate = -1;
    public boolean isUpload = false;
    public long recordSize = -1;

    public int bzid = -1;
    public String name = null;
    public String singer = null;
    public long bzDuration = -1;

    public boolean hasLyricx = false;
    public String lyric = null;

    public String originUrl = null;
    public String originPath = null;
    public boolean hasOrigin = false;
    public long originSize = -1;
    public boolean isDownOrigin = false;

    public String lyricxUrl = null;
    public String lyricxPath = null;
    public long lyricxSize = -1;
    public boolean isDownLyric = false;

    public Song() {

    }
}
