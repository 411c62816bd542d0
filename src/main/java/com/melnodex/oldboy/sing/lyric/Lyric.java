/*
 * Plain holder for one parsed lyric: its sentence list, total length, start time and a format
 * flag, filled through setters and read by LyricController and LyricData.
 */
package com.melnodex.oldboy.sing.lyric;

import java.util.List;

public class Lyric {
    /**
     * Stays null until setSentences is called; LyricController and LyricData cast it to ArrayList,
     * so the list passed in must be one.
     */
    private List<Sentence> mSentences = null;
    private int mTotalTimespan = -1;
    private boolean mIsLycx = false;
    private long mTimeStart = 0;

    public Lyric() {
        super();
    }

    public boolean getIsLycx() {
        return mIsLycx;
    }

    public List<Sentence> getSentences() {
        return mSentences;
    }

    public long getTimeStart() {
        return mTimeStart;
    }

    public int getTotalTimespan() {
        return mTotalTimespan;
    }

    public void setIsLycx(boolean bLycx) {
        mIsLycx = bLycx;
    }

    public void setSentences(List<Sentence> sentences) {
        mSentences = sentences;
    }

    public void setTimeStart(long timeStart) {
        mTimeStart = timeStart;
    }

    public void setTotalTimespan(int time) {
        mTotalTimespan = time;
    }
}
