/*
 * Renders karaoke lyrics as a vertical column of text views inside a scroll view, driven by
 * LyricData snapshots pushed through rend. Each push copies the playback position. When the
 * sentence list changes it rebuilds one LyricTextView per width-wrapped line. Otherwise it
 * enlarges the sung line, scrolls to it, fills it with progress and fades the lines below it.
 * Touch dragging blocks those updates, picks a line from the scroll offset and, 300 ms after
 * release, seeks the player through the SeekToCallback; seekPending then holds updates until the
 * reported time catches up. onDraw only draws a row of countdown icons above the target line
 * before singing starts or resumes after a long gap.
 */
package com.melnodex.oldboy.lyric.view;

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
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Message;

import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.ScreenUtil;
import com.melnodex.oldboy.R;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Config;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.ui.utils.DurationFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class LyricView extends SlowScrollView implements LyricRender {
    private static final String TAG = "LyricViewTouch";
    /**
     * Marker stored in errorMessage by setEmptyLyric to mean the lyric has no content, as distinct
     * from any error text passed to setError.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    /**
     * Message code of the delayed seek posted when a drag is released; a new drag removes it, so
     * only the last release seeks.
     */
    private static final int SEEK_MESSAGE_WHAT = 600;
    public String errorMessage;
    LinearLayout lyricContainer;
    LyricTextView highlightView;
    LyricTextView scrollTargetView;
    int spareCount;
    /**
     * Height in pixels of one line view, read from the first child once it has been laid out; it
     * stays 0 before that, and onTouchEvent skips drag handling while it is 0.
     */
    int lineHeight;
    private Bitmap topBackground;
    private Bitmap bottomBackground;
    private LyricData lyricData;
    public LyricRender.LyricLineChangeListener lineChangeListener;
    private int viewWidth = 0;// 控件的宽度
    private int viewHeight = 0;// 控件的高度
    private int spareHeight = 0;

    private boolean hasLyricData = false;
    private boolean paused = false;
    private boolean canTouch = false;
    private long currentTime = 0;
    private ArrayList<Sentence> sentences = null;// 歌词中的句子
    private int sentenceCount = 0;// 歌词句数
    /**
     * Holds the source sentence index during playback, but updateIndexFromScroll overwrites it
     * with a wrapped-line index while dragging, and scrollToSeekPosition then uses it directly as
     * a child index.
     */
    private int currentSentenceIndex = 0;
    private Sentence currentSentence = null;// 当前的句子
    private float sentencePercent = 0;// 当前歌词的进度
    private String currentSentenceText = "";// 当前句子的文字
    private int highlightedWordCount = 0;// 当前句子已唱的字数
    private float wordPercent = 0;// 当前字的进度
    private Word currentWord = null;// 当前字

    private List<LyricSentence> realSentences = null;//拆行之后的歌词句子列表，真正显示的歌词
    private int realSentenceIndex = 0;//获取真正显示的歌词的行
    int targetScrollIndex = 0;//目标滚动到的行数
    private int realSentenceCount = 0;
    private int scrollIndex = 0; // 滚动到当前播放的行
    /**
     * Child index last enlarged and scrolled to. A value of -1 makes the next sync treat any line
     * as new, which is how setVisibleRange forces a fresh highlight and scroll even on the same
     * line.
     */
    private int lastScrollIndex = -1;
    boolean touching = false;// 是否正在触摸屏幕
    private float scrollX = 0;
    private float lineScrollOffset = 0;//当前行的高亮偏移
    private float highlightScale = 1.2F;//放大倍数
    /**
     * Time the countdown icons count toward: the first sentence start, the start of a line picked
     * by a seek, or the start of the line after a long gap.
     */
    long drawStartTime = 0;
    float textSize = 0;//字体大小
    /**
     * Gap between two lines: pauseEndTime is when the earlier line ends and pauseStartTime is when
     * the next one begins; -1 in both means no gap is recorded.
     */
    private long pauseStartTime = -1;
    private long pauseEndTime = -1;
    private long totalTime = 0;
    /**
     * Last wrapped line whose start is not after the total time given to setTotalTime; when
     * positive it caps the line a drag can pick.
     */
    private int endLineIndex = -1;
    /**
     * When set by setOnstartDrawWordTime, drawStopIcons shows stopIconCount icons regardless of
     * time; otherwise the count comes from the time left.
     */
    private boolean showStopIcons = false;
    private int stopIconCount = 0;
    private boolean userScrolling = false;
    private long firstSentenceTime = 0;//第一句歌词的开始时间

    private List<Sentence> lastSentences = null;

    /**
     * Margins are static, so setMargins on any instance changes the wrapping width and the rend
     * width check for every LyricView.
     */
    public static class MarginConfig {
        static int leftMargin = 30;
        static int rightMargin = 30;
    }

    private long lastStopTime = 0L;

    /**
     * Visible line range; -1 in either bound shows every line. Lines outside it are made
     * INVISIBLE, not GONE, so they keep their space and the row-based scroll arithmetic still
     * holds.
     */
    public int startLine = -1;
    public int endLine = -1;

    /**
     * Last wrapped line reported to the listener, so each line change notifies once rather than on
     * every sync.
     */
    int lastNotifiedIndex = -1;


    int topPadding = (int) ScreenUtil.dipToPx(20.0F);
    int lineSpacing = (int) ScreenUtil.dipToPx(20.0F);

    View seekToolBar = null;
    /**
     * Created with the no-argument Handler constructor, so it delivers the delayed seek on the
     * looper of the thread that built the view.
     */
    private Handler handler = new HandlerCallback(this);
    private LyricRender.SeekToCallback seekCallback = null;
    private float downRawY = 0;
    private boolean dragging = false;
    /**
     * Set when a drag-picked seek is issued; syncLyricData then only refreshes time until the
     * player reports a time within 50 ms of seekTargetTime.
     */
    boolean seekPending = false;
    long seekTargetTime = 0L;
    /**
     * Only the seek snap animation is kept here; the playback-follow scrolls use local animators,
     * so a new drag can cancel only a running seek snap.
     */
    ObjectAnimator scrollAnimator = null;
    private int lastScrollY = 0;
    private LyricTextView lastHighlightView = null;
    private Paint paint = new Paint();
    /**
     * Larger paint used to wrap sentences into lines, so a line that fits at this size still fits
     * when enlarged as the highlighted line.
     */
    private Paint highlightPaint;

    /**
     * Both paints start at the configured manual-lyrics font size, and initPaint also stores that
     * size in textSize for every line view. highlightPaint is then scaled by highlightScale, for
     * example 40 px becomes 48 px.
     */
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(paint, R.color.lyric_color);
        highlightPaint = new Paint();
        initPaint(highlightPaint, R.color.lyric_color);
        highlightPaint.setTextSize(highlightPaint.getTextSize() * highlightScale);
    }

    private void syncLyricData() {
        // While a seek is pending or a touch is active, only the sentence list and time are
        // refreshed, so the dragged or seeking position is not overwritten by playback indexes.
        if (seekPending || touching) {
            // End seekPending if player has caught up
            if (lyricData != null && lyricData.getAllSentences() != null) {
                sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
                currentTime = lyricData.getCurrentTime();
                // Example: seekTargetTime 12000 ends the wait once the reported time reaches
                // 11950.
                if (seekPending && currentTime >= seekTargetTime - 50) {
                    seekPending = false;
                }
            }
            return;
        }
        // Order matters: getCurrentData refreshes the sentence list and indexes that
        // getRealCurrentData compares and maps to wrapped lines.
        getCurrentData();
        getRealCurrentData();
    }

    /**
     * Scrolls the line at scrollIndex to the top padding over 500 ms; the listener clears touching
     * at the end, so playback updates stay blocked until the scroll settles.
     */
    private void scrollToCurrentLine() {
        if (lyricContainer != null) {
            scrollTargetView = (LyricTextView) lyricContainer.getChildAt(scrollIndex);
            final int scrollToY = scrollTargetView.getTop();
            scrollTargetView.invalidate();
            Log.d(TAG, "scrollToCurrent: " + scrollIndex);
            ObjectAnimator scrollAnimator =
                    ObjectAnimator.ofInt(this, "scrollY", new int[]{scrollToY - topPadding}).setDuration(500);

            scrollAnimator.addListener(new ScrollToCurrentListener(this));
            scrollAnimator.start();
        }
        invalidate();
    }

    /**
     * 获取各种歌词数据
     */
    private void getCurrentData() {
        // With no data or no sentence list, every field keeps its previous value.
        if (lyricData != null && lyricData.getAllSentences() != null) {
            sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
            currentTime = lyricData.getCurrentTime();// 获取时间
            sentenceCount = lyricData.getSentenceCount();// 计算句数
            currentSentenceIndex = lyricData.getCurrentSentenceIndex();// 获取句子索引
            sentencePercent = lyricData.getSentencePercent();// 当前歌词的进度
            currentSentence = lyricData.getCurrentSentence();// 获取当前句子
            currentWord = lyricData.getCurrentWord();// 获取当前字
            wordPercent = lyricData.getWordPercent();// 获取字的进度
            if (currentSentence != null) {
                currentSentenceText = currentSentence.getContent();// 获取当前句子的文字
            }
            highlightedWordCount = lyricData.getCurrentWordIndex();// 获取已唱字数

            Log.d("percent===", "getSentencePercent==" + sentencePercent);
            Log.d("percent===", "getWordPercent==" + wordPercent);
            Log.d(TAG, "getCurrentData: time: " + currentTime + "; mCurrentSentenceIndex: " + currentSentenceIndex);

        }
    }

    //当前歌词需要滚动的大小
    private float getLyricScrollX() {
        if (currentSentence == null || "".equals(currentSentence)) {
            return 0;
        }
        if (currentWord == null || "".equals(currentWord.getContent())) {
            return 0;
        }
        // Fill width is the sung words' width plus the fraction of the current word: if the sung
        // text measures 40 px, the current word 20 px and wordPercent is 0.5, the result is 50 px.
        float PerWordWidth = paint.measureText(currentWord.getContent());
        float HaveSingStrBeforeCurrent = paint.measureText(getSentenceText(currentSentence, highlightedWordCount));
        float scrollx = HaveSingStrBeforeCurrent + PerWordWidth
                * wordPercent;
        AppLog.log("scrollx===", scrollx + ":"
                + highlightedWordCount);
        return scrollx;

    }

    @SuppressLint("NewApi")
    private void getRealCurrentData() {
        // First call, or any sentence list that differs by equals from the previous one, rebuilds
        // all line views; later calls with the same list take the update path below.
        if (sentencesChanged(sentences)) {
            Log.d(TAG, "ccc");
            List<LyricSentence> s = buildRealSentences(sentences);
            // An empty wrap result leaves the previous views in place, but sentencesChanged has
            // already stored the new list as the last one.
            if (s == null || s.size() == 0) return;
            realSentences = s;
            realSentenceCount = realSentences.size();
            // The scroll view holds exactly one child, the vertical container, which is replaced
            // on every rebuild.
            removeAllViews();
            lyricContainer = new LinearLayout(getContext());
            lyricContainer.setOrientation(LinearLayout.VERTICAL);
            addView(lyricContainer, -1, -1);
            Log.d(TAG, "init all lyric textview");
            for (int i = 0; i < realSentences.size(); i++) {
                LyricTextView lyricTextView = new LyricTextView(getContext());
                lyricTextView.setGravity(Gravity.CENTER);
                Sentence s0 = realSentences.get(i);
                Log.d(TAG, "sentence" + i + ":" + s0.getContent() + "; starttime: " + s0.getTimeStart() + "; endTime: " + s0.getTimeEnd());
                lyricTextView.setText(s0.getContent());
                lyricTextView.setTextSize(ScreenUtil.pxToSp(textSize));
                lyricTextView.setTextColor(this.getResources().getColor(R.color.white));
                lyricTextView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                lyricTextView.setShadowLayer(1.2f, 0.0f, 1f, Color.BLACK);
                lyricTextView.position = s0.getPosition();
                Log.d(TAG, "mPosition:" + i + "-----" + (lyricTextView.position == Sentence.Position.LEFT ? "LEFT" : "RIGHT"));
                final int alphaa = i;
                float alpha = 1F - alphaa * (0.2F);
                if (alpha < 0.2F)
                    alpha = 0.2F;
                int color = lyricTextView.getCurrentTextColor();
                lyricTextView.setTextColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
                // Applies the visible range to the new views, since setVisibleRange only reaches
                // views that already exist.
                if (startLine != -1 && endLine != -1) {
                    if (i >= startLine && i <= endLine) {
                    } else {
                        lyricTextView.setVisibility(View.INVISIBLE);
                    }
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // The last line's bottom margin is roughly the view height minus one line and its
                // spacing, so even the last line can be scrolled up to the top padding.
                lp.topMargin = i == 0 ? topPadding : lineSpacing;
                lp.bottomMargin = i == realSentences.size() - 1 ? getHeight() - lineHeight - lineSpacing : 0;
                lyricContainer.addView(lyricTextView, lp);
            }
        } else {
            // scrollX is the fill width within the whole source sentence; the wrapped-line lookups
            // below depend on it.
            scrollX = getLyricScrollX();
            if (realSentences == null || realSentences.size() == 0) return;
            // Before the first sentence starts, or before a gap ends, the first line is kept as
            // the countdown target and no line is highlighted.
            if (drawStartTime > currentTime) {
                scrollTargetView = (LyricTextView) lyricContainer.getChildAt(0);
                postInvalidate();
                return;
            }

            realSentenceIndex = getRealCurrentSentenceIndex();
            highlightView = (LyricTextView) lyricContainer.getChildAt(realSentenceIndex);
            // lineHeight is read lazily because the first child has no height until the container
            // has been laid out.
            if (lineHeight == 0 && lyricContainer != null && lyricContainer.getChildAt(0) != null) {
                lineHeight = lyricContainer.getChildAt(0).getHeight();
            }
            Sentence realSentence = getAllRealSentences().get(realSentenceIndex);

            if (realSentenceIndex == 0) {
                scrollIndex = 0;
                scrollTargetView = (LyricTextView) lyricContainer.getChildAt(scrollIndex);
            }
            targetScrollIndex = realSentenceIndex;
            if (realSentence != null) {
                long pureTime = 0;
                // A negative first-word timestamp is subtracted from the end, which extends the
                // line: start 10000, span 3000 and first word at -200 give 13200.
                if (realSentence.getFirstWord() != null && realSentence.getFirstWord().getTimestamp() < 0) {
                    pureTime = realSentence.getFirstWord().getTimestamp();
                }
                long end = (realSentence.getTimeStart() + realSentence.getTimespan());
                // Once playback passes that end, the scroll moves on to the next line ahead of its
                // own update.
                if (lyricData.getCurrentTime() > end - pureTime
                        && scrollIndex < getAllRealSentences().size()) {
                    scrollIndex = targetScrollIndex = realSentenceIndex + 1;
                    // Past the last line there is no next view, so both indexes fall back to the
                    // current line.
                    if (scrollIndex == getAllRealSentences().size()) {
                        targetScrollIndex = realSentenceIndex;
                        scrollIndex = realSentenceIndex;
                    }
                }
            }
            AppLog.log(TAG, "mScrollIndex: " + scrollIndex + "; mLastScrollIndex: " + lastScrollIndex + "; mRealCurrentSentenceIndex: " + realSentenceIndex);
            // Runs only when the target line changes: the old line shrinks back to scale 1 and
            // loses its fill, the new line grows to highlightScale over 400 ms, and the view
            // scrolls so the new line sits at the top padding.
            if (this.lastScrollIndex != targetScrollIndex && lyricContainer != null) {
                if (lastScrollIndex >= 0) {
                    LyricTextView lastHighlightView = (LyricTextView) lyricContainer.getChildAt(lastScrollIndex);
                    if (lastHighlightView != null) {
                        lastHighlightView.setTextColor(this.getResources().getColor(R.color.white));
                        lastHighlightView.setTextSize(ScreenUtil.pxToSp(textSize));
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(lastHighlightView, "scaleX", lastHighlightView.getScaleX(), 1.0F).setDuration(400);
                        anim1.start();
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(lastHighlightView, "scaleY", lastHighlightView.getScaleY(), 1.0F).setDuration(400);
                        anim2.start();
                        lastHighlightView.highlightWidth = 0;
                        lastHighlightView.invalidate();
                    }
                }
                scrollTargetView = (LyricTextView) lyricContainer.getChildAt(targetScrollIndex);
                if (scrollTargetView != null) {
                    scrollTargetView.setTextColor(this.getResources().getColor(R.color.white));
                    scrollTargetView.setTextSize(ScreenUtil.pxToSp(textSize));
                    ObjectAnimator anim1 = ObjectAnimator.ofFloat(scrollTargetView, "scaleX", scrollTargetView.getScaleX(), highlightScale).setDuration(400);
                    anim1.start();
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(scrollTargetView, "scaleY", scrollTargetView.getScaleY(), highlightScale).setDuration(400);
                    anim2.start();
                    final int scrollToY = scrollTargetView.getTop();
                    scrollTargetView.invalidate();
                    ObjectAnimator scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", new int[]{scrollToY - topPadding});
                    scrollAnimator.addListener(new ScrollSyncListener(this));
                    scrollAnimator.setDuration(500).start();
                    // Recorded only when the target view exists, so a missing child is retried on
                    // the next sync.
                    lastScrollIndex = targetScrollIndex;
                }
            }
            // Only the highlighted line carries a fill width and every other line is cleared. LRCX
            // data uses the word-level width; other data uses the width of the sentence's first
            // wrapped line.
            if (highlightView != null) {
                for (int i = 0; i < lyricContainer.getChildCount(); i++) {
                    LyricTextView textView = (LyricTextView) lyricContainer.getChildAt(i);
                    if (textView == highlightView) {
                        if (lyricData.getLrcx()) {
                            highlightView.highlightWidth = scrollX;
                        } else {
                            highlightView.highlightWidth = getRealLineScrollX();
                        }
                    } else {
                        textView.highlightWidth = 0;
                    }
                    textView.invalidate();
                }
            }
            // The listener receives the source sentence index, so a sentence wrapped over two
            // lines is reported twice with the same index.
            if (lastNotifiedIndex != realSentenceIndex) {
                lastNotifiedIndex = realSentenceIndex;
                if (lineChangeListener != null) {
                    lineChangeListener.onLyricLineChange(currentSentenceIndex);
                }
            }
        }
    }

    //当前歌词是显示行的行索引
    private int getRealCurrentSentenceIndex() {
        // Without wrapped lines the source index is used unchanged.
        if (realSentences == null || realSentences.size() == 0) {
            return currentSentenceIndex;
        }
        // Maps fill progress to one of the sentence's wrapped lines by adding line widths until
        // they cover scrollX.
        int startIndex = getRealStartIndex();
        int lines = countLinesAt(realSentences, currentSentenceIndex);
        if (lines == 1) return startIndex;
        // Progress past the full sentence width returns the sentence's last wrapped line.
        if (scrollX > paint.measureText(currentSentenceText)) {
            return startIndex+lines-1;
        } else {
            float len = 0;
            int i = 0;
            // Example: lines of 100 px and 80 px with scrollX 130; after the first line the total
            // is 100, after the second 180, so the loop stops at the second line and returns start
            // index plus 1.
            for ( ; i < lines ; i++) {
                if (i + startIndex > realSentenceCount - 1) {
                    return realSentenceCount - 1;
                }
                len += paint.measureText(realSentences.get(i + startIndex).getContent());
                if (len >= scrollX) break;
            }
            return startIndex + i;
        }
    }

    /**
     * Returns the full width of the sentence's first wrapped line unless that line is the last one
     * overall, in which case it returns scrollX.
     */
    private float getRealLineScrollX() {
        float realScrollX = scrollX;
        int realSentenceIndex = getRealStartIndex();
        if (realSentenceIndex < realSentenceCount - 1) {
            realScrollX = paint.measureText(realSentences.get(realSentenceIndex).getContent());
        }
        Log.d(TAG, "realScrollX=====" + realScrollX + "realSentenceIndex=====" + realSentenceIndex);
        return realScrollX;
    }

    /**
     * Subtracts from scrollX the widths of the sentence's wrapped lines that come before
     * realSentenceIndex, giving the progress within the current line: 130 px across lines of 100
     * px then 80 px leaves 30 px.
     */
    private float getRealScrollX() {

        float realScrollX = scrollX;
        int realSentenceIndex = getRealStartIndex();
        int gap = this.realSentenceIndex - realSentenceIndex;
        for (int i = 0; i < gap; ) {
            if (realSentenceIndex + i < realSentenceCount - 1) {
                realScrollX -= paint.measureText(realSentences.get(realSentenceIndex + i).getContent());
                i++;
            }
        }
        Log.d(TAG, "gap======" + gap + ",realx======" + realScrollX + ",mScrollX======" + scrollX + "realSentenceIndex=====" + realSentenceIndex);
        return realScrollX;
    }

    /**
     * Finds the first wrapped line whose source index matches the current sentence; 0 when none
     * matches.
     */
    private int getRealStartIndex() {
        int realSentenceIndex = 0;
        for (LyricSentence sentence : realSentences) {
            if (sentence.getIndex() == currentSentenceIndex) {
                realSentenceIndex = sentence.getRealIndex();
                break;
            }
        }
        return realSentenceIndex;
    }

    /**
     * Snaps to the line picked by a drag. It dims from that line, asks the player to seek to its
     * start, marks the seek as pending and scrolls the line to the top padding over 300 ms.
     * SeekAnimationListener clears touching when the scroll ends, which lets rend resume.
     */
    final void scrollToSeekPosition() {
        if (lyricContainer != null) {
            realSentenceIndex = currentSentenceIndex;
            dimLines(realSentenceIndex, -1);
            scrollTargetView = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex);
            final int scrollToY = scrollTargetView.getTop();
            scrollTargetView.invalidate();
            Sentence s = realSentences.get(currentSentenceIndex);
            if (seekCallback != null) {
                long seekToTime = s.getTimeStart();
                // On the first line, a start later than 2 s seeks 1 s earlier to give a lead-in:
                // 5000 becomes 4000. The pending target below keeps the unadjusted start.
                if (currentSentenceIndex == 0 && seekToTime > 2000) {
                    seekToTime -= 1000;
                }
                seekCallback.seekTo(seekToTime);
            }
            seekPending = true;
            seekTargetTime = s.getTimeStart();
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(scrollTargetView, "scaleX", scrollTargetView.getScaleX(), highlightScale).setDuration(300);
            anim1.start();
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(scrollTargetView, "scaleY", scrollTargetView.getScaleY(), highlightScale).setDuration(300);
            anim2.start();
            // Cancels an earlier seek snap so two snaps never fight over scrollY.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", new int[]{scrollToY - topPadding}).setDuration(300);
            scrollAnimator.addListener(new SeekAnimationListener(this));
            scrollAnimator.start();
        }
        invalidate();
        Log.d(TAG, "scrollToSeek: mCurrentSentenceIndex: " + currentSentenceIndex);
    }

    /**
     * Returns false; rend stays blocked only while userScrolling is true, and this clears it.
     */
    public boolean stopUserScroll() {
        userScrolling = false;
        return false;
    }

    /**
     * Scrolls to the top and reapplies the stored visible range, which also clears the gap window,
     * seek target and last scroll index. It then clears every fill and restores the 0.2-step
     * fading from the first line.
     */
    public void resetLyricView() {
        smoothScrollTo(0, 0);
        setVisibleRange(startLine, endLine);
        if (lyricContainer == null) return;
        for (int i = 0; i < lyricContainer.getChildCount(); i++) {
            LyricTextView textView = (LyricTextView) lyricContainer.getChildAt(i);
            textView.highlightWidth = 0;
            float alpha = 1F - i * (0.2F);
            if (alpha < 0.2F)
                alpha = 0.2F;
            int color = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    @Override
    public List<LyricSentence> getAllRealSentences() {
        return realSentences;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Does not call the superclass drawing; it only works out the countdown target and draws the
     * icons.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (hasLyricData && lyricData != null && realSentences != null) {
            Sentence s = realSentences.get(realSentenceIndex);
            Sentence nextSentence = null;
            // On the first line the gap window is cleared and the countdown targets the first
            // sentence start captured in rend.
            if (realSentenceIndex == 0) {
                pauseStartTime = -1;
                pauseEndTime = -1;
                drawStartTime = firstSentenceTime;
            }
            // During a pending seek the countdown targets the start of the line being sought.
            if (seekPending) {
                drawStartTime = s.getTimeStart();
            } else {
                if (realSentenceIndex < realSentences.size() - 1) {
                    nextSentence = realSentences.get(realSentenceIndex + 1);
                }
                if (s != null && nextSentence != null) {
                    long currentEndTime = s.getTimeStart() + s.getTimespan();
                    long diff = nextSentence.getTimeStart() - currentEndTime;

                    // A gap over 3 s to the next line is recorded once: with the current line
                    // ending at 20000 and the next starting at 25000, the window is 20000 to
                    // 25000.
                    if (pauseEndTime < 0 && diff > 3000) {
                        pauseEndTime = currentEndTime;
                        pauseStartTime = nextSentence.getTimeStart();
                    }
                    // Once playback passes the end of the current line, the countdown moves to the
                    // next line's start and the forced icons are turned off; the window then moves
                    // on to the next long gap.
                    if (lyricData.getCurrentTime() > pauseEndTime && pauseStartTime > 0) {
                        drawStartTime = pauseStartTime;
                        showStopIcons = false;
                        if (diff > 3000) {
                            pauseEndTime = currentEndTime;
                            pauseStartTime = nextSentence.getTimeStart();
                        }
                    }
                }
            }
            drawStopIcons(canvas, drawStartTime, lyricData.getCurrentTime());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLyricData) {
            return super.onTouchEvent(event);
        }
        // With lyrics loaded but touch disabled, every event is consumed, so the lyrics cannot be
        // scrolled by hand.
        if (!isTouchEnabled()) {
            return true;
        }
        // Dragging needs at least two lines and a measured line height, since the picked line is
        // worked out from row height.
        if (realSentences != null && realSentences.size() >= 2 && 0 != lineHeight) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touching = true;
                    lastScrollY = getScrollY();
                    dragging = false;
                    Log.d(TAG, "ACTION_DOWN: " + lastScrollY + "; rawY: " + event.getRawY());
                    Log.d(TAG, "ACTION_DOWN: " + lastScrollY + "; issmoll: " + isSmoothScrollingEnabled());
                    downRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag starts only after a vertical move of more than 5 px. It stops a
                    // running seek snap, shows the seek bar, returns the playing line to its plain
                    // style without fill, and drops any pending seek from an earlier release.
                    if (!dragging && Math.abs(event.getRawY() - downRawY) > 5) {
                        Log.d(TAG, "begin show");
                        dragging = true;
                        if (scrollAnimator != null && scrollAnimator.isRunning()) {
                            scrollAnimator.cancel();
                        }
                        if (seekToolBar != null) {
                            seekToolBar.setVisibility(View.VISIBLE);
                        }
                        if (highlightView != null) {
                            if (highlightView.position == Sentence.Position.LEFT) {
                                highlightView.setTextAppearance(getContext(), R.style.lyric_left_text);
                            } else {
                                highlightView.setTextAppearance(getContext(), R.style.lyric_text);
                            }
                            highlightView.highlightWidth = 0;
                            highlightView.invalidate();
                        }
                        if (handler != null) {
                            handler.removeMessages(SEEK_MESSAGE_WHAT);
                        }
                    }
                    // Every move, including before the drag threshold, repicks the line from the
                    // current scroll offset.
                    updateIndexFromScroll(event);
                    Log.d(TAG, "ACTION_MOVE: " + lastScrollY + "; rawY: " + event.getRawY());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // After a drag, touching stays true until the seek snap finishes; a tap clears
                    // it at once and only redims from the current index.
                    if (dragging) {
                        updateIndexFromScroll(event);
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(SEEK_MESSAGE_WHAT, 300);
                        } else {
                            scrollToSeekPosition();
                            touching = false;
                        }
                    } else {
                        touching = false;
                        dimLines(currentSentenceIndex, -1);
                    }
                    Log.d(TAG, "ACTION_UP: " + lastScrollY + "; scrollY: " + getScrollY());
                    // Up and cancel are consumed here and not passed on to the scroll view.
                    return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setEmptyLyric() {
        this.errorMessage = EMPTY_ERROR;
        postInvalidate();
    }

    public void setError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * 设置歌词数据
     */
    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public void setMargins(int leftMargin, int rightMargin) {
        MarginConfig.leftMargin = leftMargin;
        MarginConfig.rightMargin = rightMargin;
    }

    @Override
    public void setOnLyricLineChangeListener(LyricRender.LyricLineChangeListener listener) {
        this.lineChangeListener = listener;
    }

    /**
     * A value from 1 to 5 forces that many countdown icons; any other value switches back to
     * time-based icons.
     */
    public void setOnstartDrawWordTime(int time) {

        if (time <= 5 && time > 0) {
            showStopIcons = true;
            stopIconCount = time;
        } else {
            showStopIcons = false;
        }
    }

    public void setSeekToCallback(final LyricRender.SeekToCallback callback) {
        this.seekCallback = callback;
    }

    public void setSeekToolBar(View seekToolBar) {
        this.seekToolBar = seekToolBar;
    }

    /**
     * Finds the last wrapped line starting no later than totalTime. With starts 0, 5000 and 12000
     * and a total of 10000, endl ends at 1. The total is stored only when endl is positive, so an
     * equal total is rechecked after a zero or -1 result.
     */
    public void setTotalTime(long totalTime) {
        if (totalTime > 0 && this.totalTime != totalTime) {
            int endl = -1;
            if (realSentences != null) {
                for (Sentence s : realSentences) {
                    Log.d(TAG, "sentence.getTimeStart: " + s.getTimeStart());
                    if (s != null && s.getTimeStart() > totalTime) {
                        break;
                    }
                    endl++;
                }
            }
            Log.d(TAG, "totalTime: " + totalTime + "; endl: " + endl);
            endLineIndex = endl;
            if (endLineIndex > 0) {
                this.totalTime = totalTime;
            }
        }
    }

    public boolean isTouching() {
        return touching;
    }

    public boolean startUserScroll() {
        userScrolling = true;
        return true;
    }

    /**
     * Converts the configured size from dp to pixels and also stores it in textSize, so the last
     * paint initialised sets the size used by line views.
     */
    private void initPaint(Paint paint, int color) {
        float sizeDp = Config.record_manual_lyrics_font_size;
        float sizePx = DensityUtils.toPixels(getContext(), sizeDp);
        paint.setColor(getContext().getResources().getColor(color));
        this.textSize = sizePx;
        paint.setTextSize(sizePx);
    }
    @Override
    public void attachChrusDrawableOther(Bitmap bitmap) {
        bottomBackground = bitmap;
    }

    /**
     * Fades lines from start downward; offset 0 or less runs to the last line, otherwise offset
     * lines. With start 3 the opacities are 1.0, 0.8, 0.6, and so on, and lines above start are
     * left untouched. Only the alpha of each line's current colour is replaced.
     */
    public void dimLines(int start, int offset) {
        int end = offset <= 0? lyricContainer.getChildCount(): offset + start;
        for (int i = start; i < lyricContainer.getChildCount() && i < end; i++) {
            LyricTextView textView = (LyricTextView) lyricContainer.getChildAt(i);
            float alpha = 1F - (i - start) * (0.2F);
            if(alpha <0.2F)alpha=0.2F;
            int color = textView.getCurrentTextColor();
            textView.setTextColor(Color.argb((int) (alpha * 255), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    // 在目标行上方绘制倒计时图标
    private void drawStopIcons(Canvas canvas, long lineStartTime, long playTime) {
        // Icons are drawn 1.5 icon widths apart, starting from a row centred as if five icons were
        // shown, with their tops 1.5 icon heights above the target line.
        if (showStopIcons) {
            int count = stopIconCount;
            if (scrollTargetView == null)
                return;
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = ((BitmapDrawable) this.getResources()
                        .getDrawable(R.drawable.record_img_stop)).getBitmap();
                float left = (int) (i * bitmap.getWidth() * 1.5)
                        + (getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2;
                float top = scrollTargetView.getTop() - (int) (bitmap.getHeight() * 1.5);

                canvas.drawBitmap(bitmap, left, top, null);
            }
        } else {
            long diff = lineStartTime - playTime;
            if (diff <= 5000 && diff >= 0) {
                // One icon per started second left: 3500 ms left gives 4 icons, 0 ms gives 1 and
                // 5000 ms gives 6.
                int count = (int) (diff / 1000) + 1;
                if (scrollTargetView == null)
                    return;
                for (int i = 0; i < count; i++) {
                    Bitmap bitmap = ((BitmapDrawable) this.getResources()
                            .getDrawable(R.drawable.record_img_stop)).getBitmap();
                    float left = (int) (i * bitmap.getWidth() * 1.5)
                            + (getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2;
                    float top = scrollTargetView.getTop() - (int) (bitmap.getHeight() * 1.5);

                    canvas.drawBitmap(bitmap, left, top, null);
                }
            } else {
                return;
            }
        }
    }

    /**
     * 更新歌词数据
     */
    @Override
    public void rend(LyricData lyricData) {
        // Before layout viewWidth is 0, so with 30 px margins on each side the check is -60 and
        // nothing is done until the view is sized.
        if (viewWidth - (MarginConfig.leftMargin + MarginConfig.rightMargin) < 0)
            return;
        if (lyricData == null) {
            this.lyricData = null;
            postInvalidate();
            return;
        }
        // While the user touches, drags or scrolls, or while paused, incoming data is ignored so
        // the dragged position is not moved.
        if (touching || paused || userScrolling) return;
        // Without any sentence there is nothing to show, and the view keeps its last state.
        if (lyricData.getAllSentences() == null || lyricData.getAllSentences().isEmpty()) return;
        this.lyricData = lyricData;
        // The first sentence time is captured once per reset.
        if (drawStartTime == 0 || firstSentenceTime == 0) {
            Sentence first = (Sentence) this.lyricData.getAllSentences().iterator().next();
            drawStartTime = first.getTimeStart();
            firstSentenceTime = drawStartTime;
            AppLog.log("onstartDrawWord", drawStartTime + "======");
        }
        // hasLyricData is set only after a sync, so onDraw and onTouchEvent wait for the first
        // real update.
        syncLyricData();
        hasLyricData = true;
        invalidate();
    }

    /**
     * Compares lists with equals, so a new list with equal contents does not trigger a rebuild;
     * the first call always reports a change.
     */
    private boolean sentencesChanged(List<Sentence> sentences) {
        if (null != lastSentences && sentences.equals(lastSentences)) {
            return false;
        }
        lastSentences = sentences;
        return true;
    }

    //设置可显示歌词行。start 开始显示的行
    //end最后一个可显示的歌词行
    public void setVisibleRange(int start, int end) {
        startLine = start;
        endLine = end;
        // Changes apply to existing views only if there are more of them than end, which is always
        // true when end is -1.
        if (lyricContainer != null && lyricContainer.getChildCount() > end) {
            for (int i = 0; i < lyricContainer.getChildCount(); i++) {
                LyricTextView textView = (LyricTextView) lyricContainer.getChildAt(i);
                if (start == -1 || end == -1) {
                    textView.highlightWidth = 0;
                    textView.setVisibility(View.VISIBLE);
                } else {
                    if (i < start || i > end) {
                        lyricContainer.getChildAt(i).setVisibility(View.INVISIBLE);
                    } else {//可显示的行，偏移清零
                        scrollX = 0;
                        lineScrollOffset = 0;
                        textView.highlightWidth = 0;
                        textView.setVisibility(View.VISIBLE);
                        textView.invalidate();
                    }

                }
            }
        }
        // Clearing the gap window and the last scroll index makes the next sync re-highlight and
        // scroll to the playing line.
        pauseStartTime = -1;
        pauseEndTime = -1;
        seekTargetTime = 0l;
        lastScrollIndex = -1;
    }

    private void updateSeekText(long time) {
        if (seekToolBar == null) {
            return;
        }
        final TextView textView = (TextView) seekToolBar.findViewById(R.id.seekbar_text);
        textView.setText(DurationFormatter.format(time));
    }

    @Override
    public void attachChrusDrawableMe(Bitmap bitmap) {
        topBackground = bitmap;
    }

    /**
     * Joins the contents of the first wordCount words; with a count of 0 or less it returns an
     * empty string.
     */
    public String getSentenceText(Sentence s, int wordCount) {
        String text = "";
        int i = 0;
        for (Word word : s.getWords()) {
            if (i >= wordCount) {
                break;
            }
            text += word.getContent();
            i++;
        }
        return text;
    }
    /**
     * Counts the wrapped lines of one source sentence, stopping at the first line of a later
     * sentence; this relies on lines being ordered by source index.
     */
    private int countLinesAt(List<LyricSentence> sentences, int sentenceIndex) {
        int count = 0;
        for (int i = 0; i < sentences.size(); i++) {
            if (sentences.get(i).getIndex() == sentenceIndex)
                count++;
            if (sentences.get(i).getIndex() > sentenceIndex)
                break;
        }
        return count;
    }

    /**
     * Picks one of four text styles from the line's side and highlight state. A highlighted line
     * near the reading row is scaled between highlightScale and 1 by its distance from that row.
     */
    private void setLineHighlight(LyricTextView view, boolean highlight) {
        if (view == null) return;
        int styleId = view.position == Sentence.Position.LEFT?
                (highlight?R.style.lyric_left_highlight_text:R.style.lyric_left_text):
                (highlight?R.style.lyric_highlight_text:R.style.lyric_text);
        view.setTextAppearance(getContext(), styleId);
        // Distance in rows from the reading position: half a row away gives diffLine 0.5 and a
        // scale of 1.1 with highlightScale 1.2.
        float diffY = view.getTop() - lineSpacing - getScrollY();
        float dy = lineHeight + lineSpacing;
        float diffLine = (diffY / (dy * 1.0F));
        if (highlight && Math.abs(diffLine) < 1.0f) {
            view.setScaleX((float) (highlightScale - (highlightScale - 1.0) * Math.abs(diffLine)));
            view.setScaleY((float) (highlightScale - (highlightScale - 1.0) * Math.abs(diffLine)));
        } else {
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
        }
    }

    /**
     * Works out the line under the reading position from scrollY, shows its start time in the seek
     * bar, highlights it and fades the six lines from it downward.
     */
    private void updateIndexFromScroll(MotionEvent event) {
        if (lyricContainer != null && lyricContainer.getChildCount() >= 2) {
            int scrollY = getScrollY();
            int lastScrollY = this.lastScrollY;
            this.lastScrollY = scrollY;
            // Row arithmetic with integer division: lineHeight 50, spacing 40 and scrollY 200 give
            // (200 + 50) / 90 = 2.
            currentSentenceIndex = (scrollY + lineHeight) / (lineHeight + lineSpacing);
            // Clamped to the visible range when set (0 and the last line otherwise), then to
            // endLineIndex so a drag cannot pick a line past the song's length.
            currentSentenceIndex = Math.max(startLine <= 0 ? 0 : startLine, currentSentenceIndex);
            currentSentenceIndex = Math.min(currentSentenceIndex, endLine <= 0 ? realSentences.size() - 1 : endLine);
            Log.d(TAG, "mCurrentSentenceIndex: " + currentSentenceIndex + "; scrollY: " + scrollY + "; textViewHeight: " + (lineHeight + lineSpacing) + "; dip40: " + (ScreenUtil.dipToPx(30.0F) + lineSpacing));
            if (this.endLineIndex > 0) {
                this.currentSentenceIndex = Math.min(currentSentenceIndex, this.endLineIndex);
                Log.d(TAG, "totalEndLine: " + endLineIndex + "; currentSentenceIndex: " + currentSentenceIndex);
            }
            final LyricTextView currentTextView = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex);
            updateSeekText(realSentences.get(currentSentenceIndex).getTimeStart());
            setLineHighlight(currentTextView, true);
            // The previously picked line loses its highlight when the pick changes.
            if (lastHighlightView != currentTextView) {
                setLineHighlight(lastHighlightView, false);
            }
            lastHighlightView = currentTextView;

            // The neighbours are restyled as plain lines; the line above is restyled only from
            // index 2 up.
            if (currentSentenceIndex > 1) {
                LyricTextView sentence = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex - 1);
                setLineHighlight(sentence, false);
            }
            if (currentSentenceIndex < realSentences.size() - 1) {
                LyricTextView sentence = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex + 1);
                setLineHighlight(sentence, false);
            }
            dimLines(currentSentenceIndex, 6);
        }
    }

    //根据宽度来分行
    private List<LyricSentence> buildRealSentences(Collection<Sentence> sentences) {

        // Wraps sentences to the view width minus both margins, measured with the enlarged
        // highlight paint.
        LyricHelper lyricLayout = new LyricHelper();
        return lyricLayout.getRealSentence(sentences, viewWidth
                        - MarginConfig.leftMargin - MarginConfig.rightMargin,
                highlightPaint);
    }

    /**
     * Enabled through setCanTouch; it defaults to false, so dragging is off until enabled.
     */
    public boolean isTouchEnabled() {
        return canTouch;
    }

    public void setPaintTextSize(float v) {
        paint.setTextSize(v);
    }

    /**
     * Runs 300 ms after a drag ends (SEEK_MESSAGE_WHAT): hides the seek bar and snaps to the
     * line the drag picked.
     */
    private static class HandlerCallback extends Handler {
        private final LyricView view;

        HandlerCallback(LyricView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEEK_MESSAGE_WHAT) {
                if (view.seekToolBar != null) {
                    view.seekToolBar.setVisibility(View.GONE);
                }
                // touching stays true through this snap and is cleared by SeekAnimationListener
                // when the scroll ends.
                view.scrollToSeekPosition();
            }
        }
    }

    /**
     * End of the scroll back to the playing line: the touch that held updates is over.
     */
    private static class ScrollToCurrentListener extends AnimatorListenerAdapter {
        private final LyricView view;

        ScrollToCurrentListener(LyricView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.touching = false;
        }
    }

    /**
     * End of the scroll that follows playback to a new line: fades the lines from that line on.
     * targetScrollIndex is read at the end, so a line change during the scroll is what fades.
     */
    private static class ScrollSyncListener extends AnimatorListenerAdapter {
        private final LyricView view;

        ScrollSyncListener(LyricView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.dimLines(view.targetScrollIndex, -1);
        }
    }

    /**
     * End of the snap to the line picked by a drag: the touch that held updates is over.
     */
    private static class SeekAnimationListener extends AnimatorListenerAdapter {
        private final LyricView view;

        SeekAnimationListener(LyricView view) {
            this.view = view;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.touching = false;
        }
    }
}
