/*
 * Shows time-synced lyrics as a vertical stack of text views inside a scroll view, highlighting
 * and scrolling to the line being sung and letting the user drag to seek. Each rend call stores
 * the LyricData; initLyricData either refreshes only the time while a seek or drag is pending, or
 * runs getCurrentData and then getRealCurrentData. On the first data, or when the sentence list
 * changes, getRealCurrentData splits sentences into display lines that fit the width and builds
 * one LyricTextView per line; later calls map the playing sentence and word to a display line,
 * animate scroll and scale, and set each view's sung width. Touch moves call doSeek to pick the
 * line under the scroll position; on release a delayed handler message runs scrollToSeek, which
 * reports that line's start time through SeekToCallback. onDraw itself draws nothing but countdown
 * icons above the selected line, after deciding which start time they count toward.
 */
package com.melnodex.oldboy.sing.lyric.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.sing.lyric.Config;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 歌词View。 要处理初始滚动完成，页面滚动，手指滚动，滚动时暂停歌词
 */

@SuppressLint("ClickableViewAccessibility")
public class LyricView extends SlowScrollView implements LyricRender {
    /**
     * setEmptyLyric stores this marker in the public error field and requests a redraw.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    private static final String TAG = "LyricViewTouch";
    // 用于同步时的handler
    private static final int SCROLL_CURRENT = 600;
    private int mHalfLine = 0;
    private boolean mIsInitRend = false;
    private boolean mIsDrawing = false;
    /**
     * False by default; once rendering has started, onTouchEvent then consumes every touch without
     * scrolling, so dragging needs setCanTouch(true).
     */
    private boolean mIsCanTouch = false;
    /**
     * The fields below are a snapshot of LyricData copied by getCurrentData on each normal rend;
     * mCurrentSentenceIndex counts original sentences, but doSeek and scrollToSeek overwrite it
     * with a display-line index.
     */
    private long mCurrentTime = 0;
    private int mTotalSentencesNum;
    private int mCurrentSentenceIndex;
    private Sentence mCurrentSentence;
    private float mSentencePercent;
    private String mCurrentSentenceContent = "";
    private int mCurrentWordIndex;
    private float mCurrentWordPercent;
    private Word mCurrentWord;
    /**
     * 处理好断句的歌词
     */
    private List<LyricHelper.LyricSentence> mAllRealSentences;
    /**
     * Index into mAllRealSentences, and equally into the children of mLinearLayout, of the display
     * line being sung.
     */
    private int mRealCurrentSentenceIndex;
    /**
     * Line the view scrolls to next; becomes the line after the current one once the current
     * line's last word is over, and is read again when the scroll animation ends.
     */
    private int tmpScrollIndex;
    private int mRealTotalSentencesNum;
    /* 记录从哪个句子开始滚屏 */
    private int mScrollIndex;
    /* 记录滚到哪个句子了 */
    private int mLastScrollIndex = -1;
    /**
     * True from ACTION_DOWN until a seek scroll animation ends; while set, rend ignores new data
     * and initLyricData only refreshes the time.
     */
    private boolean mIsDraging;
    /* 当前行已唱部分的宽度 */
    private float mScrollX;
    /* 本次现实需要的滚动的距离 */
    private float mRealScrollX;
    /**
     * Scale of the highlighted line; mBigPaint uses the same factor so lines split with it still
     * fit after enlarging.
     */
    private float scaleSize = 1.2f;
    /**
     * Start time the countdown icons refer to; set from the first sentence in rend and moved by
     * onDraw after seeks and long gaps; getRealCurrentData does no line updates while the current
     * time is earlier.
     */
    long onstartDrawWord;
    float mTextSize;
    /**
     * Both stay -1 until onDraw finds more than 3000 ms between a line's end and the next line's
     * start; they then hold that end and that next start.
     */
    private long mLastSliceTime = -1;
    private long mLastEndTime = -1;
    private long mTotalTime;
    // 总时长内的最后一行
    private int mTotalEndLine = -1;
    /**
     * Set by setOnstartDrawWordTime; when true, drawCircle shows a fixed number of icons instead
     * of a time-based count.
     */
    private boolean startDrawCircle;
    private int drawCircleNum;
    private boolean pause = false;
    private long mLyricStart;
    /**
     * Held as a reference and compared with equals by isNewLyric to decide whether the text views
     * must be rebuilt.
     */
    private List<Sentence> mLastAllSentences;
    private long lastTotalTime;
    /**
     * Both -1 means the whole song is shown; otherwise only display lines from startLine to
     * endLine are visible and doSeek clamps to this range.
     */
    public int startLine = -1;
    public int endLine = -1;
    int mLastRealSentenceIndex = -1;
    /**
     * Both 20 dp; baseline is the first line's top margin and the gap kept above the selected line
     * when scrolling, since scrolls target its top minus baseline.
     */
    int baseline = (int) DensityUtils2.dpToPx(20f);
    int lineSpace = (int) DensityUtils2.dpToPx(20f);
    LyricTextView curView;
    private Bitmap meBitmap, otherBitmap;
    LyricTextView mScrollSelectView;
    LinearLayout mLinearLayout;
    int mCurrentSentenceY;
    /**
     * Height of the first text view, read once after layout; while it is 0 onTouchEvent falls back
     * to plain scrolling.
     */
    int mTextViewHeight;
    public String error;
    private View mSeekToolBarLayout = null;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view; it handles only the delayed message posted when a drag ends.
     */
    private Handler mHander = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCROLL_CURRENT:
                    Log.d(TAG, "scollY: " + getScrollY());
                    if (mSeekToolBarLayout != null) {
                        mSeekToolBarLayout.setVisibility(View.GONE);
                    }
                    scrollToSeek();
                    break;
                default:
                    break;
            }
        }

    };
    private LyricData mLyricData;
    private int mViewWidth = 0, mViewHeight = 0;
    public LyricLineChangeListener mLyricLineChangeListener;
    private ArrayList<Sentence> mAllSentences = null;
    private SeekToCallback mSeekToCallback = null;
    private float lastRawY = 0.0f;
    /**
     * Separates a tap from a drag: becomes true on the first move more than 5 px from the
     * ACTION_DOWN position.
     */
    private boolean hasMove = false;
    /**
     * Set by scrollToSeek; while true, initLyricData skips line updates until the player time
     * reaches the seek target.
     */
    boolean hasSeek;
    long mSeekToTime;
    /**
     * Cancelled when a new seek starts and when a drag begins, so two scroll animations never
     * fight over scrollY.
     */
    ObjectAnimator mLastScrollAnimator;
    private int mLastScrollY;
    private LyricTextView mLastCurrentView;
    /**
     * myPaint measures sung widths at the base size; mBigPaint, 1.2 times larger, is used only for
     * splitting sentences into lines.
     */
    private Paint myPaint = new Paint();
    private Paint mBigPaint;

    /**
     * Both paints take the font size from Config, converted from sp to px; initPaint also stores
     * that size in mTextSize, which the text views use.
     */
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(myPaint, com.melnodex.oldboy.R.color.lyric_color);
        mBigPaint = new Paint();
        initPaint(mBigPaint, com.melnodex.oldboy.R.color.lyric_color);
        mBigPaint.setTextSize(mBigPaint.getTextSize() * scaleSize);
    }

    /**
     * 根据当前滚动位置 定位歌词
     *
     * @param event
     */
    private void doSeek(MotionEvent event) {
        // Seeking needs at least two display lines; with fewer the drag only scrolls.
        if (mLinearLayout == null || mLinearLayout.getChildCount() < 2) {
            return;
        } else {
            // Each line occupies its height plus lineSpace, so the index is the scroll offset over
            // that pitch; e.g. height 60, lineSpace 60, scrollY 300 gives (300 + 60) / 120 = 3.
            mLastScrollY = getScrollY();
            mCurrentSentenceIndex = (mLastScrollY + mTextViewHeight)
                    / (mTextViewHeight + lineSpace);
            // Clamps into the visible segment; a startLine of 0 or -1 both give a lower bound of
            // 0, and an endLine of 0 or -1 falls back to the last display line.
            mCurrentSentenceIndex = Math.max(startLine > 0 ? startLine : 0,
                    mCurrentSentenceIndex);
            mCurrentSentenceIndex = Math.min(mCurrentSentenceIndex, endLine > 0 ? endLine : mAllRealSentences.size() - 1);
            Log.d(TAG, "mCurrentSentenceIndex: " + mCurrentSentenceIndex + "; scrollY: " + mLastScrollY + "; textViewHeight: " + (mTextViewHeight + lineSpace) + "; dip40: " + (DensityUtils2.dpToPx(30f) + lineSpace));
            // 如果有设置最后一行，有取最小值
            if (mTotalEndLine > 0) {
                mCurrentSentenceIndex = Math.min(mCurrentSentenceIndex, mTotalEndLine);
                Log.d(TAG, "totalEndLine: " + mTotalEndLine + "; currentSentenceIndex: " + mCurrentSentenceIndex);
            }
            // Child index and display-line index match because getRealCurrentData adds one view
            // per display line in order.
            LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(mCurrentSentenceIndex);
            updateSeekTime(mAllRealSentences.get(mCurrentSentenceIndex).getTimeStart());
            // Enlarges the chosen view and returns the previously chosen one to normal size, so
            // only one line is highlighted during a drag.
            updateLyricViewForSeek(view, true);
            if (mLastCurrentView != view) {
                updateLyricViewForSeek(mLastCurrentView, false);
            }

            mLastCurrentView = view;
            // Neighbours are reset too, in case the scroll skipped past them while they were still
            // enlarged.
            if (mCurrentSentenceIndex > 1) {
                LyricTextView preView = (LyricTextView) mLinearLayout
                        .getChildAt(mCurrentSentenceIndex - 1);
                updateLyricViewForSeek(preView, false);
            }

            if (mCurrentSentenceIndex < mAllRealSentences.size() - 1) {
                LyricTextView nextView = (LyricTextView) mLinearLayout
                        .getChildAt(mCurrentSentenceIndex + 1);
                updateLyricViewForSeek(nextView, false);
            }

            // Refades six lines from the chosen one down: alpha 1.0, 0.8, 0.6, 0.4, 0.2, 0.2;
            // setTextAppearance above reset their colors.
            textFadeOut(mCurrentSentenceIndex, 6);

        }
    }

    /**
     * Icons sit in a row 1.5 heights above the selected view, spaced 1.5 widths apart, with the
     * row's start placed as if five icons were centred in the view width.
     */
    private void drawCircle(Canvas canvas, long timeStart, long currentTime) {
        if (startDrawCircle) {
            int num = drawCircleNum;
            if(mScrollSelectView==null){
                return ;
            }
            for (int i = 0; i < num; i++) {
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                float left = (int) (i * b.getWidth() * 1.5) + (getWidth() - (int) (b.getWidth() * 5 * 1.5)) / 2;
                float top = mScrollSelectView.getTop() - (int) (b.getHeight() * 1.5);
                canvas.drawBitmap(b, left, top, null);
            }
        } else if (timeStart - currentTime <= 5000 && timeStart - currentTime >= 0) {
            if(mScrollSelectView==null){
                return ;
            }
            int num = (int) ((timeStart - currentTime) / 1000) + 1;
            for (int i = 0; i < num; i++) {
                Bitmap b = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                float left = (int) (i * b.getWidth() * 1.5) + (getWidth() - (int) (b.getWidth() * 5 * 1.5)) / 2;
                float top = mScrollSelectView.getTop() - (int) (b.getHeight() * 1.5);
                canvas.drawBitmap(b, left, top, null);
            }

        }


    }

    /**
     * Copies the player state used by getRealCurrentData; the cast assumes getAllSentences returns
     * an ArrayList.
     */
    private void getCurrentData() {
        if (mLyricData == null || mLyricData.getAllSentences() == null) {
            return;
        }
        mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
        mCurrentTime = mLyricData.getCurrentTime();
        mTotalSentencesNum = mLyricData.getSentenceCount();
        mCurrentSentenceIndex = mLyricData.getCurrentSentenceIndex();
        mSentencePercent = mLyricData.getSentencePercent();
        mCurrentSentence = mLyricData.getCurrentSentence();
        mCurrentWord = mLyricData.getCurrentWord();
        mCurrentWordPercent = mLyricData.getWordPercent();
        // When there is no current sentence the previous content is kept, so width checks use the
        // last known line.
        if (mCurrentSentence != null) {
            mCurrentSentenceContent = mCurrentSentence.getContent();
        }
        mCurrentWordIndex = mLyricData.getCurrentWordIndex();
        Log.d("percent===", "getSentencePercent==" + mSentencePercent);
        Log.d("percent===", "getWordPercent==" + mCurrentWordPercent);
        Log.d(TAG, "getCurrentData: time: " + mCurrentTime + "; mCurrentSentenceIndex: " + mCurrentSentenceIndex);
    }

    // 计算当前行应该滚动的长度
    private float getLyricScrollX() {
        if (mCurrentSentence == null || "".equals(mCurrentSentence)) {
            return 0;
        }
        if (mCurrentWord == null || "".equals(mCurrentWord.getContent())) {
            return 0;
        }
        // Sung width is the width of all words before the current one plus the current word's
        // width times its progress; e.g. 120 px before, a 40 px word at 0.5 gives 140 px.
        float lyricScrollX = 0;
        String preStr = getWordPreString(mCurrentSentence, mCurrentWordIndex);
        lyricScrollX = myPaint.measureText(preStr)
                + myPaint.measureText(mCurrentWord.getContent())
                * mCurrentWordPercent;
        Logger.log("scrollx===", lyricScrollX + ":" + mCurrentWordIndex);
        return lyricScrollX;

    }

    /**
     * Has two phases: with a new sentence list it only builds the text views and returns; with an
     * unchanged list it advances the current line, scroll, scale and sung width from the latest
     * snapshot.
     */
    @SuppressLint("NewApi")
    private void getRealCurrentData() {
        if (isNewLyric(mAllSentences)) {
            // 计算滚动
            List<LyricHelper.LyricSentence> tmp = getRealSentenceList(mAllSentences);
            Log.d(TAG, "ccc");
            // isNewLyric has already stored the new list, so an empty split is not retried until
            // the list changes again and the old views stay.
            if (tmp == null || tmp.size() == 0) {
                return;
            }
            mAllRealSentences = tmp;
            mRealTotalSentencesNum = mAllRealSentences.size();
            // Every rebuild discards all children and creates a fresh vertical container filling
            // the scroll view.
            removeAllViews();
            mLinearLayout = new LinearLayout(getContext());
            mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            this.addView(mLinearLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            Log.d(TAG, "init all lyric textview");
            for (int i = 0; i < mAllRealSentences.size(); i++) {
                LyricTextView text = new LyricTextView(this.getContext());
                text.setGravity(Gravity.CENTER);
                Sentence sentence = mAllRealSentences.get(i);
                Log.d(TAG, "sentence" + i + ":" + sentence.getContent() + "; starttime: " + sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd());
                text.setText(sentence.getContent());
                text.setTextSize(DensityUtils2.pxToSp(mTextSize));
                text.setTextColor(getResources().getColor(R.color.white));
                text.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                text.setShadowLayer(1.2f, 0f, 1.0f, Color.BLACK);
                text.mPosition = sentence.getPosition();
                Log.d(TAG, "mPosition:" + i + "-----" + (text.mPosition == com.melnodex.oldboy.sing.lyric.Sentence.Position.LEFT ? "LEFT" : "RIGHT"));
                float alpha = 1.0f - i * 0.2f;
                alpha = alpha < 0.2f ? 0.2f : alpha;
                int color = text.getCurrentTextColor();
                text.setTextColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
                // INVISIBLE keeps each line's space, so scroll offsets still map to display-line
                // indexes in doSeek.
                if (startLine != -1 && endLine != -1 && (i < startLine || i > endLine)) {
                    text.setVisibility(View.INVISIBLE);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.topMargin = i == 0 ? baseline : lineSpace;
                // The last line gets a bottom margin of roughly one view height so it can scroll
                // up to the top; on the very first build mTextViewHeight is still 0, so the margin
                // is height minus lineSpace.
                lp.bottomMargin = i == mAllRealSentences.size() - 1 ? this.getHeight() - mTextViewHeight - lineSpace : 0;
                mLinearLayout.addView(text, lp);
            }
            return;
        } else {
            // 已经生成，只要执行滚动等操作.
            mScrollX = getLyricScrollX();
            if (mAllRealSentences == null || mAllRealSentences.size() == 0) {
                return;
            }
            // Before onstartDrawWord the first view is selected for the countdown and nothing else
            // changes.
            if (onstartDrawWord > mCurrentTime) {
                mScrollSelectView = (LyricTextView) mLinearLayout.getChildAt(0);
                postInvalidate();
                return;
            }
            mRealCurrentSentenceIndex = getRealCurrentSentenceIndex();
            curView = ((LyricTextView) mLinearLayout
                    .getChildAt(mRealCurrentSentenceIndex));
            // 获取高度
            if (mTextViewHeight == 0 && mLinearLayout != null && mLinearLayout.getChildAt(0) != null) {
                mTextViewHeight = mLinearLayout.getChildAt(0).getHeight();
            }

            LyricHelper.LyricSentence curRealSentence = getAllRealSentences().get(
                    mRealCurrentSentenceIndex);

            // On the first line the scroll target starts over at the top.
            if (mRealCurrentSentenceIndex == 0) {
                mScrollIndex = 0;
                mScrollSelectView = (LyricTextView) mLinearLayout
                        .getChildAt(0);
            }
            tmpScrollIndex = mRealCurrentSentenceIndex;

            // A negative last-word timespan pushes the advance later: start 10000, span 3000, last
            // word -200 gives 13200; once past it the scroll moves to the next line early, except
            // on the last line, which stays.
            if (curRealSentence != null) {
                // 最后一个字的间隙
                long lastWordGap = curRealSentence.getLastWord() == null
                        || curRealSentence.getLastWord().getTimespan() >= 0 ? 0
                        : curRealSentence.getLastWord().getTimespan();
                // 歌词结束时间
                long endTime = curRealSentence.getTimeStart()
                        + curRealSentence.getTimespan();
                if (mLyricData.getCurrentTime() > endTime - lastWordGap
                        && mScrollIndex < getAllRealSentences().size()) {
                    mScrollIndex = mRealCurrentSentenceIndex + 1;
                    tmpScrollIndex = mRealCurrentSentenceIndex + 1;
                    if (mScrollIndex == getAllRealSentences().size()) {
                        mScrollIndex = mRealCurrentSentenceIndex;
                        tmpScrollIndex = mRealCurrentSentenceIndex;
                    }
                }
            }
            Logger.log(TAG, "mScrollIndex: " + mScrollIndex + "; mLastScrollIndex: " + mLastScrollIndex + "; mRealCurrentSentenceIndex: " + mRealCurrentSentenceIndex);
            // 换行时才进行滚动

            if (mLastScrollIndex != tmpScrollIndex) {
                if (mLinearLayout == null) {
                    return;
                }
                // The line being left shrinks back to scale 1 over 400 ms and loses its sung
                // width.
                if (mLastScrollIndex >= 0) {
                    LyricTextView textView = (LyricTextView) mLinearLayout.getChildAt(mLastScrollIndex);
                    if (textView != null) {
                        textView.setTextColor(getResources().getColor(
                                R.color.white));
                        textView.setTextSize(DensityUtils2.pxToSp(mTextSize));
                        ObjectAnimator
                                .ofFloat(textView, "scaleX",
                                        textView.getScaleX(), 1)
                                .setDuration(400).start();
                        ObjectAnimator
                                .ofFloat(textView, "scaleY",
                                        textView.getScaleY(), 1)
                                .setDuration(400).start();

                        // reset
                        textView.mRealScrollX = 0;
                        textView.invalidate();
                    }
                }
                // The new line grows to scaleSize while the view scrolls so its top sits baseline
                // below the view's top; the fade is redone from that line once scrolling ends.
                mScrollSelectView = (LyricTextView) mLinearLayout
                        .getChildAt(tmpScrollIndex);
                if (mScrollSelectView != null) {

                    mScrollSelectView.setTextColor(getResources().getColor(R.color.white));
                    mScrollSelectView
                            .setTextSize(DensityUtils2.pxToSp(mTextSize));
                    ObjectAnimator.ofFloat(mScrollSelectView, "scaleX",
                            mScrollSelectView.getScaleX(), scaleSize)
                            .setDuration(400).start();
                    ObjectAnimator.ofFloat(mScrollSelectView, "scaleY",
                            mScrollSelectView.getScaleY(), scaleSize)
                            .setDuration(400).start();
                    int toY = mScrollSelectView.getTop();
                    mScrollSelectView.invalidate();
                    ObjectAnimator scroll = ObjectAnimator.ofInt(this,
                            "scrollY", toY - baseline);
                    scroll.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textFadeOut(tmpScrollIndex, -1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });
                    scroll.setDuration(500).start();
                    mLastScrollIndex = tmpScrollIndex;
                }
            }
            // Only the current view keeps a sung width; with the getLrcx flag it is the word-level
            // width, otherwise getRealLineScrollX.
            if (curView != null) {
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                    LyricTextView view = (LyricTextView) mLinearLayout
                            .getChildAt(i);
                    if (view == curView) {
                        if (mLyricData.getLrcx()) {
                            curView.mRealScrollX = mScrollX;
                        } else {
                            curView.mRealScrollX = getRealLineScrollX();
                        }
                    } else {
                        view.mRealScrollX = 0;
                    }
                    view.invalidate();
                }
            }
            // The listener fires once per display-line change but receives the original sentence
            // index.
            if (mLastRealSentenceIndex != mRealCurrentSentenceIndex) {
                mLastRealSentenceIndex = mRealCurrentSentenceIndex;
                if (mLyricLineChangeListener != null) {
                    mLyricLineChangeListener
                            .onLyricLineChange(mCurrentSentenceIndex);
                }
            }
        }

    }

    // 计算当前播放到的实际行
    private int getRealCurrentSentenceIndex() {
        if (mAllRealSentences == null || mAllRealSentences.size() == 0)
            return mCurrentSentenceIndex;
        // Finds the sentence's first display line and how many lines it was split into; a sentence
        // on one line maps straight to that line.
        int realStartIndex = getRealStartIndex();
        int num = getSentennceLineNum(mAllRealSentences, mCurrentSentenceIndex);
        if (num == 1) {
            return realStartIndex;
        }
        float width = 0;
        int index = num;
        // Past the whole sentence width the result is the line after the sentence's last line.
        if (mScrollX > myPaint.measureText(mCurrentSentenceContent)) {
            return realStartIndex + num;
        }
        for (int i = 0; i < num; i++) {
            if (realStartIndex + i > mRealTotalSentencesNum - 1) {
                return mRealTotalSentencesNum - 1;
            }
            width += myPaint.measureText(mAllRealSentences.get(realStartIndex
                    + i).getContent());
            if (width >= mScrollX) {
                index = i;
                break;
            }

        }
        return realStartIndex + index;
    }

    private float getRealLineScrollX() {
        // Returns the full width of the sentence's first display line, or mScrollX when that line
        // is the last display line.
        float realScrollX = mScrollX;
        int realSentenceIndex = getRealStartIndex();
        if (realSentenceIndex < mRealTotalSentencesNum - 1) {
            realScrollX = myPaint.measureText(mAllRealSentences
                    .get(realSentenceIndex).getContent());
        }
        Log.d(TAG, "realScrollX=====" + realScrollX + "realSentenceIndex====="
                + realSentenceIndex);
        return realScrollX;
    }

    private float getRealScrollX() {
        // Subtracts widths of the sentence's display lines before the current one, leaving the
        // width sung within the current line: mScrollX 250 after a 200 px line gives 50.
        float realScrollX = mScrollX;
        int realSentenceIndex = getRealStartIndex();
        int gap = mRealCurrentSentenceIndex - realSentenceIndex;
        for (int i = 0; i < gap; i++) {
            if (realSentenceIndex + i < mRealTotalSentencesNum - 1) {
                realScrollX -= myPaint.measureText(mAllRealSentences.get(
                        realSentenceIndex + i).getContent());
            }
        }
        Log.d(TAG, "gap======" + gap + ",realx======" + realScrollX
                + ",mScrollX======" + mScrollX + "realSentenceIndex====="
                + realSentenceIndex);
        return realScrollX;
    }

    /**
     * 获取歌词实际句子
     */
    private List<LyricHelper.LyricSentence> getRealSentenceList(
            Collection<Sentence> tmp) {
        // 处理断句问题,将句子拆分成控件宽度能容纳的字数链表
        LyricHelper helper = new LyricHelper();
        // Available width is the view width minus both shared margins (30 px each by default),
        // measured with the enlarged paint so the highlighted line still fits.
        return helper.getRealSentence(tmp, mViewWidth
                        - (MyLyricPreference.left_margin + MyLyricPreference.right_margin),
                mBigPaint);
    }

    /**
     * mCurrentSentenceIndex --->> real currentsentence index实际句子播放index
     */
    private int getRealStartIndex() {
        // Returns the getRealIndex of the first split line whose getIndex equals
        // mCurrentSentenceIndex, or 0 when none matches.
        for (LyricHelper.LyricSentence s : mAllRealSentences) {
            if (s.getIndex() == mCurrentSentenceIndex) {
                return s.getRealIndex();
            }
        }
        return 0;
    }

    private int getSentennceLineNum(List<LyricHelper.LyricSentence> allRealSentences, int index) {
        // Counts split lines carrying the given index and stops at the first larger index, so the
        // list must be ordered by getIndex.
        int i = 0;
        for (int j = 0; j < allRealSentences.size(); j++) {
            if (allRealSentences.get(j).getIndex() == index) {
                i++;
            }
            if (allRealSentences.get(j).getIndex() > index) {
                break;
            }
        }
        return i;
    }

    @Override
    public List<LyricHelper.LyricSentence> getAllRealSentences() {
        return mAllRealSentences;
    }

    /**
     * 初始化歌词
     */
    private void initLyricData() {
        // While a seek or drag is pending only the time is refreshed; hasSeek clears once the time
        // is within 50 ms of mSeekToTime, so arriving slightly short still counts.
        if (hasSeek || mIsDraging) {
            if (mLyricData == null || mLyricData.getAllSentences() == null) {
                return;
            }
            mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
            mCurrentTime = mLyricData.getCurrentTime();
            if (hasSeek && mCurrentTime >= mSeekToTime - 50) {
                hasSeek = false;
            }
        } else {
            getCurrentData();
            getRealCurrentData();
        }

    }

    /**
     * The font size in Config is in sp; it is converted to px for the paint and stored in
     * mTextSize for the text views.
     */
    private void initPaint(Paint paint, int resId) {
        float textSize = Config.record_manual_lyrics_font_size;
        textSize = ScreenUtils.spToPx(getContext(), textSize);
        paint.setColor(getContext().getResources().getColor(resId));
        mTextSize = textSize;
        paint.setTextSize(textSize);

    }

    private boolean isNewLyric(List<Sentence> tmp) {
        // Compares with equals against the last stored list and stores the new one when different;
        // if the same list object is changed in place it is compared with itself and reads as
        // unchanged.
        if (mLastAllSentences == null
                || (mLastAllSentences != null && !tmp
                .equals(mLastAllSentences))) {
            mLastAllSentences = tmp;
            return true;
        } else
            return false;
    }

    /**
     * 滚动至当前
     */
    private void scrollToCurrent() {
        // Scrolls back to the auto-scroll line and clears mIsDraging when the animation ends,
        // letting rend resume.
        if (mLinearLayout != null) {
            mScrollSelectView = (LyricTextView) mLinearLayout.getChildAt(mScrollIndex);
            int toY = mScrollSelectView.getTop();
            mScrollSelectView.invalidate();
            Log.d(TAG, "scrollToCurrent: " + mScrollIndex);
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", toY - baseline).setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsDraging = false;

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.start();
        }
        invalidate();

    }

    /**
     * 拖动到时间位置
     */
    private void scrollToSeek() {
        // mCurrentSentenceIndex holds the display line chosen by doSeek; the fade is reset from
        // that line before seeking.
        if (mLinearLayout != null) {
            // reset fadeout
            mRealCurrentSentenceIndex = mCurrentSentenceIndex;
            textFadeOut(mRealCurrentSentenceIndex, -1);
            mScrollSelectView = (LyricTextView) mLinearLayout.getChildAt(mCurrentSentenceIndex);

            int toY = mScrollSelectView.getTop();
            mScrollSelectView.invalidate();

            LyricHelper.LyricSentence curRealSentence = mAllRealSentences.get(mCurrentSentenceIndex);
            if (mSeekToCallback != null) {
                long timeStart = curRealSentence.getTimeStart();
                // Seeking to the first line starts 1000 ms early when it begins after 2000 ms,
                // e.g. 5000 becomes 4000; mSeekToTime keeps the unadjusted start, so updates
                // resume when playback reaches it.
                if (mCurrentSentenceIndex == 0 && timeStart > 2000) {
                    timeStart = timeStart - 1000;
                }
                mSeekToCallback.seekTo(timeStart);
            }
            hasSeek = true;
            mSeekToTime = curRealSentence.getTimeStart();
            ObjectAnimator
                    .ofFloat(mScrollSelectView, "scaleX",
                            mScrollSelectView.getScaleX(), scaleSize)
                    .setDuration(300).start();
            ObjectAnimator
                    .ofFloat(mScrollSelectView, "scaleY",
                            mScrollSelectView.getScaleY(), scaleSize)
                    .setDuration(300).start();
            // Cancels any earlier seek scroll so only the latest target is animated.
            if (mLastScrollAnimator != null) {
                mLastScrollAnimator.cancel();
                mLastScrollAnimator = null;
            }
            mLastScrollAnimator = ObjectAnimator.ofInt(this, "scrollY", toY - baseline).setDuration(300);
            mLastScrollAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    mIsDraging = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    Log.d(TAG, "scroll animation cancel");
                }
            });
            mLastScrollAnimator.start();
        }
        invalidate();

        Log.d(TAG, "scrollToSeek: mCurrentSentenceIndex: " + mCurrentSentenceIndex);
    }

    private void updateLyricViewForSeek(LyricTextView view, boolean bigFont) {
        if (view == null) {
            return;
        }
        int resId;
        // Styles differ by line position; setTextAppearance also resets the text color, so callers
        // refade afterwards.
        if (view.mPosition == com.melnodex.oldboy.sing.lyric.Sentence.Position.LEFT) {
            resId = bigFont ? R.style.lyric_left_highlight_text : R.style.lyric_left_text;
        } else {
            resId = bigFont ? R.style.lyric_highlight_text : R.style.lyric_text;
        }
        view.setTextAppearance(getContext(), resId);
        // Distance of the view's top below scrollY plus lineSpace, in line pitches; a highlighted
        // view scales from 1.2 at 0 down to 1 at one pitch, e.g. 0.5 gives 1.1.
        float per = view.getTop() - lineSpace - getScrollY();
        per = (float) (per / (mTextViewHeight + lineSpace * 1.));
        if (bigFont && Math.abs(per) < 1) {
            view.setScaleX((float) (scaleSize - (scaleSize - 1) * Math.abs(per)));
            view.setScaleY((float) (scaleSize - (scaleSize - 1) * Math.abs(per)));
        } else {
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    private void updateSeekTime(long timeStart) {
        if (mSeekToolBarLayout == null) {
            return;
        }
    }

    /**
     * The bitmaps are only stored here.
     */
    @Override
    public void attachChrusDrawableMe(Bitmap pic) {
        meBitmap = pic;
    }

    @Override
    public void attachChrusDrawableOther(Bitmap pic) {
        otherBitmap = pic;
    }

    /**
     * Changes only the measuring paint, so sung widths are measured at the new size while the text
     * views keep theirs.
     */
    public void changeLyricTextSize(float textSize) {
        myPaint.setTextSize(textSize);
    }

    // 当前字之前的字符串
    public String getWordPreString(Sentence sentence, int length) {
        String s = "";
        int i = 0;
        for (Word wo : sentence.getWords()) {
            if (i >= length) {
                break;
            }
            s += wo.getContent();
            i++;
        }
        return s;
    }

    public boolean isCanTouch() {
        return mIsCanTouch;
    }

    public boolean isDraging() {
        return mIsDraging;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until rend has built the display lines.
        if (mIsInitRend == false || mLyricData == null
                || mAllRealSentences == null) {
            return;
        }
        LyricHelper.LyricSentence currSentence = mAllRealSentences
                .get(mRealCurrentSentenceIndex);
        LyricHelper.LyricSentence nextSentence = null;
        // On the first line, gap tracking restarts and the countdown targets the song's first
        // start time.
        if (mRealCurrentSentenceIndex == 0) {
            mLastSliceTime = -1;
            mLastEndTime = -1;
            onstartDrawWord = mLyricStart;
        }
        // After a seek the countdown targets the sought line's start.
        if (hasSeek) {
            onstartDrawWord = currSentence.getTimeStart();
        } else {
            if (mRealCurrentSentenceIndex < mAllRealSentences.size() - 1) {
                nextSentence = mAllRealSentences
                        .get(mRealCurrentSentenceIndex + 1);
            }
            if (currSentence != null && nextSentence != null) {
                long currSentenceEndtTime = currSentence.getTimeStart()
                        + currSentence.getTimespan();
                long diffTime = nextSentence.getTimeStart()
                        - currSentenceEndtTime;
                // A gap over 3000 ms is remembered; once playback passes the line's end the
                // countdown targets the next start: end 20000, next 25000 shows icons from 20001
                // when within 5000 ms.
                if (mLastEndTime < 0 && diffTime > 3000) {
                    mLastEndTime = currSentenceEndtTime;
                    mLastSliceTime = nextSentence.getTimeStart();
                }
                if (mLyricData.getCurrentTime() > mLastEndTime
                        && mLastSliceTime > 0) {

                    onstartDrawWord = mLastSliceTime;
                    startDrawCircle = false;
                    if (diffTime > 3000) {
                        mLastEndTime = currSentenceEndtTime;
                        mLastSliceTime = nextSentence.getTimeStart();
                    }

                }
            }
        }
        drawCircle(canvas, onstartDrawWord, mLyricData.getCurrentTime());

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is needed by rend, which does nothing while it is narrower than both margins,
        // and by sentence splitting.
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first rend, touches behave as in a plain scroll view; after it, a view
        // without touch permission swallows them.
        if (mIsInitRend == false) {
            return super.onTouchEvent(event);
        }
        if (isCanTouch() == false) {
            return true;
        }
        // With fewer than two lines or an unknown line height, seeking cannot map scroll to lines,
        // so plain scrolling is used.
        if (mAllRealSentences == null || mAllRealSentences.size() < 2
                || mTextViewHeight == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting mIsDraging freezes rend updates so playback cannot scroll the view away
                // from the finger.
                mIsDraging = true;
                mLastScrollY = getScrollY();
                hasMove = false;
                Log.d(TAG, "ACTION_DOWN: " + mLastScrollY + "; rawY: " + event.getRawY());
                Log.d(TAG, "ACTION_DOWN: " + mLastScrollY + "; issmoll: " + isSmoothScrollingEnabled());
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The first real move cancels a running seek scroll, shows the seek toolbar,
                // clears the current line's highlight and cancels a pending delayed seek.
                if (!hasMove && Math.abs(event.getRawY() - lastRawY) > 5) {
                    Log.d(TAG, "begin show");
                    if (mLastScrollAnimator != null && mLastScrollAnimator.isRunning()) {
                        mLastScrollAnimator.cancel();
                    }
                    if (mSeekToolBarLayout != null) {
                        mSeekToolBarLayout.setVisibility(View.VISIBLE);
                    }

                    if (curView != null) {
                        if (curView.mPosition == com.melnodex.oldboy.sing.lyric.Sentence.Position.LEFT) {
                            curView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        } else {
                            curView.setTextAppearance(getContext(), R.style.lyric_text);
                        }
                        curView.mRealScrollX = 0;
                        curView.invalidate();
                    }
                    hasMove = true;
                    if (mHander != null) {
                        mHander.removeMessages(SCROLL_CURRENT); // 当手指移动时，停掉自动定为的
                    }
                }
                // Each move reselects the line under the scroll position; the scrolling itself
                // comes from the superclass call after the switch.
                doSeek(event);
                Log.d(TAG, "ACTION_MOVE: " + mLastScrollY + "; rawY: " + event.getRawY());
                break;
            case MotionEvent.ACTION_UP: // 当滚动结束时，重置定时器，直接调用 scroll to当前就为scroll to seek
            case MotionEvent.ACTION_CANCEL:
                // After a drag, the final line is chosen now and the seek runs 300 ms later; a tap
                // only ends the drag and refades the lines.
                if (hasMove) {
                    doSeek(event);
                    if (mHander != null) {
                        mHander.sendEmptyMessageDelayed(SCROLL_CURRENT, 300);
                    } else {
                        scrollToSeek();
                        mIsDraging = false;
                    }
                } else {
                    mIsDraging = false;
                    textFadeOut(mCurrentSentenceIndex, -1);
                }
                Log.d(TAG, "ACTION_UP: " + mLastScrollY + "; scrollY: " + getScrollY());
                // Returns true here, so ACTION_UP and ACTION_CANCEL never reach the superclass.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public boolean pause() {
        // While paused, rend ignores new data and the view keeps its last state.
        pause = true;
        return true;
    }

    public boolean play() {
        pause = false;
        return false;
    }

    @Override
    public void rend(LyricData data) {
        // Returns before anything else while the width cannot hold both margins, including before
        // the first layout when the width is 0.
        if((mViewWidth-(MyLyricPreference.left_margin + MyLyricPreference.right_margin))<0){
            return;
        }
        if (data == null) {
            mLyricData = null;
            postInvalidate();
            return;
        }
        if (mIsDraging || mIsDrawing||pause) {
            return;
        }
        mLyricData = data;
        // The first sentence's start time seeds both the countdown target and the song start; this
        // needs at least one sentence.
        if (onstartDrawWord == 0 || mLyricStart == 0) {
            mLyricStart = onstartDrawWord = ((Sentence) data.getAllSentences().iterator()
                    .next()).getTimeStart();
            Logger.log("onstartDrawWord",onstartDrawWord+"======");
        }
        initLyricData();
        mIsInitRend = true;
        invalidate();
    }

    /**
     * 分段歌词处理
     *
     * @param startLine
     * @param endLine
     */
    public void resetLyci(int startLine, int endLine) {
        // Views are updated only when there are more children than endLine; with both bounds -1
        // every line is shown again.
        this.startLine = startLine;
        this.endLine = endLine;
        if (mLinearLayout != null && mLinearLayout.getChildCount() > endLine) {
                for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
                    LyricTextView view = (LyricTextView) mLinearLayout
                            .getChildAt(i);
                    if (startLine != -1 && endLine != -1) {
                        if (i >= startLine && i <= endLine) {
                            mScrollX = 0;
                            mRealScrollX = 0;
                            view.mRealScrollX = 0;
                            view.setVisibility(View.VISIBLE);
                            view.invalidate();
                        } else {
                            mLinearLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                        }
                    } else {
                        view.mRealScrollX = 0;
                        view.setVisibility(View.VISIBLE);
                    }

                }
        }
        // Clearing gap tracking, the seek target and the last scroll index makes the next rend
        // rescroll and re-highlight.
        mLastSliceTime = -1;
        mLastEndTime = -1;
        mSeekToTime = 0;
        this.mLastScrollIndex = -1;
    }

    public void setCanTouch(boolean canTouch) {
        mIsCanTouch = canTouch;
    }

    public void setEmptyLyric() {
        error = EMPTY_ERROR;
        postInvalidate();
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setLyricData(LyricData data) {
        mLyricData = data;
    }

    public void setMargins(int left, int right) {
        MyLyricPreference.left_margin = left;
        MyLyricPreference.right_margin = right;
    }

    @Override
    public void setOnLyricLineChangeListener(LyricLineChangeListener listener) {
        mLyricLineChangeListener = listener;
    }

    public void setOnstartDrawWordTime(int starttime) {
        // Values from 1 to 5 show that many icons; anything else turns the fixed count off, e.g. 3
        // shows three icons.
        if (starttime > 5 || starttime <= 0) {
            startDrawCircle = false;
        } else {
            startDrawCircle = true;
            drawCircleNum = starttime;
        }
    }

    public void setSeekToCallback(SeekToCallback mSeekToCallback) {
        this.mSeekToCallback = mSeekToCallback;
    }

    public void setSeekToolBar(View mSeekToolBarLayout) {

        this.mSeekToolBarLayout = mSeekToolBarLayout;
    }

    public void setTotalTime(long totalTime) {
        if (totalTime > 0 && this.mTotalTime != totalTime) {
            // Finds the last display line starting no later than totalTime: starts 0, 4000, 9000
            // with total 8000 give 1; with no lines yet -1 is stored and mTotalTime is not
            // updated.
            int endl = -1;
            if (mAllRealSentences != null) {
                for (Sentence sentence : mAllRealSentences) {
                    Log.d(TAG, "sentence.getTimeStart: " + sentence.getTimeStart());
                    if (sentence != null && sentence.getTimeStart() > totalTime) {
                        break;
                    }
                    endl++;
                }
            }
            Log.d(TAG, "totalTime: " + totalTime + "; endl: " + endl);
            mTotalEndLine = endl;
            if (endl > 0) {
                mTotalTime = totalTime;
            }
        }
    }

    /**
     * 变色
     */
    public void textFadeOut(int start, int length) {
        // A length of 0 or less fades every line from start to the end; alpha falls by 0.2 per
        // line from 1.0 to a floor of 0.2 and RGB is kept; mLinearLayout must already exist.
        int end = 0;
        if (length <= 0) {
            end = mLinearLayout.getChildCount();
        } else {
            end = length + start;
        }
        for (int i = start; i < mLinearLayout.getChildCount() && i < end; i++) {
            LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(i);
            float alpha = 1.0f - (i - start) * 0.2f;
            alpha = alpha < 0.2f ? 0.2f : alpha;
            int color = view.getCurrentTextColor();
            view.setTextColor(Color.argb(((int) (alpha * 255)),
                    Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    public void textReset() {
        // Scrolls to the top, reapplies the current segment and restores the initial fade by
        // absolute line index.
        smoothScrollTo(0, 0);
        resetLyci(startLine, endLine);
        if (mLinearLayout == null)
            return;
        for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
            LyricTextView view = (LyricTextView) mLinearLayout.getChildAt(i);
            view.mRealScrollX = 0;
            float alpha = 1.0f - i * 0.2f;
            alpha = alpha < 0.2f ? 0.2f : alpha;
            int color = view.getCurrentTextColor();
            view.setTextColor(Color.argb(((int) (alpha * 255)),
                    Color.red(color), Color.green(color), Color.blue(color)));
        }
    }


    /**
     * Static margins shared by every LyricView; setMargins on one view changes the split width for
     * all of them.
     */
    public static class MyLyricPreference {
        static int left_margin = 30;
        static int right_margin = 30;
    }
}
