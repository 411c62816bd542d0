/*
 * Records one download item: its ids, target folder, title, format, artist, duration, status and
 * byte counts. Fields are public and mutable. They are filled either one by one after the no-arg
 * constructor, or all at once by the 13-argument constructor. toString joins most of them into one
 * line.
 */
package com.melnodex.oldboy.data.bean;

public class DownloadBean {

    public int mBookType;

    public int mBookId;

    public int mRid;

    /** 存放文件的文件夹 */
    public String directory;

    /**
     * Starts as an empty string rather than null, and the full constructor leaves it that way.
     */
    public String mDownloadPath = "";

    /** 文件名称 */
    public String mTitle;

    /** 歌曲格式 */
    public String mFormat;

    /** 歌手*/
    public String mArtist;

    /** 时长*/
    public int mDuration;

    /** 下载状态 */
    public int mStatus;

    /** 文件总长度 */
    public long mTotalLen;

    /** 已下载长度 */
    public long mDownloadLen;

    /**文件签名**/
    public String mSig;

    public int mProgress;


    public DownloadBean(){}

    @Override
    public String toString() {
        // The label "tableId" prints mBookId. mArtist, mDuration, mBookType and mDownloadPath are
        // left out of the output.
        return "rid = " + this.mRid + "; tableId = " + this.mBookId
                + "; directory = " + this.directory + "; name = " + this.mTitle
                + "; status = " + mStatus + "; filelength = " + mTotalLen
                + "; downlength = " + mDownloadLen + "; sig = " + mSig
                + "; format = " + mFormat + "; progress = " + mProgress +";";
    }

    /**
     * filelength and downlength arrive as int and widen into the long fields, so this constructor
     * cannot pass sizes above Integer.MAX_VALUE. id goes to mBookId and type goes to mBookType.
     */
    public DownloadBean(int id,int rid, String directory, String songname,
                        int status, int filelength, int downlength, String sig,int progress,
                        String format ,String artist,int duration,int type) {
        mBookId = id;
        mRid = rid;
        this.directory = directory;
        mTitle = songname;
        mStatus = status;
        mTotalLen = filelength;
        mDownloadLen = downlength;
        mSig = sig;
        mProgress = progress;
        mFormat = format;
        mArtist = artist;
        mDuration = duration;
        mBookType = type;
    }
}
