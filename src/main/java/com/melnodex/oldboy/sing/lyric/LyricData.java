/*
 * Snapshot of a playback position inside one Lyric: current sentence and word indices, time and
 * progress fractions, set by LyricController on each update. Getters resolve the indices against
 * the lyric's sentence list and return null or 0 when there is no lyric or an index is out of
 * range, and helpers return neighbouring sentences for drawing context.
 */
package com.melnodex.oldboy.sing.lyric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class LyricData {
    private Lyric mLyric = null;
    /**
     * Indices and times start at -1 until set; getCurrentSentence and getCurrentWord treat -1 as
     * no position.
     */
    private long mCurrentTime = -1;
    private int mCurrentSentenceIndex = -1;
    private int mCurrentWordIndex = -1;
    private float mSentencePercent;
    private float mWordPercent;
    /**
     * LyricController does not set this; it stays -1 unless setTotalTime is called.
     */
    private long mTotalTime = -1;

    public LyricData(Lyric mLyric) {
        super();
        this.mLyric = mLyric;
    }

    public Collection<Sentence> getAllSentences() {
        if (mLyric != null) {
            return mLyric.getSentences();
        }
        return null;
    }

    /**
     * Null for a null lyric or an index outside the list; the list is cast to ArrayList for
     * indexed access.
     */
    public Sentence getCurrentSentence() {
        if (mLyric != null && mCurrentSentenceIndex >= 0
                && mCurrentSentenceIndex < mLyric.getSentences().size()) {
            return (Sentence) ((ArrayList<Sentence>) mLyric.getSentences())
                    .get(mCurrentSentenceIndex);
        }
        return null;
    }

    public int getCurrentSentenceIndex() {
        return mCurrentSentenceIndex;
    }

    /**
     * @return the currentTime
     */
    public long getCurrentTime() {
        return mCurrentTime;
    }

    public Word getCurrentWord() {
        if (mLyric != null) {
            Sentence s = getCurrentSentence();
            if (s != null) {
                List<Word> words = s.getWords();
                if (mCurrentWordIndex >= 0 && mCurrentWordIndex < words.size()) {
                    return words.get(mCurrentWordIndex);
                }
            }
        }
        return null;
    }

    public int getCurrentWordIndex() {
        return mCurrentWordIndex;
    }

    public boolean getLrcx() {
        if (mLyric != null) {
            return mLyric.getIsLycx();
        }
        return false;
    }

    /**
     * Up to iCount sentences after the current one, nearest first, stopping at the end of the
     * list; with current index 3, iCount 2 and 5 sentences it returns index 4 only.
     */
    public Collection<Sentence> getPostSentences(int iCount) {
        if (mLyric != null) {
            ArrayList<Sentence> list = (ArrayList<Sentence>) mLyric.getSentences();
            ArrayList<Sentence> result = new ArrayList<Sentence>();
            for (int i = 1; (i <= iCount) && (mCurrentSentenceIndex + i < list.size()); i++) {
                result.add(list.get(mCurrentSentenceIndex + i));
            }
            return result;
        }
        return null;
    }

    /**
     * Up to iCount sentences before the current one, nearest first; the loop stops once the index
     * would reach 0, so with current index 2 and iCount 3 it returns only index 1.
     */
    public Collection<Sentence> getPreSentences(int iCount) {
        if (mLyric != null) {
            ArrayList<Sentence> list = (ArrayList<Sentence>) mLyric.getSentences();
            ArrayList<Sentence> result = new ArrayList<Sentence>();
            for (int i = 1; (i <= iCount); i++) {
                if (mCurrentSentenceIndex - i <= 0) {
                    break;
                } else {
                    result.add(list.get(mCurrentSentenceIndex - i));
                }
            }
            return result;
        }
        return null;
    }

    public int getSentenceCount() {
        if (mLyric == null || mLyric.getSentences() == null) {
            return 0;
        }
        return mLyric.getSentences().size();
    }

    public float getSentencePercent() {
        return mSentencePercent;
    }

    /**
     * @return the totalTime
     */
    public long getTotalTime() {
        return mTotalTime;
    }

    /**
     * Character offset of the current word inside its sentence, summing the lengths of the words
     * before it: words "ab", "cde", "f" with word index 2 give 5. Requires getCurrentSentence to
     * be non-null.
     */
    public int getWordCharIndex() {
        int wordCount = 0;
        int charIndex = 0;
        Iterator<Word> iterator = getCurrentSentence().getWords().iterator();
        while (true) {
            if (iterator.hasNext()) {
                Word word = (Word) (iterator.next());
                if (wordCount >= mCurrentWordIndex) {
                    break;
                }
                charIndex += word.getContent().length();
                wordCount++;
                continue;
            } else {
                break;
            }
        }
        return charIndex;
    }

    public float getWordPercent() {
        return mWordPercent;
    }

    /**
     * @param mCurrentSentenceIndex the mCurrentSentenceIndex to set
     */
    public void setCurrentSentenceIndex(int mCurrentSentenceIndex) {
        this.mCurrentSentenceIndex = mCurrentSentenceIndex;
    }

    /**
     * @param mCurrentTime the currentTime to set
     */
    public void setCurrentTime(long mCurrentTime) {
        this.mCurrentTime = mCurrentTime;
    }

    /**
     * @param mCurrentWordIndex the mCurrentWordIndex to set
     */
    public void setCurrentWordIndex(int mCurrentWordIndex) {
        this.mCurrentWordIndex = mCurrentWordIndex;
    }

    /**
     * @param mSentencePercent the mSentencePercent to set
     */
    public void setSentencePercent(float mSentencePercent) {
        this.mSentencePercent = mSentencePercent;
    }

    /**
     * @param mTotalTime the totalTime to set
     */
    public void setTotalTime(long mTotalTime) {
        this.mTotalTime = mTotalTime;
    }

    /**
     * @param mWordPercent the mWordPercent to set
     */
    public void setWordPercent(float mWordPercent) {
        this.mWordPercent = mWordPercent;
    }
}
