/*
 * One timed piece of a sentence's text, with its position in the word list. Parser fills it in one
 * of two ways: plain lyrics get an offset within the sentence through setTimestamp, and lycx
 * lyrics get a begin value read from the text through setTimeBegin.
 */
package com.melnodex.oldboy.sing.lyric;

/**
 * 精细歌词中的语句单元。
 */
public class Word {
    /**
     * 本单元的文本内容。
     */
    private String mContent;

    /***
     * 本单元在整个语句中的索引。
     */
    private int mIndex;

    /***
     * 显示持续时长。
     */
    private int mTimespan;

    /***
     * 单词出现的时标 *
     */
    private long mTimestamp = 0;
    /**
     * Start read from a lycx timing group; stays 0 for words split evenly from plain lyrics.
     */
    private long mTimeBegin;

    public String getContent() {
        return mContent;
    }

    public int getIndex() {
        return mIndex;
    }

    public long getTimeBegin() {
        return mTimeBegin;
    }

    public int getTimespan() {
        return mTimespan;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setTimeBegin(long timeBegin) {
        this.mTimeBegin = timeBegin;
    }

    public void setTimespan(int mTimespan) {
        this.mTimespan = mTimespan;
    }

    /**
     * Takes a boxed Long, so a null argument fails on unboxing.
     */
    public void setTimestamp(Long mTimeStrat) {
        this.mTimestamp = mTimeStrat;
    }

}
