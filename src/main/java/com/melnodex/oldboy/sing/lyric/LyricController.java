/*
 * Turns a playback time into a lyric position and pushes it to registered renderers. A single
 * shared instance registers itself with LyricManager, holds the manager's current lyric and swaps
 * it in onLyricChangge. updateByTime shifts the time by the start offset and optional delay, finds
 * the first sentence and then the first word whose end reaches that time, computes how far into
 * each the time is, and sends a fresh LyricData to every renderer; renderers get null when there
 * is no lyric or the time is more than 5000 ms past its end.
 */
package com.melnodex.oldboy.sing.lyric;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LyricController implements OnLyricChangeListener {// 歌词定位
    private static LyricController mInstance;
    /**
     * Milliseconds taken off the play time when updateByTime applies the delay, so the computed
     * position is 200 ms earlier than the play time.
     */
    public final static int DelayTime = 200;
    /**
     * Last position computed by updateByTime, in lyric time; pinned to the total timespan when the
     * time falls past the last sentence.
     */
    public long mCurrentTime;
    private Lyric mLyric;
    private boolean mIsAvaliable = false;
    private Vector<LyricRender> mRenders = new Vector<LyricRender>();
    private long mLastTime = -1;
    private long mLastPos = -1;
    /**
     * Lyric time at which play time 0 falls, for a recording that starts inside the song.
     */
    private long mStartTime = 0;

    private LyricManager mLyricManager = LyricManager.getInstance();
    private LyricData mLyricData;

    /**
     * Registers with the manager before reading its lyric, so later lyric changes reach
     * onLyricChangge.
     */
    private LyricController() {
        mLyricManager.addListener(this);
        this.mLyric = mLyricManager.getCurrentLyric();
        mIsAvaliable = mLyricManager.isAvaliable();
    }

    public static LyricController getInstance() {
        if (mInstance == null) {
            mInstance = new LyricController();
        }
        return mInstance;
    }

    /**
     * Fraction of the current sentence already played: (playTime - sentence start) / timespan,
     * clamped to 0..1. A sentence starting at 5000 with timespan 5000, at time 7500, gives 0.5; a
     * zero time, a time before the start or an unavailable lyric give 0.
     */
    private float getSentencePercent(long playTime, Lyric lyric, LyricData lyricData) {
        if (!mIsAvaliable) {
            return 0;
        }
        if (playTime == 0) {
            return 0;
        }
        Sentence curSentence = lyricData.getCurrentSentence();
        long playSentence = playTime - curSentence.getTimeStart();
        if (playSentence < 0) {
            return 0;
        }
        float result = 0;
        try {
            result = (float) playSentence / curSentence.getTimespan();
        } catch (Exception e) {
        }
        if (result < 0) {
            result = 0;
        }
        if (result > 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Same fraction for the current word from its begin time and timespan, or 0 when the word
     * index is past the sentence's word count. A word beginning at 2000 lasting 400, at time 2100,
     * gives 0.25.
     */
    private float getWordPercent(long playTime, Lyric lyric, LyricData lyricData) {
        if (!mIsAvaliable) {
            return 0;
        }
        if (playTime == 0) {
            return 0;
        }
        Sentence curSentence = ((ArrayList<Sentence>) lyric.getSentences()).get(lyricData
                .getCurrentSentenceIndex());

        if (curSentence.getWords().toArray().length > lyricData.getCurrentWordIndex()) {
            Word curWord = (Word) curSentence.getWords().toArray()[lyricData
                    .getCurrentWordIndex()];
            float playWord = playTime - curWord.getTimeBegin();
            float result = 0;
            try {
                result = playWord / (float) curWord.getTimespan();

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result < 0) {
                result = 0;
            }
            if (result > 1) {
                result = 1;
            }
            return result;
        } else {
            return 0;
        }
    }

    public synchronized static void resetInstance() {
        mInstance = new LyricController();
    }

    /**
     * 增加用于被控制的渲染器
     */
    public synchronized void addRender(LyricRender render) {
        Log.d("guoyongLyricData", "---addData----");
        // A renderer added twice is kept once, so each gets one rend call per update.
        if (!mRenders.contains(render)) {
            mRenders.add(render);
        }
    }

    public synchronized void clearRender() {
        mRenders.clear();
    }

    public List<Sentence> getAllSentence() {
        return mLyric != null ? mLyric.getSentences() : null;
    }

    public Lyric getCurrentLyric() {
        return mLyricManager.getCurrentLyric();
    }

    /**
     * Text of the sentence at index, or null when there is no lyric, no sentence list, or the
     * index is past the end.
     */
    public String getCurrentSentence(int index) {
        if (mLyric != null) {
            List<Sentence> list = mLyric.getSentences();
            if (list != null && index <= list.size() - 1) {
                return list.get(index).getContent();
            }
        }
        return null;
    }

    @Override
    public synchronized void onLyricChangge(Lyric newLyric) {
        Log.d("tag", "onLyricChangge");
        // The old position belongs to the old lyric, so it is cleared and renderers are
        // repositioned at time 0; with the delay on and a start offset of 0 that becomes -200,
        // which the search places at the first sentence.
        this.mLyric = newLyric;
        mLastPos = -1;
        mLastTime = -1;
        updateByTime(0);
    }

    public synchronized void removeRender(LyricRender render) {
        if (mRenders.contains(render)) {
            mRenders.remove(render);
        }
    }

    public synchronized void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void updateByTime(long currentTime) {
        updateByTime(currentTime, true);
    }

    /**
     * Example: play time 10000, start offset 0 and delay on give 9800; with sentences ending at
     * 5000 and 10000 the second one (index 1) is chosen.
     */
    public synchronized void updateByTime(long currentTime, boolean playDelay) { // 根据播放时间进行定位
        Log.d("lyricScrollX", "updateByTime = " + currentTime);
        currentTime += mStartTime;
        if (playDelay) {
            currentTime -= DelayTime;
        }
        if (mLyric == null) {// 歌词不存在
            for (LyricRender render : mRenders) {
                render.rend(null);
            }
            return;
        }

        // Re-read on every update; both percentage helpers return 0 unless it is true.
        mIsAvaliable = mLyricManager.isAvaliable();

        if (!mIsAvaliable || mRenders.size() == 0) {// 不存在可用的歌词数据
            return;
        }

        // Allows 5000 ms past the total timespan before clearing the renderers; between the last
        // sentence end and that limit the last word stays shown.
        if (currentTime > mLyric.getTotalTimespan() + 5000) {// 超出播放时间
            for (LyricRender render : mRenders) {
                render.rend(null);
            }
            return;
        }
        mLastPos = currentTime;
        mLastTime = System.currentTimeMillis();
        mCurrentTime = currentTime;

        if (currentTime == 0 && mCurrentTime > 0) {// 防抖
            return;
        }
        int foundSentence = -1;
        int foundWord = -1;

        ArrayList<Sentence> sentences = (ArrayList<Sentence>) mLyric.getSentences();
        int step = 0;
        if (mCurrentTime != 0) {
            int wordSteb = 0;
            for (int i = 0, len = sentences.size(); i < len; ++i) {
                if (mRenders != null && mRenders.size() > 0) {
                    LyricRender render = mRenders.get(0);
                }
                // 盘点当前播放时间，哪一行
                if ((sentences.get(i).getTimeStart() + sentences.get(i).getTimespan()) >= currentTime) {
                    foundSentence = i;
                    step = len - 1;
                    // 特殊处理
                    if (i == step) {
                        wordSteb = sentences.get(i).getWords().size();
                    }
                    break;
                }
            }

            // 盘点当前播放时间，哪一个Word
            if (foundSentence != -1) {
                Sentence curSentence = sentences.get(foundSentence);
                Object[] words = curSentence.getWords().toArray();
                step = words.length;
                for (int i = 0; i < step; i++) {
                    Word w = (Word) words[i];
                    // Same rule for words: a time in a gap selects the following word.
                    if ((w.getTimeBegin() + w.getTimespan()) >= currentTime) {
                        foundWord = i;
                        break;
                    }
                }
                if (foundWord == -1) {
                    // 没有找到时停在该行最后一个词
                    foundWord = step - 1;
                }
            } else {// 已经超出了最后一行歌词，最后位置计算
                // Past the end of every sentence: the position is pinned to the total timespan and
                // the last word of the last sentence; an empty last sentence leaves -1, reset to 0
                // below.
                mCurrentTime = mLyric.getTotalTimespan();
                foundSentence = sentences.size() - 1;
                if (sentences.get(foundSentence).getWords().size() > 0) {
                    foundWord = sentences.get(foundSentence).getWords().size() - 1;
                }
            }
        } else {
            // Time exactly 0 skips the search and starts at the first word of the first sentence.
            foundSentence = 0;
            foundWord = 0;
        }


        if (foundWord == -1) {
            foundWord = 0;
        }
        if (mRenders == null || foundSentence == -1) {// 歌词行数不存在
            return;
        }
        mLyricData = new LyricData(mLyric);
        mLyricData.setCurrentTime(mCurrentTime);
        Log.d("LyricView", "updateByTime2 = " + mCurrentTime + "; sentenceIndex: " + foundSentence + "; wordIndex: " + foundWord);
        mLyricData.setCurrentSentenceIndex(foundSentence);
        mLyricData.setCurrentWordIndex(foundWord);
        // Indices are set before the percentages because both helpers read them from mLyricData.
        mLyricData.setWordPercent(getWordPercent(mCurrentTime, mLyric, mLyricData));
        mLyricData.setSentencePercent(getSentencePercent(mCurrentTime, mLyric, mLyricData));
        if (mRenders != null && mRenders.size() > 0) {
            for (LyricRender render : mRenders) {
                if (render != null) {
                    render.rend(mLyricData);
                }
            }
        }
    }
}
