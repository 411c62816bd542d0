/*
 * Mutable holder for one lyric line: its text, its index in the sorted list, its start, end and
 * length in ms, the words it was split into, and a left/right/none position that starts as NO.
 * Parser fills every field except the position, with the end set to start plus timespan.
 */
package com.melnodex.oldboy.sing.lyric;

import java.util.List;

/**
 * 歌词语句。
 */
public class Sentence {

    public enum Position {
        LEFT, RIGHT,NO;
    }

    private String mContent = "";

    private int mIndex;

    /**
     * Start in ms from the beginning of the lyric.
     */
    private long mTimeStrat;

    private long mTimeEnd;

    /**
     * Length in ms, kept as int while start and end are long.
     */
    private int mTimespan;

    /**
     * Null until Parser builds a word list; getFirstWord and getLastWord return null while it is
     * null or empty.
     */
    private List<Word> mWords;

    private Position mPosition = Position.NO;

    public String getContent() {
        return mContent;
    }

    public Word getFirstWord() {
        if (mWords != null && mWords.size() > 0) {
            return mWords.get(0);
        }
        return null;
    }

    public int getIndex() {
        return mIndex;
    }

    public Word getLastWord() {
        if (mWords != null && mWords.size() > 0) {
            return mWords.get(mWords.size() - 1);
        }
        return null;
    }

    public Position getPosition() {
        return mPosition;
    }

    public long getTimeEnd() {
        return mTimeEnd;
    }

    public long getTimeStart() {
        return mTimeStrat;
    }

    public long getTimespan() {
        return mTimespan;
    }

    public List<Word> getWords() {
        return mWords;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }

    public void setPosition(final Position position) {
         mPosition = position;
    }

    /**
     * The parameter is a boxed Long, so passing null throws a NullPointerException on unboxing.
     */
    public void setTimeEnd(Long mTimeEnd) {
        this.mTimeEnd = mTimeEnd;
    }

    public void setTimeStart(Long mTimeStrat) {
        this.mTimeStrat = mTimeStrat;
    }

    public void setTimespan(int mTimespan) {
        this.mTimespan = mTimespan;
    }

    public void setWords(List<Word> mWords) {
        this.mWords = mWords;
    }

    @Override
    public String toString() {
        // Leaves out the end time and the words.
        return "Sentence{" +
                "mContent='" + mContent + '\'' +
                ", mIndex=" + mIndex +
                ", mTimeStrat=" + mTimeStrat +
                ", mTimespan=" + mTimespan +
                ", mPosition=" + mPosition +
                '}';
    }
}
