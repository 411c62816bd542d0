/*
 * Holds one timed lyric sentence: its text, index, start and end times, a separate timespan and a
 * list of Word entries, plus a Position tag that starts as NO. getFirstLine and getLastLine return
 * null instead of throwing when the word list is unset or empty.
 */
package com.gallavia.ksing.lyric;

import com.melnodex.oldboy.sing.lyric.Word;

import java.util.List;

public class Sentence {
    private String mContent = "";
    private int mIndex;
    private long mTimeStrat;
    /**
     * Span is an int while start and end are longs, and getTimespan widens it to long. Nothing
     * here derives it from start and end; each of the three is set on its own.
     */
    private int mTimespan;
    private long mTimeEnd;
    //分字歌词
    private List<Word> mLines;
    private Position mPosition = Position.NO;

    public void setLines(List<Word> lines) {
        this.mLines = lines;
    }

    public Word getFirstLine() {
        if (mLines != null && mLines.size() > 0) {
            return mLines.get(0);
        }
        return null;
    }

    public int getIndex() {
        return mIndex;
    }

    public Word getLastLine() {
        if (mLines != null && mLines.size() > 0) {
            return mLines.get(mLines.size() - 1);
        }
        return null;
    }

    /***************************getter and setter********************************/
    public Position getPosition() {
        return mPosition;
    }

    public long getEndTime() {
        return mTimeEnd;
    }

    public long getStartTime() {
        return mTimeStrat;
    }

    public long getTimespan() {
        return mTimespan;
    }

    /**
     * 区分歌手分字轨道
     * LEFT 表示左边轨道
     * RIGHT 表示右边轨道
     * NO 表示不区分
     */
    public enum Position {LEFT, RIGHT, NO}

    public List<Word> getLines() {
        return mLines;
    }


    @Override
    public String toString() {
        // The text leaves out mTimeEnd and the word list, so two sentences that differ only in
        // those print the same.
        return "Sentence{" +
                "mContent='" + mContent + '\'' +
                ", mIndex=" + mIndex +
                ", mTimeStrat=" + mTimeStrat +
                ", mTimespan=" + mTimespan +
                ", mPosition=" + mPosition +
                '}';
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * The Long argument is unboxed into a primitive long, so passing null throws
     * NullPointerException; setEndTime behaves the same way.
     */
    public void setStartTime(Long timeStrat) {
        this.mTimeStrat = timeStrat;
    }

    public void setIndex(int Index) {
        this.mIndex = Index;
    }

    public void setTimespan(int timespan) {
        this.mTimespan = timespan;
    }

    public void setEndTime(Long timeEnd) {
        this.mTimeEnd = timeEnd;
    }

    public void setPosition(Position mPosition) {
        this.mPosition = mPosition;
    }
}
