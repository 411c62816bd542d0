/*
 * Shows time-synced lyrics for a scoring screen as a scrolling column of line views, with a column
 * of per-sentence score rows laid over it, and lets the user drag to pick a line to seek to. Each
 * playback tick enters through updateLyric, which pulls the current sentence, word and progress
 * from LyricData. When the sentence list changes, getRealCurrentData wraps it into display lines
 * at the view width and rebuilds every child view; otherwise it maps the sung width to a wrapped
 * line, moves the highlight and animates scrollY. A touch sets isTouching, which makes updateLyric
 * drop data; the drag picks the line under the scroll position, and on release the seek runs
 * through SeekCallback after 300 ms, with isSeeking holding back full updates until playback
 * reaches that line. Slice methods hide lines and score rows outside a played segment, and the
 * nested listener classes finish state changes when scroll animations end.
 */
package com.gallavia.ksing.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Message;

import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricDisplay;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The vertical position is the scroll view's scrollY, and scrolling to a line animates scrollY to
 * that line's top minus topPadding. The lint suppression covers onTouchEvent being overridden
 * without a performClick call.
 */
@SuppressLint("ClickableViewAccessibility")
public class LyricViewForScore extends SlowScrollView implements LyricDisplay {

    private static final String TAG = "LyricViewForScore";
    /**
     * Width and height from the last onSizeChanged. viewWidth minus both margins is the wrap width
     * used by splitSentences, and updateLyric ignores data while viewWidth is narrower than the
     * two margins together, which with the default margins includes the time before the first size
     * change.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int slotHeight = 0; //每个格子的高度
    /**
     * Set true by the first non-null updateLyric and not cleared afterwards; until then onDraw
     * returns at once and onTouchEvent passes events straight to the scroll view.
     */
    private boolean started = false; //标记是否播放

    /**
     * When true, updateLyric drops incoming data, the same as while touching or dragging.
     */
    private boolean dataLocked = false; //歌词数据锁
    private LyricData lyricData;
    //当前歌词播放时间
    private long currentTime = 0;
    private ArrayList<Sentence> sentences = null; //所有句子对象
    /**
     * Scores keyed by original sentence index; the score rows show them truncated to whole
     * numbers.
     */
    private Map<Integer, Float> scores;
    private int currentPosition = 0;   //当前播放的位置
    /**
     * Holds the original sentence index from LyricData during playback, but updateScrollIndex
     * overwrites it with a wrapped-line index during a drag, and scrollToSeek and
     * SeekScrollListener read it as that wrapped-line index.
     */
    private int currentLineIndex = 0; //当前行
    private Sentence currentSentence = null; //当前播放的句子
    private float currentProgress = 0;    //当前播放的句子的进度
    private String currentSentenceText = ""; //当前播放的句子内容

    private int currentWordIndex = 0;           //当前播放的单词的索引
    /**
     * Fraction of the current word already sung, from getWordPercent; getLyricScrollX adds this
     * share of the word's width.
     */
    private float scaleFactor = 0;             //当前播放的单词的进度
    private Word currentWord = null;      //当前播放的单词

    /**
     * Output of splitSentences: each entry is one display line and carries its original sentence
     * index, its own index in this list, its side, and its place among the lines of its sentence.
     * Child i of lyricLines shows entry i.
     */
    private List<LyricHelper.LyricSentence> realSentences = null;        // 真实句子，每句一行，太长的会折行

    private int currentRealIndex = 0;         //当前真实播放句子的索引
    /**
     * Line to highlight and scroll to on this tick: currentRealIndex, or the next line once the
     * current one is near its end.
     */
    int scrollIndex = 0;         //要高亮并滚动到的句子的索引
    private int realSentenceCount = 0;      //真实总句子数

    private int scrollTargetIndex = 0; //准备要滚动到的目标句子的索引
    /**
     * Wrapped-line index that currently has the highlight style and scale, -1 for none;
     * setSliceRange resets it to -1 so the next tick highlights and scrolls again.
     */
    private int highlightedIndex = -1;

    private LineChangeListener lineChangeListener;

    private DragListener dragListener;
    boolean isTouching = false;
    /**
     * Pixel width of the sung part of the current original sentence, measured with measurePaint;
     * getRealCurrentSentenceIndex turns it into a wrapped line and getRealScrollX into the fill
     * width within that line.
     */
    private float scrollX = 0;               //当前歌词播放进度
    private float scrollOffset = 0;          //歌词滚动X记录;
    /**
     * Scale animated onto the highlighted line; the constructor also multiplies highlightPaint's
     * text size by it.
     */
    private float highlightScale = 1.2f;     //高亮句子放大的倍数

    /**
     * Direct child of this scroll view; lyricLines and scoreContainer both fill it, so score rows
     * overlay the line views and scroll with them.
     */
    private FrameLayout lyricContainer;    //歌词容器，用于管理当前歌词和分数
    LinearLayout lyricLines; //歌词行
    private LinearLayout scoreContainer; //歌词分数
    LyricTextView currentSentenceView; //当前播放句子的view

    LyricTextView scrollTargetView;
    /**
     * lineHeight is read from the first line view once it has been laid out; while it is 0,
     * onTouchEvent hands every event to the scroll view, so drag picking is off.
     */
    int lineSpacing, lineHeight; //歌词的行间距和行高
    private Bitmap leftIcon, rightIcon; //歌词左右两边的icon;

    private Paint measurePaint; //测量歌词宽度的画笔
    private Paint highlightPaint; //高亮歌词画笔，用于折行计算
    long wordHighlightTime = 0; //当前播放字的时间
    float textSize = 0; //歌词文字大小
    /**
     * Window of a gap longer than 3 s between two lines: highlightEnd is the end of the earlier
     * line and highlightStart the start of the next; -1 means none is recorded.
     */
    private long highlightStart = -1; //高亮开始
    private long highlightEnd = -1; // 高亮结束
    private long totalTimeCache = 0; //歌曲总时长的缓存
    /**
     * Index of the last wrapped line that starts at or before the time given to setTotalTime; -1
     * until then. When positive, drag picking is capped to it.
     */
    private int endLine = -1; //歌曲切割的最后一句

    /**
     * Inclusive wrapped-line range of the played segment; -1 in either bound means no slice. Lines
     * outside it are made invisible when built and by setSliceRange.
     */
    public int sliceStart = -1;
    public int sliceEnd = -1;

    /**
     * Both paints take the same color and dimension; initPaint also stores that size in textSize,
     * which every line view is given. highlightPaint ends up highlightScale times larger and is
     * only passed to the wrapping.
     */
    public LyricViewForScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        measurePaint = new Paint();
        initPaint(measurePaint, R.color.main_color_all, R.dimen.lyric_size);

        //初始化当前播放歌词画笔

        highlightPaint = new Paint();
        initPaint(highlightPaint, R.color.main_color_all, R.dimen.lyric_size);
        highlightPaint.setTextSize(highlightPaint.getTextSize() * highlightScale);
    }

    /**
     * Slice time waiting to be applied; setSliceTime stores it when lines are not built yet or the
     * time is 0, and updateLyricData retries it on each tick until sliceApplied is set.
     */
    private int sliceTime;
    /**
     * First wrapped-line index whose start is after the slice time, or the line count if there is
     * none; lines from it on are hidden.
     */
    private int maxShowIndex; //当前切割样式下最大的显示索引
    private int maxShowOriginIndex;//切割之前的最大索引
    private boolean sliceApplied; // 切割是否已经执行过了初始的切割

    /**
     * 更新歌词数据
     */
    private void updateLyricData() {
        // A full update reads all playback state and then rebuilds or advances the lines; while
        // seeking or touching only the sentence list and time are read, so the highlight and
        // scroll stay where the user put them.
        if (!isSeeking && !isTouching) {
            getCurrentData();
            getRealCurrentData();
        } else {
            if (lyricData == null || lyricData.getAllSentences() == null) {
                return;
            }
            sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
            currentTime = lyricData.getCurrentTime();
            // Seeking ends once playback reaches 50 ms before the target start. Example: target
            // 12000 and current 11960, which is at least 11950, so isSeeking turns false and the
            // next tick does a full update.
            if (isSeeking && currentTime >= seekTargetTime - 50) {
                isSeeking = false;
            }
        }
        //正常更新情况下,初始化一次切割
        if (!sliceApplied){
            setSliceTime(sliceTime);
        }
    }

    /**
     * Animates scrollY over 500 ms so the line at scrollTargetIndex sits topPadding below the top;
     * when it ends, ScrollToCurrentListener clears isTouching.
     */
    private void scrollToCurrent() {
        if (lyricLines != null) {
            scrollTargetView = (LyricTextView) lyricLines.getChildAt(scrollTargetIndex);
            int sentenceTop = scrollTargetView.getTop();
            scrollTargetView.invalidate();
            Logger.log(TAG,"scrollToCurrent: " + scrollTargetIndex);
            ObjectAnimator scrollToAnim = ObjectAnimator.ofInt(this, "scrollY",
                    sentenceTop - topPadding).setDuration(500);
            scrollToAnim.addListener(new ScrollToCurrentListener(this));
            scrollToAnim.start();
        }
        invalidate();
    }

    /**
     * Copies playback state from LyricData; with no data or no sentence list nothing changes and
     * the previous values stay.
     */
    private void getCurrentData() {
        if (lyricData == null || lyricData.getAllSentences() == null) {
            return;
        }
        sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
        currentTime = lyricData.getCurrentTime();
        currentPosition = lyricData.getSentenceCount();
        currentLineIndex = lyricData.getCurrentSentenceIndex();
        currentProgress = lyricData.getSentencePercent();
        currentSentence = lyricData.getCurrentSentence();
        currentWord = lyricData.getCurrentWord();
        scaleFactor = lyricData.getWordPercent();
        if (currentSentence != null) {
            currentSentenceText = currentSentence.getContent();
        }
        currentWordIndex = lyricData.getCurrentWordIndex();
    }

    /**
     * 获取当前歌词在未折行模式下滚动的X偏移量
     */
    private float getLyricScrollX() {
        float progress = 0;
        if (currentSentence == null || "".equals(currentSentence)) {
            return progress;
        }

        // A missing or empty current word gives 0, so the first wrapped line of the sentence is
        // picked.
        if (currentWord == null || "".equals(currentWord.getContent())) {
            return progress;
        }
        // Width of the words before the current one plus the sung share of the current word.
        // Example: earlier words measure 120 px, the current word 40 px and scaleFactor is 0.5,
        // giving 140.
        float width = measurePaint.measureText(getSentenceText(currentSentence,
                currentWordIndex));
        progress = width + measurePaint.measureText(currentWord.getContent())
                * scaleFactor;
        return progress;
    }

    /**
     * 获取实际当前播放句索引,因为有折行的歌词
     */
    @SuppressLint("NewApi")
    private void getRealCurrentData() {
        // A new sentence list, compared with List.equals against the last one, rebuilds every
        // child view from scratch; the same list only advances progress and highlight.
        if (isSentencesChanged(sentences)) {
            List<LyricHelper.LyricSentence> _realSentences = splitSentences(sentences);
            // An empty wrap result keeps the previous lines and views.
            if (_realSentences == null || _realSentences.size() == 0) {
                return;
            }
            realSentences = _realSentences;
            realSentenceCount = realSentences.size();
            // The wrapped index restarts at 0 for the new list.
            currentRealIndex = 0;

            Logger.log("原始歌词:" + sentences);
            Logger.log("折行歌词:" + realSentences);

            Logger.log("原始歌词行数:" + sentences.size());
            Logger.log("折行歌词行数:" + realSentences.size());

            // Drops the previous container, so lyricContainer is the only child of this scroll
            // view.
            removeAllViews();

            lyricContainer = new FrameLayout(getContext());
            addView(lyricContainer,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            lyricLines = new LinearLayout(getContext());
            lyricLines.setOrientation(LinearLayout.VERTICAL);
            scoreContainer = new LinearLayout(getContext());
            scoreContainer.setOrientation(LinearLayout.VERTICAL);
            lyricContainer.addView(lyricLines, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lyricContainer.addView(scoreContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            // One score row per original sentence; addScoreView sizes each row to cover all of
            // that sentence's wrapped lines, so it must run after realSentences is set.
            for (int i = 0; i < sentences.size(); i++) {
                    addScoreView(i);
            }

            Logger.log(TAG,"init all lyric textview");
            for (int i = 0; i < realSentences.size(); i++) {
                LyricTextView textView = new LyricTextView(getContext());
                textView.setGravity(Gravity.CENTER);
                LyricHelper.LyricSentence sentence = realSentences.get(i);
                Logger.log(TAG,"sentence"+i+":" + sentence.getContent() + "; starttime: "+sentence.getTimeStart()+"; endTime: "+sentence.getTimeEnd()+"; position: "+sentence.getPosition());
                textView.setText(sentence.getContent());
                textView.setTextSize(textSize);
                textView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                textView.setShadowLayer(1.2f, 0, 1, Color.BLACK);

                if (leftIcon != null) {
                    Drawable drawable = null;
                    // The side icon goes only on the first line of each run of lines on the same
                    // side; later lines in the run get no drawable and a 30 dp height instead.
                    if (i == 0 || realSentences.get(i - 1).getPosition() != sentence.getPosition()) {
                        if (sentence.getPosition() == Sentence.Position.LEFT) {
                            //左边
                            drawable = new BitmapDrawable(leftIcon);
                        } else if (rightIcon != null) {
                            drawable = new BitmapDrawable(rightIcon);
                        }
                    }

                    if (drawable != null) {
                        // The icon is 30 dp square with 5 dp between it and the text.
                        int size = DensityUtils2.dpToPx(getContext(), 30);
                        int padding = DensityUtils2.dpToPx(getContext(), 5);
                        drawable.setBounds(0, 0, size, size);
                        textView.setCompoundDrawablePadding(padding);
                        textView.setCompoundDrawables(drawable, null, null, null);
                        textView.setUserIconWidth(size, padding);
                    } else {
                        textView.setHeight(DensityUtils2.dpToPx(getContext(), 30));
                    }
                }

                textView.position = sentence.getPosition();
                if (textView.position == Sentence.Position.LEFT) {
                    textView.setTextAppearance(getContext(), R.style.lyric_left_text);
                } else {
                    textView.setTextAppearance(getContext(), R.style.lyric_text);
                }
                float alpha = 1.0f - i * 0.2f;
                if (alpha < 0.2f) alpha = 0.2f; // 确保最小透明度
                int textColor = textView.getCurrentTextColor();
                textView.setTextColor(Color.argb((int) (alpha * 255),
                        Color.red(textColor),
                        Color.green(textColor),
                        Color.blue(textColor)));

                // Lines outside a slice set before the build stay in the layout but are not shown,
                // so every line keeps its scroll position.
                if (sliceStart != -1 &&
                        sliceEnd != -1 &&(i < sliceStart || i > sliceEnd)) {
                    textView.setVisibility(View.INVISIBLE);
                }

                // Each line is 90 px tall; addScoreView uses the same 90 px and itemSpacing, so
                // score rows line up with their lines.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        90);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // topPadding above the first line and itemSpacing between lines; the last line's
                // bottom margin is the view height minus lineHeight and itemSpacing, leaving room
                // to scroll it to the top. lineHeight can still be 0 on the first build.
                params.topMargin = (i == 0) ? topPadding : itemSpacing;
                params.bottomMargin = (i == realSentences.size()-1 )?
                        getHeight() - lineHeight - itemSpacing : 0;

                //添加到容器
                lyricLines.addView(textView, params);
            }
        } else {
            // The sung width is recomputed first because getRealCurrentSentenceIndex reads
            // scrollX.
            scrollX = getLyricScrollX();
            if (realSentences == null || realSentences.size() == 0) {
                return;
            }

            currentRealIndex = getRealCurrentSentenceIndex();
            currentSentenceView = (LyricTextView) lyricLines.getChildAt(currentRealIndex);
            // The first laid-out line supplies lineHeight, which touch handling and
            // updateScrollIndex need.
            if (lineHeight == 0 && lyricLines != null && lyricLines.getChildAt(0) != null) {
                lineHeight = lyricLines.getChildAt(0).getHeight();
            }
            Sentence curentSen = getAllRealSentences().get(currentRealIndex);
            if (currentRealIndex == 0) {
                scrollTargetIndex = 0;
                scrollTargetView = (LyricTextView) lyricLines.getChildAt(scrollTargetIndex);
            }

            scrollIndex = currentRealIndex;
            //判断是否滚动到下一句
            if (curentSen != null) {
                // Look-ahead to the next line: the last word's span, capped at 800 ms, before the
                // current line ends. Example: a line starting at 10000 whose last word is at 2500
                // and lasts 600 ends at 13100, so the next line is highlighted after 12500. On the
                // last line the index stays put.
                long mCurrentDuration = curentSen.getLastWord().getTimespan() < 800 ? curentSen.getLastWord().getTimespan() : 800;
                long endTime = curentSen.getTimeStart() + curentSen.getLastWord().getTimestamp() + curentSen.getLastWord().getTimespan();
                if (lyricData.getCurrentTime() > endTime - mCurrentDuration && scrollTargetIndex < getAllRealSentences().size()) {
                    scrollTargetIndex = currentRealIndex + 1;
                    scrollIndex = currentRealIndex + 1;
                    if (scrollTargetIndex == getAllRealSentences().size()) {
                        scrollTargetIndex = currentRealIndex;
                        scrollIndex = scrollTargetIndex;
                    }
                }
            }

            //更新当前歌词高亮
            if (highlightedIndex != scrollIndex && lyricLines != null) {
                // The previously highlighted line goes back to its plain style, scales back to 1.0
                // over 400 ms and loses its fill.
                if (highlightedIndex >= 0) {

                    LyricTextView scrollTargetView_old = (LyricTextView) lyricLines.getChildAt(highlightedIndex);

                    if (scrollTargetView_old != null) {
                        if (scrollTargetView_old.position == Sentence.Position.LEFT) {
                            scrollTargetView_old.setTextAppearance(getContext(), R.style.lyric_left_text);
                        } else {
                            scrollTargetView_old.setTextAppearance(getContext(), R.style.lyric_text);
                        }

                        ObjectAnimator.ofFloat(scrollTargetView_old, "scaleX", scrollTargetView_old.getScaleX(), 1.0f).setDuration(400).start();
                        ObjectAnimator.ofFloat(scrollTargetView_old, "scaleY", scrollTargetView_old.getScaleY(), 1.0f).setDuration(400).start();

                        scrollTargetView_old.progressWidth = 0;
                        scrollTargetView_old.invalidate();
                    }
                }
                // Listeners hear of the new line before it is restyled; notifyLineChanged skips
                // repeats.
                notifyLineChanged(scrollIndex);
                scrollTargetView = (LyricTextView) lyricLines.getChildAt(scrollIndex);
                if (scrollTargetView != null) {
                    if (scrollTargetView.position == Sentence.Position.LEFT) {
                        scrollTargetView.setTextAppearance(getContext(), R.style.lyric_left_highlight_text);
                    } else {
                        scrollTargetView.setTextAppearance(getContext(), R.style.lyric_highlight_text);
                    }

                    // The new line scales to highlightScale over 400 ms while the view scrolls its
                    // top to topPadding below the top over 500 ms.
                    ObjectAnimator.ofFloat(scrollTargetView, "scaleX", scrollTargetView.getScaleX(), highlightScale).setDuration(400).start();
                    ObjectAnimator.ofFloat(scrollTargetView, "scaleY", scrollTargetView.getScaleY(), highlightScale).setDuration(400).start();

                    int sentenceTop = scrollTargetView.getTop();
                    scrollTargetView.invalidate();
                    scrollAnimator = ObjectAnimator.ofInt(this, "scrollY",
                            sentenceTop - topPadding);
                    scrollAnimator.addListener(new HighlightScrollListener(this));
                    scrollAnimator.setDuration(500).start();
                    // Set now as well as by HighlightScrollListener, so later ticks do not restart
                    // the animation while it runs.
                    highlightedIndex = scrollIndex;
                }
            }

            // Only the playing line shows sung progress; progressWidth is set to 0 on every other line
            // so no old fill is left behind.
            if (currentSentenceView != null) {
                for (int i = 0; i < lyricLines.getChildCount(); i++) {
                    LyricTextView textView = (LyricTextView) lyricLines.getChildAt(i);
                    if (textView == currentSentenceView) {
                        currentSentenceView.progressWidth = getRealScrollX();
                    } else {
                        textView.progressWidth = 0;
                    }
                    textView.invalidate();
                }
            }
        }
    }

    /**
     * Latest highlight scroll; a press and the start of a drag cancel it so it does not move the
     * view under the finger.
     */
    ObjectAnimator scrollAnimator;

    /**
     * 获取当前播放句在折行后的索引
     */
    private int getRealCurrentSentenceIndex() {
        // Before any wrapping the original index is returned as is.
        if (realSentences == null || realSentences.size() == 0) {
            return currentLineIndex;
        }

        //该句第一个真实句子的索引
        int start = getRealStartIndex();
        //计算该句有多少个真实句子
        int end = countSentencesForLine(realSentences, currentLineIndex);
        //若只有一句则直接返回索引
        if (end == 1) {
            return start;
        }

        //若当前播放进度大于该句歌词的宽度则直接返回下一句句首
        if (scrollX > measurePaint.measureText(currentSentenceText)) {
            return start + end;
        } else {
            int i;
            float width = 0;
            for (i = 0; i < end; i++) {
                //起始行号加上索引超过真实句子的最后一句索引，则直接返回最后一句索引
                if ((start + i) > (realSentenceCount - 1)) {
                    return realSentenceCount - 1;
                }
                width += measurePaint.measureText(realSentences.get(start + i)
                        .getContent());
                if (width >= scrollX) {
                    break;
                }
            }
            return start + i;
        }
    }

    /**
     * 在折行的情况下,获取当前歌词的播放X偏移量
     */
    private float getRealScrollX() {
        float width = scrollX;
        int start = getRealStartIndex();
        int end = currentRealIndex - start;
        for (int i = 0; i < end; i++) {
            if ((start + i) < realSentenceCount - 1) {
                width -= measurePaint.measureText(realSentences.get(start + i)
                        .getContent());
            }
        }
        return width;
    }

    /**
     * 获取当前原始句折行后第一个真实句子的索引
     */
    private int getRealStartIndex() {
        // First wrapped line whose original index is currentLineIndex; 0 when none matches.
        int start = 0;
        for (LyricHelper.LyricSentence sentence : realSentences) {
            if (sentence.getIndex() == currentLineIndex) {
                start = sentence.getRealIndex();
                break;
            }
        }
        return start;
    }

    /**
     * Created during construction, so its messages run on the constructing thread's looper;
     * onTouchEvent uses it to delay the seek after a drag.
     */
    private Handler scrollHandler = new LyricScrollHandler(this);
    /**
     * Seeks to the wrapped line at currentLineIndex, the drag's pick: fades lines from it, reports
     * its start to seekCallback, marks seeking, scales the line up over 300 ms and scrolls it into
     * place, after which SeekScrollListener hides the seek bar and restyles.
     */
    final void scrollToSeek() {
        if (lyricLines != null) {
            currentRealIndex = currentLineIndex;
            this.updateLineColors(currentRealIndex, -1);
            scrollTargetView = (LyricTextView) lyricLines.getChildAt(currentLineIndex);

            int sentenceTop = scrollTargetView.getTop();
            scrollTargetView.invalidate();
            Sentence sentence = realSentences.get(currentLineIndex);
            if (seekCallback != null) {
                long seekTime = sentence.getTimeStart();
                // 如果是第一行且开始时间超过2000ms，提前1000ms seek
                if(currentLineIndex==0){
                    if (seekTime > 2000) {
                        seekTime -= 1000;
                    }
                }
                // Example: a first line starting at 5000 seeks to 4000, while seekTargetTime below
                // stays 5000, so isSeeking holds until playback reaches 4950.
                seekCallback.seekTo(seekTime);
            }
            // isSeeking makes updateLyricData read only the time and makes onDraw pin
            // wordHighlightTime to this line until playback catches up.
            isSeeking = true;
            seekTargetTime = sentence.getTimeStart();

            ObjectAnimator.ofFloat(scrollTargetView, "scaleX", scrollTargetView.getScaleX(), highlightScale).setDuration(300).start();
            ObjectAnimator.ofFloat(scrollTargetView, "scaleY", scrollTargetView.getScaleY(), highlightScale).setDuration(300).start();

            // A running seek scroll from an earlier drag is cancelled before the new one starts.
            if (seekAnimator != null) {
                seekAnimator.cancel();
                seekAnimator = null;
            }
            seekAnimator = ObjectAnimator.ofInt(this, "scrollY", sentenceTop - topPadding).setDuration(300);
            seekAnimator.addListener(new SeekScrollListener(this));
            seekAnimator.start();

        }
        invalidate();

        Logger.log(TAG,"scrollToSeek: mCurrentSentenceIndex: " + currentLineIndex);
    }

    /**
     * Marker that setEmptyLyric puts in errorText; setError stores any other text there.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    public String errorText;
    /**
     * Message code for the delayed seek; the delay itself is the 300 ms passed in onTouchEvent.
     */
    private static final int SCROLL_DELAY_MSG = 600; //延迟跳转到拖动位置的消息

    /**
     * Set by startDrag and cleared by stopDrag; while set, updateLyric drops data. The two methods
     * return fixed values, true and false.
     */
    private boolean isDragging = false; //是否在拖动图标

    public boolean startDrag() {
        isDragging = true;
        return true;
    }

    /**
     * 停止拖动图标
     *
     * @return 总是false
     */
    public boolean stopDrag() {
        isDragging = false;
        return false;
    }

    /**
     * 重置文字颜色
     */
    public void resetLyricColors() {
        smoothScrollTo(0, 0);
        setSliceRange(sliceStart,sliceEnd);
        // 重置所有行的文字颜色
        for (int i = 0; i < lyricLines.getChildCount(); i++) {
            LyricTextView textView = (LyricTextView) lyricLines.getChildAt(i);
            textView.progressWidth = 0;
            float alpha = 1.0f - i * 0.2f;
            if (alpha < 0.2f) alpha = 0.2f; // 确保最小透明度
            int textColor = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb((int) (alpha * 255),
                    Color.red(textColor),
                    Color.green(textColor),
                    Color.blue(textColor)));
        }
    }

    @Override
    public List<LyricHelper.LyricSentence> getAllRealSentences() {
        return realSentences;
    }


    /**
     * Called from both playback highlighting and drag picking, each time the reported wrapped line
     * changes.
     */
    public interface LineChangeListener {
        /**
         * 歌词滚动行变化时的回调
         *
         * @param originIndex    原始歌词行的索引
         * @param lineIndex      折行后当前行的索引
         * @param sliceStartLine 切割开始的行
         * @param sliceEndLine   切割结束的行
         */
        void onLineChanged(int originIndex, int lineIndex, int sliceStartLine, int sliceEndLine);
    }

    public DragListener getDragListener() {
        return dragListener;
    }

    public LineChangeListener getLineChangeListener() {
        return lineChangeListener;
    }

    /**
     * Static, so setMargins on any instance changes the wrap width of every instance at its next
     * split.
     */
    public static class Margins {
        /**
         * 歌词左右两边的留白
         */
        static int leftMargin = 30;
        static int rightMargin = 30;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * 只更新红点计时相关的状态，不做绘制
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // Nothing is tracked before the first update or before lines are built.
        if (!started || lyricData == null || realSentences == null) {
            return;
        }
        LyricHelper.LyricSentence sentence = realSentences.get(currentRealIndex);
        LyricHelper.LyricSentence nextSentence = null;

        //回到第一句时重置高亮时间
        if(currentRealIndex==0){
            highlightStart=-1;
            highlightEnd=-1;
            wordHighlightTime = lastStartTime;
        }

        //拖动时保证与拖动拿到的时间同步
        if(isSeeking){
            // While seeking, the countdown time follows the start of the line being sought.
            wordHighlightTime = sentence.getTimeStart();
        }else {
            if (currentRealIndex < realSentences.size() - 1) {
                nextSentence = realSentences.get(currentRealIndex + 1);
            }

            if(sentence!=null && nextSentence!=null){
                long endTime = sentence.getTimeStart() + sentence.getLastWord().getTimestamp() + sentence.getLastWord().getTimespan();
                // Gap between the end of this line and the start of the next. Example: the line
                // ends at 20000 and the next starts at 24500, a gap of 4500 over 3000, so the
                // window is 20000 to 24500, and from 20001 on wordHighlightTime becomes 24500 and
                // the fixed icon count is switched off.
                long spaceTime = nextSentence.getTimeStart() - endTime;
                if(highlightEnd<0 && spaceTime>3_000){
                    highlightEnd = endTime;
                    highlightStart = nextSentence.getTimeStart();
                }

                if(lyricData.getCurrentTime()>highlightEnd && highlightStart>0){
                    wordHighlightTime = highlightStart;
                    drawRecordIcons = false;
                    //如果到达结束时间，则重置时间
                    if(spaceTime>3_000){
                        highlightEnd = endTime;
                        highlightStart = nextSentence.getTimeStart();
                    }
                }
            }
        }
    }

    /**
     * 绘制倒计时红点，最多5个
     */
    private boolean drawRecordIcons = false;
    /**
     * Icon count for fixed mode, 1 to 5, from setOnstartDrawWordTime; drawRecordIcons chooses
     * fixed mode over the countdown.
     */
    private int recordIconCount = 0;


    private long lastStartTime = 0; //上一个切割组结束(下一个切割组第一字)的时间
    /**
     * Draws a row of record icons above the line being scrolled to: a fixed count when
     * drawRecordIcons is set, otherwise a countdown by elapsed time since startTime.
     */
    private void drawRecordIconBitmaps(Canvas canvas, long currentTime, long startTime) {
        //切割时会设置这个参数,这时按设定数量绘制红点
        if (drawRecordIcons) {
            int showCount = recordIconCount;

            if (scrollTargetView == null)
                return;

            for (int i = 0; i < showCount; i++) {
                Bitmap bitmap = ((BitmapDrawable)
                        getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                // Five icons at 1.5 widths each are centred, and icon i sits i steps from the left
                // of that block. Example: 20 px icons in a 1080 px view give a 150 px block
                // starting at 465, with icons at 465, 495 and 525; the top is 1.5 icon heights
                // above the line.
                float left = (float) ((this.getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2)
                        + (int) (bitmap.getWidth() * i * 1.5);
                int top = scrollTargetView.getTop() - (int)(bitmap.getHeight()*1.5);
                canvas.drawBitmap(bitmap, left, top, null);
            }
            return;
        }

        long dValue = currentTime - startTime;
        if (dValue > 5_000 || dValue < 0) {
            return;
        }

        if (scrollTargetView == null)
            return;

        // Countdown mode shows one icon per started second within 5 s after startTime. Example:
        // 2300 ms elapsed gives 2 + 1 = 3 icons; a negative time draws nothing.
        int showCount = ((int) (dValue / 1_000)) + 1;
        for (int i = 0; i < showCount; i++) {
            Bitmap bitmap = ((BitmapDrawable)
                    getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
            //按5个图标的宽度居中
            float left = (float) ((this.getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2)
                    + (int) (bitmap.getWidth() * i * 1.5);
            int top = scrollTargetView.getTop() - (int)(bitmap.getHeight()*1.5);
            canvas.drawBitmap(bitmap, left, top, null);
        }

    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only stored; lines already built keep their wrapping until the sentence list changes.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * When false, onTouchEvent consumes every event without passing it on, so the view cannot be
     * scrolled by hand.
     */
    private boolean touchEnabled = true; //是否支持触屏滚动

    int lastSelectedLine = -1;

    public interface DragListener {
        void onDragStart();

        void onDragEnd();
    }

    /**
     * Converted to pixels once; topPadding is the gap kept above the line being scrolled to and
     * itemSpacing the gap between lines, and both are also used by score rows and drag picking.
     */
    int topPadding = DensityUtils.dpToPx(65), itemSpacing = DensityUtils.dpToPx(20);

    public boolean isTouching() {
        return this.isTouching;
    }

    /**
     * Set by setSeekToolBar; shown when a drag starts, hidden when the seek scroll ends, and its
     * seekbar_text child shows the picked line's time.
     */
    private View seekToolbar = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!touchEnabled) {
            return true;
        }
        if (!started) {
            return super.onTouchEvent(event);
        }
        if (!isCanTouch()) {
            return super.onTouchEvent(event);
        }

        // Drag picking needs at least two lines and a measured lineHeight, which updateScrollIndex
        // uses to map scrollY to a line.
        if (realSentences == null || realSentences.size() < 2 || lineHeight == 0) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            // Press: calls dragListener.onDragEnd unless a touch is already active, drops a
            // pending delayed seek and the highlight scroll, and marks touching so updateLyric
            // ignores data from now on.
            case MotionEvent.ACTION_DOWN:
                // 用户按下屏幕
                if (!isTouching) {
                    if (dragListener != null) {
                        dragListener.onDragEnd();
                    }
                }
                if (scrollHandler != null) {
                    scrollHandler.removeMessages(SCROLL_DELAY_MSG);
                }
                if (scrollAnimator != null) {
                    scrollAnimator.cancel();
                }
                isTouching = true;
                lastScrollY = getScrollY();
                isScrollingAway = false;
                Logger.log(TAG,"ACTION_DOWN: " + lastScrollY + "; rawY: " + event.getRawY());
                Logger.log(TAG,"ACTION_DOWN: " + lastScrollY + "; issmoll: "+isSmoothScrollingEnabled());
                this.downRawY = event.getRawY();
                return super.onTouchEvent(event);
            // The first move beyond 5 px from the press stops any seek scroll, shows the seek bar,
            // unstyles the playing line and stops the pending seek and highlight scroll; every
            // move then updates the picked line.
            case MotionEvent.ACTION_MOVE:
                // 用户手指在屏幕上移动
                if (!isScrollingAway && Math.abs(event.getRawY() - downRawY) > 5f) {
                    //显示seek工具栏，并恢复当前句的普通样式
                    Logger.log(TAG,"begin show");
                    if (seekAnimator != null && seekAnimator.isRunning()) {
                        seekAnimator.cancel();
                    }
                    if (seekToolbar != null) {
                        seekToolbar.setVisibility(VISIBLE);
                    }
                    if (currentSentenceView != null) {
                        if (currentSentenceView.position == Sentence.Position.LEFT) {
                            currentSentenceView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        } else {
                            currentSentenceView.setTextAppearance(getContext(), R.style.lyric_text);
                        }
                        currentSentenceView.progressWidth = 0;
                        currentSentenceView.invalidate();
                    }
                    isScrollingAway = true;

                    if (scrollHandler != null) {
                        scrollHandler.removeMessages(SCROLL_DELAY_MSG);
                    }
                    if (scrollAnimator != null) {
                        scrollAnimator.cancel();
                    }
                }

                updateScrollIndex(event);
                Logger.log(TAG,"ACTION_MOVE: " + lastScrollY + "; rawY: " + event.getRawY());
                return super.onTouchEvent(event);
            // Release: calls dragListener.onDragStart while touching. After a real drag the seek
            // waits 300 ms in scrollHandler and isTouching stays true until it runs; a press
            // without a drag just refades lines from currentLineIndex and ends the touch.
            // Returning true keeps the release from reaching super.onTouchEvent.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if(isTouching){
                    if(dragListener!=null)
                        dragListener.onDragStart();
                }

                // 用户手指离开屏幕
                if (isScrollingAway) {
                    updateScrollIndex(event);
                    if (scrollHandler != null) {
                        scrollHandler.sendEmptyMessageDelayed(SCROLL_DELAY_MSG, 300);
                    } else {
                        scrollToSeek();
                        isTouching = false;
                    }
                } else {
                    isTouching = false;
                    updateLineColors(currentLineIndex, -1);
                }
                Logger.log(TAG,"ACTION_UP: " + lastScrollY + "; scrollY: " + this.getScrollY());
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * True from a drag seek until playback reaches 50 ms before seekTargetTime; in that time
     * updateLyricData skips line tracking.
     */
    private boolean isSeeking = false;
    long seekTargetTime = 0;
    private float downRawY = 0;
    private boolean isScrollingAway = false;
    ObjectAnimator seekAnimator = null;
    private int lastScrollY = 0;

    /**
     * Writes the time formatted by TimeFormatter into the seek bar's seekbar_text view; does
     * nothing without a seek bar.
     */
    private void showSeekTime(long timeStart) {
        if (seekToolbar == null) return;
        TextView textView = (TextView) seekToolbar.findViewById(R.id.seekbar_text);
        textView.setText(TimeFormatter.format(timeStart));
    }

    /**
     * Receives the chosen start time from scrollToSeek; with none set the view still scrolls and
     * marks seeking.
     */
    private LyricDisplay.SeekCallback seekCallback = null;

    @Override
    public void setSeekToCallback(LyricDisplay.SeekCallback callback) {
        this.seekCallback = callback;
    }

    public void setSeekToolBar(View seekToolbar) {
        this.seekToolbar = seekToolbar;
    }

    public boolean isCanTouch() {
        return touchEnabled;
    }

    /**
     * 设置是否支持触屏滚动
     *
     * @param canTouch true:支持 false:不支持
     */
    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Sets the marker and posts a redraw.
     */
    public void setEmptyLyric() {
        errorText = EMPTY_ERROR;
        postInvalidate();
    }

    public void setError(String text) {
        errorText = text;
    }

    public void setLineChangeListener(LineChangeListener lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }


    public void setLyricData(LyricData data) {
        lyricData = data;
    }

    /**
     * Changes the static margins for every instance; lines already built keep their wrapping.
     */
    public void setMargins(int leftMargin, int rightMargin) {
        Margins.leftMargin = leftMargin;
        Margins.rightMargin = rightMargin;
    }

    /**
     * 绘制红点的数量
     * @param time 红点数量，1到5之间才绘制
     */
    public void setOnstartDrawWordTime(int time) {
        // Example: 3 turns on three fixed icons; 0 or 6 turns fixed icons off.
        if (time > 5 || time <= 0) {
            drawRecordIcons = false;
        } else {
            drawRecordIcons = true;
            recordIconCount = time;
        }
    }


    /**
     * Stores the map for rows built later and rewrites the rows already built.
     */
    public void setScores(Map<Integer, Float> scores) {
        this.scores = scores;
        if(scoreContainer==null)
            return;
        try {
            if(scoreContainer.getChildCount()>0) {
                for (int i = 0; i < scoreContainer.getChildCount(); i++) {
                    ViewGroup group = (ViewGroup) scoreContainer.getChildAt(i);
                    TextView t= (TextView) group.getChildAt(0);
                    // Row i shows the score under key i truncated toward zero, so 87.6 shows as
                    // 87; a missing key turns into the text null, which fails to parse, is caught
                    // and logged, and leaves the remaining rows as they were.
                    t.setText(((int)Float.parseFloat(""+scores.get(i)))+"分");
                }
            }
        }catch (Exception e){
            Logger.log("setScores error:"+e.getMessage());
        }
    }

    /**
     * 根据切割时间隐藏超出时间的歌词行和分数，
     * 歌词还未准备好时先记录时间，之后再执行
     * @param time 切割时间
     */
    public void setSliceTime(int time) {
        Logger.log("setSliceTime.time:"+time);
        // With nothing to cut yet or a time of 0, the time is kept and updateLyricData retries on
        // each tick, with sliceApplied still false.
        if(realSentences==null || time ==0) {
            this.sliceTime = time;
            return;
        }

        for (LyricHelper.LyricSentence sentence : realSentences) {
            if (sentence.getTimeStart() > time) {
                //第一行>time
                //表示当前实际可以显示的最大索引
                this.maxShowIndex = realSentences.indexOf(sentence);
                sliceStart=0;
                sliceEnd=maxShowIndex-1;
                break;
            }
            maxShowIndex = realSentences.size();
        }
        Logger.log("setSliceTime.maxShowIndex:"+maxShowIndex);
        //折行后的索引要小于行数，所以使用realSentence
        if (lyricLines.getChildCount() > 0) {
            for (int i = maxShowIndex; i < lyricLines.getChildCount(); i++) {
                LyricTextView textView = (LyricTextView) lyricLines.getChildAt(i);
                textView.setVisibility(INVISIBLE);
            }
        }

        // The same cut is done on the original sentences so the score rows match; sliceStart and
        // sliceEnd keep the wrapped-line range set above.
        for (Sentence sentence : sentences) {
            if(sentence.getTimeStart()>time) {
                this.maxShowOriginIndex = sentences.indexOf(sentence);
                break;
            }
            maxShowOriginIndex = sentences.size();
        }
        Logger.log("maxShowOriginIndex:"+maxShowOriginIndex);
        // Score rows from maxShowOriginIndex on are hidden with INVISIBLE, so the rows above keep
        // their layout.
        if (scoreContainer.getChildCount() > 0) {
            for (int i = maxShowOriginIndex; i < scoreContainer.getChildCount(); i++) {
                ViewGroup viewGroup = (ViewGroup) scoreContainer.getChildAt(i);
                viewGroup.setVisibility(INVISIBLE);
            }
        }
        // Marks the cut done so updateLyricData stops calling this.
        sliceApplied=true;
    }

    public void setTotalTime(long totalTime) {
        //totalTime >0 && totalTime!=totalTimeCache 才去更新
        if(totalTime > 0 && totalTimeCache!=totalTime) {
            // lastLine counts lines starting at or before totalTime, beginning at -1, so it ends
            // as the index of the last such line. Example: starts 0, 5000 and 12000 with totalTime
            // 10000 give 1; with no lines it stays -1.
            int lastLine = -1;
            if (realSentences != null) {
                for (Sentence sentence : realSentences) {
                    Logger.log(TAG,"sentence.getTimeStart: " + sentence.getTimeStart());
                    if (sentence != null && sentence.getTimeStart() > totalTime) {
                        break;
                    }
                    lastLine++;
                }
            }
            Logger.log(TAG,"totalTime: " + totalTime + "; endl: " + lastLine);
            endLine = lastLine;
            // Only a positive result is cached, so a result of 0 or -1 is computed again on the
            // next call with the same time.
            if (endLine > 0) {
                totalTimeCache = totalTime;
            }
        }
    }

    public void setSliceRange(int playstart, int playend) {
        sliceStart=playstart;
        sliceEnd=playend;
        // Views change only when there are more lines than playend. With either bound at -1 every
        // line is shown with no fill; otherwise lines outside the range are hidden and lines
        // inside are shown with their fill and scroll offsets cleared.
        if (lyricLines != null && lyricLines.getChildCount() > playend) {
            for (int i = 0; i < lyricLines.getChildCount(); i++) {
                LyricTextView lyricTextView = (LyricTextView) lyricLines
                        .getChildAt(i);
                if (playstart == -1 || playend == -1) {
                    lyricTextView.progressWidth = 0;
                    lyricTextView.setVisibility(View.VISIBLE);
                } else {
                    if (i < playstart || i > playend) {
                        lyricLines.getChildAt(i).setVisibility(View.INVISIBLE);
                    } else {
                        scrollX = 0;
                        scrollOffset = 0;
                        lyricTextView.progressWidth = 0;
                        lyricTextView.setVisibility(View.VISIBLE);
                        lyricTextView.invalidate();
                    }
                }
            }
        }
        // These always run: fixed icons on, gap window and seek target cleared, and
        // highlightedIndex at -1 so the next tick highlights and scrolls to the playing line
        // again.
        drawRecordIcons = true;
        highlightStart = -1;
        highlightEnd = -1;
        seekTargetTime = 0;
        highlightedIndex = -1;
    }

    /**
     * 通知外层行切换
     */
    private int lastNotifiedLine = -1; // 记录上一次通知的行码
    private void notifyLineChanged(int scrollIndex) {
        if(lastNotifiedLine == scrollIndex ||
                lineChangeListener==null)
            return;

        int originIndex = realSentences.get(scrollIndex).getIndex();
        int sliceStartLine = realSentences.get(scrollIndex).getRealIndex() - realSentences.get(scrollIndex).getInOriginLineIndex();
        int sliceEndLine = sliceStartLine + realSentences.get(scrollIndex).getInOriginLineCount() - 1;
        lineChangeListener.onLineChanged(originIndex,scrollIndex,sliceStartLine,sliceEndLine);
        lastNotifiedLine = scrollIndex;
    }

    /**
     * Sets color and size from resources and records that size in textSize, so the last call
     * decides the size of the line views.
     */
    private void initPaint(Paint paint, int colorId, int sizeId) {
        paint.setColor(getContext().getResources().getColor(colorId));
        textSize = getContext().getResources().getDimension(sizeId);
        paint.setTextSize(getContext().getResources().getDimension(sizeId));
    }


    @Override
    public void setRightIcon(Bitmap bitmap) {
        this.rightIcon = bitmap;
    }


    /**
     * 根据滚动位置计算并更新当前选中的行
     *
     * @param event 触摸事件
     */
    private LyricTextView lastHighlightedView = null;
    private void updateScrollIndex(MotionEvent event) {

        if (lyricLines == null || lyricLines.getChildCount() < 2) {
            return;
        }

        // lastScrollY keeps the scroll position seen by the last pick.
        int scrollY = getScrollY();
        lastScrollY = scrollY;

        // Picks the line whose row holds scrollY plus one line height, counting each row as
        // lineHeight + itemSpacing. Example: lineHeight 90, itemSpacing 60 and scrollY 400 give
        // 490 / 150 = 3.
        currentLineIndex = (scrollY + lineHeight) / (lineHeight + itemSpacing);

        //不能小于slicestart，也不能大于sliceEnd或realcount-1
        currentLineIndex = Math.max(sliceStart>0?sliceStart:0,currentLineIndex);

        currentLineIndex = Math.min(currentLineIndex, sliceEnd>0?sliceEnd : realSentences.size()-1);

        Logger.log(TAG,"mCurrentSentenceIndex: " + currentLineIndex + "; scrollY: " + scrollY
                + "; textViewHeight: " + (lineHeight + itemSpacing)
                + "; dip40: " + (DensityUtils2.dpToPx(getContext(), 30) + itemSpacing));
        // A positive endLine also caps the pick, so lines that start after the song's total time
        // cannot be chosen.
        if (endLine > 0) {
            currentLineIndex = Math.min(currentLineIndex, endLine);
            Logger.log(TAG,"totalEndLine: " + endLine + "; currentSentenceIndex: " + currentLineIndex);
        }

        //当前滚动歌词的view
        LyricTextView lyricTextView = (LyricTextView) lyricLines.getChildAt(currentLineIndex);
        // The seek bar shows the picked line's start time.
        showSeekTime(realSentences.get(currentLineIndex).getTimeStart());
        // The picked line is highlighted and scaled by how far its top is from the scroll
        // position, as setLineHighlight computes.
        setLineHighlight(lyricTextView, true);
        //一次selectindex只取消以前的一个textview的高亮就可以了，不用全部遍历
        if (lastHighlightedView != lyricTextView) {
            setLineHighlight(lastHighlightedView, false);
        }
        lastHighlightedView = lyricTextView;
        //取消当前高亮的上一个高亮
        if (currentLineIndex > 1) {
            LyricTextView alsoHighlighted = (LyricTextView) lyricLines.getChildAt(currentLineIndex - 1);
            setLineHighlight(alsoHighlighted, false);
        }
        //取消当前高亮的下一个高亮
        if (currentLineIndex < realSentences.size() - 1) {
            LyricTextView alsoHighlighted = (LyricTextView) lyricLines.getChildAt(currentLineIndex + 1);
            setLineHighlight(alsoHighlighted, false);
        }

        // Six lines from the pick are faded by distance and the line above set to 0.8, then
        // listeners are told of the pick.
        updateLineColors(this.currentLineIndex, 6);
        notifyLineChanged(currentLineIndex);

    }

    /**
     * 从currentIndex开始按距离降低文字透明度，
     * count<=0时处理到最后一行；上一行设为固定透明度
     *
     * @param currentIndex 起始行
     * @param count        处理的行数
     */
    public void updateLineColors(int currentIndex, int count) {
        int end = count <= 0 ? lyricLines.getChildCount() : count + currentIndex;
        for (int j = currentIndex; j < lyricLines.getChildCount() && j < end; j++) {
            LyricTextView textView = (LyricTextView) lyricLines.getChildAt(j);
            float alpha = 1.0f - (j - currentIndex) * 0.2f;
            if (alpha < 0.2f) alpha = 0.2f; // 确保最小透明度
            int textColor = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb((int) (alpha * 255),
                    Color.red(textColor),
                    Color.green(textColor),
                    Color.blue(textColor)));
        }
        //只处理当前行的上一行
        if (currentIndex > 0) {
            if(currentIndex>0) {
                LyricTextView curView = (LyricTextView) lyricLines.getChildAt(currentIndex - 1);
                int textColor = curView.getCurrentTextColor();
                curView.setTextColor(Color.argb((int) (0.8f * 255),
                        Color.red(textColor),
                        Color.green(textColor),
                        Color.blue(textColor)));
            }
        }
    }

    /**
     * 更新当前播放进度
     *
     * @param data 歌词数据
     */
    @Override
    public void updateLyric(LyricData data) {

        //宽度不足以容纳左右留白
        if(viewWidth - (Margins.leftMargin + Margins.rightMargin) < 0){
            return;
        }

        // Null data clears the stored data and redraws, so onDraw stops tracking.
        if(data==null) {
            lyricData = null;
            postInvalidate();
            return;
        }
        // While a finger, a drag or the lock holds the view, the data is dropped rather than
        // stored, so the next accepted call brings the latest state.
        if (isTouching || dataLocked || isDragging) {
            return;
        }
        lyricData = data;
        // On first data, the highlight time starts at the first sentence's start, when there is
        // one.
        if ((wordHighlightTime == 0 || lastStartTime == 0) && lyricData.getAllSentences() != null
                && lyricData.getAllSentences().iterator().hasNext()){
            wordHighlightTime = ((Sentence)lyricData.getAllSentences().iterator().next()).getTimeStart();
            lastStartTime = wordHighlightTime;
        }
        updateLyricData();
        // Marks playback started, which lets onDraw track and touch seeking begin.
        started = true;
        invalidate();
    }

    private List<Sentence> lastSentences = null;
    /**
     * Compares with List.equals; the first call and any change store the new list and report a
     * change, which makes getRealCurrentData rebuild all views.
     */
    private boolean isSentencesChanged(List<Sentence> sentences) {
        if (lastSentences != null && sentences.equals(lastSentences)) {
            return false;
        }
        lastSentences = sentences;
        return true;
    }

    private long timeLast = 0;

    @Override
    public void setLeftIcon(Bitmap bitmap) {
        this.leftIcon = bitmap;
    }
    /**
     * 在折行的情况下,计算一行原始歌词折行后的句子个数
     *
     * @param lineIndex 原始歌词行的索引
     * @return 折行后的句子个数
     */
    private int countWrappedLines(int lineIndex) {
        // Scans the whole list, unlike countSentencesForLine, which stops at the first later
        // sentence.
        int sentences = 0;
        for (int i = 0; i < realSentences.size(); i++) {
            if (realSentences.get(i).getIndex() == lineIndex) {
                sentences++;
            }
        }

        return sentences;
    }


    private void addScoreView(int i) {
        final int sentencesCount = countWrappedLines(i);
        Logger.log("addScoreView.原始行："+i+"---折行数："+sentencesCount);
        int topMargin = (i == 0) ? topPadding : itemSpacing;
        int bottomMargin = (i == sentences.size() - 1) ? getHeight() - lineHeight - itemSpacing : 0;
        // Example: a sentence wrapped into 3 lines with itemSpacing 60 gets 3 × 90 + 2 × 60 = 390
        // px, the height of its three line views and the two gaps between them, so the next row's
        // top margin lines up with the next sentence.
        int height = sentencesCount * 90 + (sentencesCount > 1 ? (sentencesCount - 1) * itemSpacing : 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.topMargin = topMargin;
        params.bottomMargin = bottomMargin;
        RelativeLayout rl = new RelativeLayout(getContext());
        scoreContainer.addView(rl, params);

        // Rows outside a slice set before the build are taken out of the layout with GONE.
        if (sliceStart != -1 && sliceEnd != -1
                && (i < sliceStart || i > sliceEnd)) {
            rl.setVisibility(GONE);
        }

        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        // Score text is set only when the map has more than i entries.
        if (scores != null && scores.size()>i) {
            textView.setText(((int) Float.parseFloat("" + scores.get(i))) + "分");
        }
        RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vlp.setMargins(0, DensityUtils2.dpToPx(getContext(), 8), 0, 0);
        rl.addView(textView, vlp);

    }

    /**
     * 拼接句子中前wordIndex个字的内容
     *
     * @param sentence  句子
     * @param wordIndex 字的个数
     * @return 拼接后的内容
     */
    public String getSentenceText(Sentence sentence, int wordIndex) {
        // Example: wordIndex 0 gives an empty string, and an index past the last word gives the
        // whole sentence.
        String content = "";
        int i = 0;
        Iterator<Word> iter = sentence.getWords().iterator();
        while (iter.hasNext() && i < wordIndex) {
            content = content + iter.next().getContent();
            i++;
        }
        return content;
    }

    /**
     * 计算一行原始歌词在折行后的句子个数
     *
     * @param realSentences 折行后的句子
     * @param index         原始歌词行的索引
     * @return 折行后的句子个数
     */
    private int countSentencesForLine(List<LyricHelper.LyricSentence> realSentences, int index) {
        int count = 0;
        for (int i = 0; i < realSentences.size(); i++) {
            if (realSentences.get(i).getIndex() == index) {
                count++;
            }
            // 折行后的句子按原始行排序，超过后即可停止
            if (realSentences.get(i).getIndex() > index) {
                break;
            }
        }
        return count;
    }


    /**
     * The style depends on side and highlight flag. A highlighted line within one row of the
     * scroll position is scaled between highlightScale and 1.0 by its distance. Example: a row of
     * 150 px and a line top 75 px below the scroll position plus itemSpacing give ratio 0.5 and
     * scale 1.2 − 0.2 × 0.5 = 1.1; every other case gets 1.0.
     */
    private void setLineHighlight(LyricTextView textView, boolean isHighlight) {
        if (textView == null) return;
        int styleId = R.style.lyric_text;
        if (textView.position == Sentence.Position.LEFT) {
            styleId = isHighlight ? R.style.lyric_left_highlight_text : R.style.lyric_left_text;
        } else {
            styleId = isHighlight ? R.style.lyric_highlight_text : R.style.lyric_text;
        }
        textView.setTextAppearance(getContext(), styleId);

        // 计算缩放比例，添加平滑过渡区域
        float textTopY = textView.getTop() - itemSpacing - getScrollY();
        float unitHeight = lineHeight + itemSpacing;
        float ratio = textTopY / (float)(unitHeight * 1.0);
        if (isHighlight && Math.abs(ratio) < 1.0f) {
            float scale = highlightScale;
            textView.setScaleX((float)(scale - (scale-1.0) * Math.abs(ratio))); // 平滑过渡
            textView.setScaleY((float)(scale - (scale-1.0) * Math.abs(ratio))); // 平滑过渡
        } else {
            textView.setScaleX(1.0f); // 其他行不放大
            textView.setScaleY(1.0f); // 其他行不放大
        }
    }

    /**
     * Wraps to the view width minus both margins and passes highlightPaint, whose text size is
     * highlightScale times the lyric size.
     */
    private List<LyricHelper.LyricSentence> splitSentences(Collection<Sentence> sentences) {
        LyricHelper splitter = new LyricHelper();
        return splitter.getRealSentence(sentences, viewWidth - Margins.leftMargin - Margins.rightMargin, highlightPaint);
    }

    /**
     * Runs the seek 300 ms after a drag ends (SCROLL_DELAY_MSG), as onTouchEvent does at once
     * when there is no handler: seek to the picked line, then let lyric updates in again.
     */
    private static class LyricScrollHandler extends Handler {
        private final LyricViewForScore view;

        LyricScrollHandler(LyricViewForScore view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SCROLL_DELAY_MSG) {
                // scrollToSeek sets isSeeking before isTouching is cleared, so the first lyric
                // update accepted after the drag reads only the time until playback reaches the
                // picked line.
                view.scrollToSeek();
                view.isTouching = false;
            }
        }
    }

    /**
     * End of the scroll back to the playing line: the touch that held updates is over.
     */
    private static class ScrollToCurrentListener extends AnimatorListenerAdapter {
        private final LyricViewForScore view;

        ScrollToCurrentListener(LyricViewForScore view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.isTouching = false;
        }
    }

    /**
     * End of the scroll to a newly highlighted line: that line is now the highlighted one.
     */
    private static class HighlightScrollListener extends AnimatorListenerAdapter {
        private final LyricViewForScore view;

        HighlightScrollListener(LyricViewForScore view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.highlightedIndex = view.scrollIndex;
        }
    }

    /**
     * End of the scroll to the line picked by a drag: the seek bar goes, the picked line is
     * highlighted, its neighbours restyled and the six lines from it faded.
     */
    private static class SeekScrollListener extends AnimatorListenerAdapter {
        private final LyricViewForScore view;

        SeekScrollListener(LyricViewForScore view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (view.seekToolbar != null) {
                view.seekToolbar.setVisibility(GONE);
            }
            // currentLineIndex here is the wrapped line picked by the drag.
            int index = view.currentLineIndex;
            view.setLineHighlight(view.scrollTargetView, true);
            if (index > 1) {
                view.setLineHighlight((LyricTextView) view.lyricLines.getChildAt(index - 1), false);
            }
            if (index < view.realSentences.size() - 1) {
                view.setLineHighlight((LyricTextView) view.lyricLines.getChildAt(index + 1), false);
            }
            view.updateLineColors(index, 6);
        }
    }
}
