/*
 * Shows time-synced lyrics as a vertical stack of text views, one per display line, highlighting
 * and scrolling to the line being sung and letting the user drag to pick a line to seek to. Each
 * updateLyric call copies playback state from a LyricData. When the sentence list has changed, it
 * rebuilds the child views, splitting long sentences to the available width through LyricHelper.
 * Otherwise it moves the highlight, the scroll position and the sung-width progress of the current
 * line. Touch handling switches into a drag mode that blocks updates, tracks the line nearest the
 * top, and after release seeks through the SeekCallback, with the deferred step run by a Handler
 * message. onDraw draws a row of countdown icons above the highlighted line before the first line,
 * before a sought line and before a line that follows a long gap.
 */
package com.gallavia.ksing.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.os.Message;

import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricDisplay;
import com.gallavia.ksing.lyric.LyricDisplay.SeekCallback;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Every child of lyricContainer is cast to LyricTextView, so only views of that type may be added
 * as lines.
 */
@SuppressLint("ClickableViewAccessibility")
public class LyricView extends SlowScrollView implements LyricDisplay {
    /**
     * Sentinel that setEmptyLyric stores in error.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    private static final String TAG = "LyricViewTouch";

    /**
     * Message code posted 300 ms after a drag ends; handling it runs scrollToSeek and ends touch
     * mode, and a new drag removes it before it fires.
     */
    private static final int HIDE_MESSAGE = 600;
    public String error;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private LyricData lyricData;
    /**
     * Measured size from onSizeChanged; viewWidth minus both margins is the split width, and
     * updateLyric ignores data while that difference is negative.
     */
    private int viewWidth = 0, viewHeight = 0;
    private int pendingSeek = 0;
    private boolean hasData = false;
    /**
     * While true, updateLyric drops incoming data.
     */
    private boolean dataLocked = false;


    /**
     * Cleared by setCanTouch(false); onTouchEvent then passes every event straight to the
     * superclass.
     */
    private boolean touchEnabled = true;

    private long currentTime = 0;
    /**
     * Sentence list last read from lyricData; whether it equals lastSentences decides if the child
     * views are rebuilt.
     */
    private ArrayList<Sentence> sentences = null;
    private int currentLine = 0;
    /**
     * During playback this is the sung sentence index reported by lyricData, but while dragging
     * updateIndexFromScroll overwrites it with a display-line index, which scrollToSeek and
     * dimLines then use; the next normal update replaces it again.
     */
    private int currentSentenceIndex = 0;
    private Sentence currentSentence = null;
    private float sentencePercent = 0;
    private String currentSentenceText = "";
    /**
     * Number of words of the current sentence already passed; getSentenceText joins that many
     * words to measure the sung prefix.
     */
    private int wordIndex = 0;
    private float wordPercent = 0;
    private Word currentWord = null;
    /**
     * Display lines from LyricHelper, one per child of lyricContainer and in the same order;
     * getIndex gives the source sentence, and getRealStartIndex takes getRealIndex as that
     * sentence's first display line.
     */
    private List<LyricHelper.LyricSentence> splitSentences = null;
    /**
     * Display line that holds the sung position, from getRealCurrentSentenceIndex; onDraw and
     * getRealScrollX read it.
     */
    private int realIndex = 0;
    /**
     * Line shown highlighted and scrolled to: equal to realIndex, or one past it when the current
     * line is about to end.
     */
    int highlightIndex = 0;


    /**
     * Cached splitSentences.size(), used to cap display-line indices.
     */
    private int splitCount = 0;
    private int targetIndex = 0;
    /**
     * Highlighted line that has already been styled and scrolled to; -1 forces the next update to
     * restyle and scroll, as setLineRange does.
     */
    private int lastHighlightIndex = -1;
    /**
     * True from ACTION_DOWN until a tap ends or the deferred seek runs; updateLyric drops data
     * meanwhile.
     */
    boolean touching = false;
    /**
     * Width in pixels, measured with measurePaint, of the part of the current sentence sung so
     * far, including the current word's fraction.
     */
    private float lyricScrollX = 0f;
    private float offsetX = 0f;
    /**
     * Scale of the highlighted line; linePaint is enlarged by the same factor, so split widths
     * allow for the enlarged line.
     */
    private float scaleFactor = 1.2f;

    /**
     * Time the countdown icons count down to: the first sentence's start, a sought line's start,
     * or the start of a line after a gap of more than 3 s.
     */
    long drawStartTime = 0;
    float textSize = 0f;
    /**
     * Pending gap found by onDraw: lineEndTime is when the line before the gap ends and
     * nextLineStart is when the next line begins; -1 means none is pending.
     */
    private long nextLineStart = -1;
    private long lineEndTime = -1;
    /**
     * Last accepted length passed to setTotalTime; endLineIndex is the last display line starting
     * at or before it, and it caps the drag selection.
     */
    private long totalTime = 0;
    private int endLineIndex = -1;


    /**
     * When true, drawRecordIcons draws a fixed wordsToDraw icons; when false, it draws a countdown
     * of one icon per remaining second.
     */
    private boolean drawWordsEnabled = false;
    private int wordsToDraw = 0;
    /**
     * Set between startUserSeek and endUserSeek; updateLyric drops data while it is set.
     */
    private boolean userSeeking = false;
    /**
     * Start of the first sentence, kept so onDraw can return the countdown to it whenever the
     * first line is current.
     */
    private long initialTime = 0;
    private List<Sentence> lastSentences = null;
    private long lastUpdateTime = 0L;
    /**
     * Inclusive range of display lines shown. Lines outside it are made invisible and drag
     * selection is clamped to it; -1 in either bound means no range.
     */
    public int startIndex = -1;
    public int endIndex = -1;
    int selectedIndex = -1;

    /**
     * The fields are static, so the margins are shared by every LyricView and setMargins on one
     * instance changes the split width of all.
     */
    public static class Margins {
        static int left = 30;
        static int right = 30;
    }

    /**
     * topPadding is the gap kept above the highlighted line when scrolling and above the first
     * line; linePadding separates the other lines.
     */
    int topPadding = DensityUtils.dpToPx(20);
    int linePadding = DensityUtils.dpToPx(20);
    LinearLayout lyricContainer;
    LyricTextView currentView;
    LyricTextView targetView;
    int pendingIndex;
    /**
     * Height of the first child, read lazily once it is laid out; onTouchEvent ignores drags until
     * it is known, because the line-from-scroll formula depends on it.
     */
    int lineHeight;

    View seekToolBar = null;
    /**
     * Runs the deferred post-drag seek on HIDE_MESSAGE.
     */
    private Handler handler = new LyricHandler(this);

    private SeekCallback seekCallback = null;
    private float downRawY = 0;
    private boolean scrolling = false;

    /**
     * Set by scrollToSeek; while it is set, updateData refreshes only sentences and time, and it
     * is cleared once playback time comes within 50 ms of seekTargetTime.
     */
    boolean seeking = false;
    long seekTargetTime = 0;
    /**
     * Scroll animation of the last post-drag seek; a new drag cancels it before scrolling by hand.
     */
    ObjectAnimator scrollAnimator = null;


    /**
     * Scroll offset at touch down, then replaced on each drag index update.
     */
    private int lastScrollY = 0;

    /**
     * Line highlighted by the previous drag update; it is unhighlighted when the drag moves to a
     * different line.
     */
    private LyricTextView previousView = null;


     private Paint measurePaint = new Paint();  // for measuring text width
     private Paint linePaint;  // for measuring line breaks


    /**
     * Both paints get the lyric color and size. linePaint is then enlarged by scaleFactor for
     * splitting, while measurePaint keeps the plain size for sung-width measures; initPaint also
     * sets textSize, which each new line view uses.
     */
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(measurePaint, R.color.main_color_all, R.dimen.lyric_size);
        linePaint = new Paint();
        initPaint(linePaint, R.color.main_color_all, R.dimen.lyric_size);


        linePaint.setTextSize(linePaint.getTextSize() * scaleFactor);


    }


    /**
     * While seeking or touching, only sentences and time are refreshed and highlight and scroll
     * stay as they are; otherwise the full state is read and the child views are rebuilt or
     * advanced.
     */
    private void updateData() {
        if (seeking || touching) {
            if (lyricData == null || lyricData.getAllSentences() == null) {
                return;
            }
            sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
            currentTime = lyricData.getCurrentTime();
            // The 50 ms slack ends seeking when the player reports a time just short of the
            // target, e.g. target 12000 and time 11960.
            if (seeking && currentTime >= seekTargetTime - 50) {
                seeking = false;
            }
        } else {
            getCurrentData();
            getRealCurrentData();
        }
    }

    /**
     * Animates scrollY over 500 ms so the targetIndex line's top sits topPadding below the view's
     * top; targetIndex must name an existing child.
     */
    private void scrollToCurrent() {
        if (lyricContainer != null) {
            targetView = (LyricTextView) lyricContainer.getChildAt(targetIndex);
            int targetTop = targetView.getTop();
            targetView.invalidate();
            Logger.d(TAG, "scrollToCurrent: " + targetIndex);
            ObjectAnimator scrolY = ObjectAnimator.ofInt(this, "scrollY",
                    new int[]{targetTop - topPadding}).setDuration(500);
            scrolY.addListener(new AnimatorListenerAdapter() {
            });
            scrolY.start();
        }
        invalidate();
    }


    /**
     * Copies all playback fields from lyricData; with no data or no sentence list it returns early
     * and the old values stay.
     */
    private void getCurrentData() {
        if (lyricData == null || lyricData.getAllSentences() == null) {
            return;
        }
        sentences = (ArrayList<Sentence>) lyricData.getAllSentences();
        currentTime = lyricData.getCurrentTime();

        currentLine = lyricData.getSentenceCount();
        currentSentenceIndex = lyricData.getCurrentSentenceIndex();
        sentencePercent = lyricData.getSentencePercent();
        currentSentence = lyricData.getCurrentSentence();
        currentWord = lyricData.getCurrentWord();

        wordPercent = lyricData.getWordPercent();

        // With no current sentence, currentSentenceText keeps the previous sentence's text.
        if (currentSentence != null) {
            currentSentenceText = currentSentence.getContent();
        }
        wordIndex = lyricData.getCurrentWordIndex();

        Logger.d("percent===", "getSentencePercent==" + sentencePercent);
        Logger.d("percent===", "getWordPercent==" + wordPercent);
        Logger.d(TAG, "getCurrentData: time: " + currentTime + "; mCurrentSentenceIndex: " + currentSentenceIndex);
    }

    /**
     * Returns the sung width: the width of the words before the current one plus the current
     * word's width scaled by wordPercent, e.g. a 100 px prefix and a 40 px word at 0.5 give 120
     * px; with no current sentence or word it is 0.
     */
    private float getLyricScrollX() {
        if (currentSentence == null
                || "".equals(currentSentence)
                || currentWord == null
                || "".equals(currentWord.getContent())) {
            return 0;
        }

        return measurePaint.measureText(getSentenceText(currentSentence, wordIndex))
                + measurePaint.measureText(currentWord.getContent()) * wordPercent;
    }

    /**
     * When the sentence list has changed, this builds one child text view per display line. For
     * the same list, it works out the current display line, moves the highlight and scroll, and
     * sets each line's progress width.
     */
    @SuppressLint("NewApi")
    private void getRealCurrentData() {
        if (isSentencesChanged(sentences)) {
            // 重新构造整个 lyric view
            Logger.d("ccc");
            // An empty split result returns early, so the old views stay.
            List<LyricSentence> splitSentenceList = splitSentences(sentences);
            if (splitSentenceList == null || splitSentenceList.size() == 0) {
                return;
            }
            splitSentences = splitSentenceList;
            splitCount = splitSentences.size();
            // All children are dropped and a fresh vertical container holds the new lines, so
            // child index i matches splitSentences index i.
            removeAllViews();
            lyricContainer = new LinearLayout(getContext());
            lyricContainer.setOrientation(LinearLayout.VERTICAL);
            addView(lyricContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Logger.d(TAG, "init all lyric textview");
            for (int i = 0; i < splitSentences.size(); i++) {
                // 初始化lyric
                LyricTextView textView = new LyricTextView(getContext());
                textView.setGravity(Gravity.CENTER);
                LyricSentence sentence = splitSentences.get(i);
                Logger.d("sentence" + i + ":" + sentence.getContent() + "; starttime: "
                        + sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd());
                Logger.d(TAG, "sentence" + i + ":" + sentence.getContent() + "; starttime: "
                        + sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd());
                textView.setText(sentence.getContent());
                textView.setTextSize(textSize);
                textView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                textView.setShadowLayer(1.2F, 0.0F, 1.0F, Color.BLACK);

                // With a left icon set, an icon goes only on the first line and wherever the
                // singer side changes from the line before: LEFT lines get leftIcon and others get
                // rightIcon if it is set; lines without an icon get a 30 dp height, matching the
                // icon size.
                Drawable iconDrawable = null;
                if (leftIcon != null) {
                    if (i == 0 || splitSentences.get(i - 1).getPosition() != sentence.getPosition()) {
                        if (sentence.getPosition() == Sentence.Position.LEFT) {
                            iconDrawable = new BitmapDrawable(leftIcon);
                        } else {
                            if (rightIcon != null) {
                                iconDrawable = new BitmapDrawable(rightIcon);
                            }
                        }
                    }
                    if (iconDrawable != null) {
                        int size = DensityUtils2.dip2px(getContext(), 30);
                        int padding = DensityUtils2.dip2px(getContext(), 5);
                        iconDrawable.setBounds(0, 0, size, size);
                        textView.setCompoundDrawablePadding(padding);
                        textView.setCompoundDrawables(iconDrawable, null, null, null);
                        textView.setUserIconWidth(size, padding);
                    } else {
                        textView.setHeight(DensityUtils2.dip2px(getContext(), 30));
                    }
                }


                // 添加行位置信息
                textView.position = sentence.getPosition();
                Logger.d("mPosition:" + i + "-----" + (textView.position == Sentence.Position.LEFT ? "LEFT" : "RIGHT"));
                if (textView.position == Sentence.Position.LEFT) {
                    // The style is applied before the alpha fade, since the fade reads the color
                    // the style sets.
                    textView.setTextAppearance(getContext(), R.style.lyric_left_text);
                } else {
                    textView.setTextAppearance(getContext(), R.style.lyric_text);
                }
                // Lines fade by position: the alpha factor is 1.0 minus 0.2 per line, floored at
                // 0.2, so the first line is opaque, the next ones get roughly 204, 153 and 102
                // alpha, and from the fifth line on 51.
                float colorAdjust = 1.0f - i * 0.2f;
                if (colorAdjust < 0.2f) {
                    colorAdjust = 0.2f;
                }
                int originalTextColor = textView.getCurrentTextColor();

                // apply the color filter to the original text color:
                int newColor = Color.argb((int) (colorAdjust * 255), Color.red(originalTextColor), Color.green(originalTextColor), Color.blue(originalTextColor));
                textView.setTextColor(newColor);


                // When a range is set, lines outside it stay invisible but keep their layout
                // space, so scroll offsets per line do not shift.
                if (startIndex != -1 && endIndex != -1) {
                    if (i < startIndex || i > endIndex) {
                        textView.setVisibility(INVISIBLE);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                params.topMargin = i == 0 ? topPadding : linePadding;
                // The last line gets a bottom margin of the view height less one row, so it can
                // scroll up to the top slot; on the first build lineHeight is still 0 and counts
                // for nothing here.
                params.bottomMargin = i == splitSentences.size() - 1 ? (getHeight() - lineHeight - linePadding) : 0;
                lyricContainer.addView(textView, params);
            }
        } else {
            // The sung width must be known before the display line is chosen from it.
            lyricScrollX = getLyricScrollX();
            if (splitSentences == null || splitSentences.size() == 0) {
                return;
            }
            realIndex = getRealCurrentSentenceIndex();
            currentView = (LyricTextView)lyricContainer.getChildAt(realIndex);
            // Row height is taken from the first child once it has been laid out.
            if (lineHeight == 0) {
                if (lyricContainer != null && lyricContainer.getChildAt(0) != null) {
                    lineHeight = lyricContainer.getChildAt(0).getHeight();
                }
            }
            LyricSentence curSentence = getAllRealSentences().get(realIndex);

            // At the first line the target is reset, so the early-advance check below starts from
            // the beginning again.
            if (realIndex == 0) {
                targetIndex = 0;
                targetView = (LyricTextView) lyricContainer.getChildAt(targetIndex);
            }
            highlightIndex = realIndex;
            // Lead time is the last word's span capped at 800 ms; the highlight moves to the next
            // line that long before the current one ends.
            long totalTime;
            if(curSentence != null) {
                if (curSentence.getLastWord().getTimespan() < 800) {
                    totalTime = curSentence.getLastWord().getTimespan();
                } else {
                    totalTime = 800;
                }
                // A line ends at its start plus the last word's offset and span, e.g. start 10000
                // with the last word at 2000 lasting 500 gives 12500 and a lead of 500, so the
                // next line is highlighted after 12000.
                long finalTime = curSentence.getTimeStart() + curSentence.getLastWord().getTimestamp()
                        + curSentence.getLastWord().getTimespan();


                if (lyricData.getCurrentTime()  > finalTime - totalTime) {
                    if (targetIndex < getAllRealSentences().size()) {
                        targetIndex = realIndex + 1;
                        highlightIndex = realIndex + 1;
                        // Past the last line the highlight stays on the current one.
                        if (targetIndex == getAllRealSentences().size()) {
                            highlightIndex = targetIndex = realIndex;
                        }
                    }
                }

            }

            // Restyling, rescaling and scrolling run only when the highlighted line changes, not
            // on every update.
            if (lastHighlightIndex != highlightIndex && lyricContainer != null) {
                if (lastHighlightIndex >= 0) {
                    // The previous line returns to its normal style and scale 1 over 400 ms and
                    // loses its progress fill.
                    LyricTextView lastView = (LyricTextView) lyricContainer.getChildAt(lastHighlightIndex);
                    if (lastView != null) {
                        if (lastView.position == Sentence.Position.LEFT) {
                            lastView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        } else {
                            lastView.setTextAppearance(getContext(), R.style.lyric_text);
                        }
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(lastView, "scaleX", lastView.getScaleX(), 1).setDuration(400);
                        scaleX.start();
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(lastView, "scaleY", lastView.getScaleY(), 1).setDuration(400);
                        scaleY.start();
                        lastView.progressWidth = 0;
                        lastView.invalidate();
                    }
                }
                targetView = (LyricTextView) lyricContainer.getChildAt(highlightIndex);
                if (targetView != null) {

                    if (targetView.position == Sentence.Position.LEFT) {
                        targetView.setTextAppearance(getContext(), R.style.lyric_left_highlight_text);
                    } else {
                        targetView.setTextAppearance(getContext(), R.style.lyric_highlight_text);
                    }
                    // The new line grows to scaleFactor over 400 ms while the view scrolls its top
                    // to topPadding below the view top over 500 ms.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX", targetView.getScaleX(), scaleFactor).setDuration(400);
                    scaleX.start();
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY", targetView.getScaleY(), scaleFactor).setDuration(400);
                    scaleY.start();
                    int targetTop = targetView.getTop();
                    targetView.invalidate();
                    ObjectAnimator scrolY = ObjectAnimator.ofInt(this, "scrollY",
                            new int[]{targetTop - topPadding});
                    scrolY.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lastHighlightIndex = highlightIndex;
                        }
                    });
                    scrolY.setDuration(500);
                    scrolY.start();
                    // Set at once as well as on animation end, so later updates during the scroll
                    // don't start it again.
                    lastHighlightIndex = highlightIndex;
                }
            }

            // Only the line holding the sung position shows progress; every other line's fill is
            // cleared.
            if (currentView != null) {
                for (int i = 0; i < lyricContainer.getChildCount(); i++) {
                    LyricTextView childView = (LyricTextView) lyricContainer.getChildAt(i);
                    if (childView == currentView) {
                        currentView.progressWidth = getRealScrollX();
                    } else {
                        childView.progressWidth = 0;
                    }
                    childView.invalidate();
                }
            }

        }

    }

    /**
     * Maps the current source sentence and the sung width to a display line: start from the
     * sentence's first display line, then add the widths of its lines until the sum reaches the
     * sung width. E.g. a sentence split into 200 px and 150 px lines with 250 px sung: 200 < 250
     * and 350 ≥ 250, so the result is start + 1.
     */
    private int getRealCurrentSentenceIndex() {
        if (splitSentences == null || splitSentences.size() == 0) {
            // Without display lines the source index is returned as it is.
            return currentSentenceIndex;
        }
        int index = getRealStartIndex();
        int length = countSentencesAt(splitSentences, currentSentenceIndex);
        if (length == 1) {
            return index;
        }
        // When the sung width passes the whole sentence width, the index moves one past the
        // sentence's split lines, capped at the last line.
        if (lyricScrollX > measurePaint.measureText(currentSentenceText)) {
            return Math.min(index + length, splitCount - 1);
        }
        // If the sum never reaches the sung width, the loop ends with i equal to length, one past
        // the sentence's lines.
        float sum = 0;
            int i;
            for (i = 0;i<length; i++) {
                if (index + i > splitCount - 1) {
                    return splitCount - 1;
                }
                sum += measurePaint.measureText(splitSentences.get(i+index).getContent());
                if (sum >= lyricScrollX) {
                    break;
                }
            }
            return i+ index;
    }


    /**
     * Turns the sung width of the whole sentence into a width within the current display line by
     * subtracting the widths of the sentence's lines before it, e.g. 250 px sung with a 200 px
     * first line leaves 50 px on the second.
     */
    private float getRealScrollX() {
        float realScrollX = lyricScrollX;
        int realSentenceIndex = getRealStartIndex();
        int highlightStartIndex = realIndex - realSentenceIndex;
        for (int i = 0; i < highlightStartIndex; i++) {
            if (realSentenceIndex + i < splitCount - 1) {
                realScrollX -= measurePaint.measureText(splitSentences.get(realSentenceIndex + i).getContent());
            }
        }
        Logger.d("LyricViewTouch", "gap======" + highlightStartIndex + "realSentenceIndex=====" + realSentenceIndex);
        return realScrollX;
    }


    /**
     * Returns getRealIndex of the first display line whose source index is the current sentence,
     * or 0 when none matches.
     */
    private int getRealStartIndex() {
        int start = 0;
        for (LyricSentence sentence : splitSentences) {
            if (sentence.getIndex() == currentSentenceIndex) {
                start = sentence.getRealIndex();
                break;
            }
        }
        return start;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Works out the countdown target time and draws the icons; the lyric text itself is drawn by
     * the child views. Nothing is drawn before data arrives or lines exist.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData || lyricData == null) {
            return;
        }

        if (splitSentences == null) {
            return;
        }

        LyricSentence realCurSentence = splitSentences.get(realIndex);
        Sentence currentSentence = null;

        // Back at the first line, the countdown target returns to the first sentence's start and
        // any pending gap is dropped.
        if (realIndex == 0 ) {
            nextLineStart = -1;
            lineEndTime = -1;
            drawStartTime = initialTime;
        }

        // During a seek the countdown runs to the current line's start.
        if (seeking) {
            drawStartTime = realCurSentence.getTimeStart();
        } else {
            if (realIndex < splitSentences.size() - 1) {
                currentSentence = splitSentences.get(realIndex + 1);
            }


            if (realCurSentence != null && currentSentence != null) {
                // A gap over 3 s between this line's end and the next line's start is recorded
                // once; when playback passes that end, the countdown switches to the next line's
                // start and fixed-count mode is turned off. E.g. a line ending at 20000 with the
                // next at 25000 gives 5000, so from 20001 the icons count down to 25000.
                long curSentenceEndTime = realCurSentence.getTimeStart()
                        + realCurSentence.getLastWord().getTimestamp()
                        + realCurSentence.getLastWord().getTimespan();

                long gap = currentSentence.getTimeStart() - curSentenceEndTime;
                if (lineEndTime < 0 && gap > 3000) {
                    lineEndTime = curSentenceEndTime;
                    nextLineStart = currentSentence.getTimeStart();
                }

                if (lyricData.getCurrentTime()  > lineEndTime && nextLineStart > 0) {
                    drawStartTime = nextLineStart;
                    drawWordsEnabled = false;

                    if (gap > 3000) {
                        lineEndTime = curSentenceEndTime;
                        nextLineStart = currentSentence.getTimeStart();
                    }
                }
            }
        }

        drawRecordIcons(canvas, drawStartTime, lyricData.getCurrentTime());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Drags pick a line to seek to. Touches go to the plain scroll view until there is data, touch
     * is enabled, at least two display lines exist and the row height is known.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasData || !isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        if (splitSentences == null || splitSentences.size() < 2) {
            return super.onTouchEvent(event);
        }
        if (lineHeight == 0) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        switch (action) {
            // touching blocks lyric updates for the whole gesture; the starting scroll offset and
            // raw Y mark where the drag began.
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastScrollY = getScrollY();
                scrolling = false;
                Logger.d(TAG, "ACTION_DOWN: " + lastScrollY + "; rawY: " + event.getRawY());
                Logger.d(TAG, "ACTION_DOWN: " + lastScrollY + "; issmoll: " + isSmoothScrollingEnabled());

                downRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move of more than 5 px enters drag mode once: a running seek scroll stops, the
                // seek toolbar shows, the playing line loses its highlight and fill, and a pending
                // deferred seek is removed.
                if (!scrolling && Math.abs(event.getRawY() - downRawY) > 5) {
                    Logger.d(TAG, "begin show");
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        scrollAnimator.cancel();
                    }
                    if (seekToolBar != null) {
                        seekToolBar.setVisibility(VISIBLE);
                    }

                    if (currentView != null) {
                        if (currentView.position == Sentence.Position.LEFT) {
                            currentView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        } else {
                            currentView.setTextAppearance(getContext(), R.style.lyric_text);
                        }
                        currentView.progressWidth = 0;
                        currentView.invalidate();
                    }
                    scrolling = true;
                    if (handler != null) {
                        handler.removeMessages(HIDE_MESSAGE);
                    }
                }
                // Each move picks the line from the scroll offset, then the superclass scrolls the
                // content.
                updateIndexFromScroll(event);
                Logger.d(TAG, "ACTION_MOVE: " + lastScrollY + "; rawY: " + event.getRawY());

                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a drag, the seek runs 300 ms later through the handler and touching stays
                // set until then; a plain tap ends touch mode at once and refades lines from the
                // current index.
                if (scrolling) {
                    updateIndexFromScroll(event);
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(HIDE_MESSAGE, 300);
                    } else {
                        scrollToSeek();
                        touching = false;
                    }
                } else {
                    touching = false;
                    dimLines(currentSentenceIndex, -1);
                }
                Logger.d(TAG, "ACTION_UP: " + lastScrollY + "; scrollY: " + getScrollY());

                // Up and cancel are consumed here and not passed to the superclass.
                return true;
            default:
                return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setCanTouch(boolean canTouch) {
        this.touchEnabled = canTouch;
    }

    /**
     * Marks the lyric as empty with EMPTY_ERROR and requests a redraw, which postInvalidate allows
     * from any thread.
     */
    public void setEmptyLyric() {
        error = EMPTY_ERROR;
        postInvalidate();
    }

    public void setError(String err) {
        this.error = err;
    }

    /**
     * Set or clear the lyricData object.
     */
    public void setLyricData(LyricData data) {
        this.lyricData = data;
    }

    /**
     * Set margins
     *
     * @param left  - margin at left
     * @param right - margin at right
     */
    public void setMargins(int left, int right) {
        // Writes the shared static margins, so it affects every instance and the split width of
        // the next rebuild.
        Margins.left = left;
        Margins.right = right;
    }


    /**
     * Counts from 1 to 5 switch on fixed-count icon mode with that many icons; any other value
     * switches it off in favour of the countdown.
     */
    public void setOnstartDrawWordTime(int onStartDrawWord) {
        if (onStartDrawWord > 5 || onStartDrawWord <= 0) {
            drawWordsEnabled = false;
            return;
        }

        drawWordsEnabled = true;
        wordsToDraw = onStartDrawWord;
    }

    @Override
    public void setSeekToCallback(SeekCallback callback) {
        seekCallback = callback;
    }

    public void setSeekToolBar(View seekToolBar) {
        this.seekToolBar = seekToolBar;
    }

    /**
     * Records the last display line that starts at or before totalTime, with lines in ascending
     * start order, e.g. starts 0, 5000 and 9000 with a total of 7000 give index 1. The time is
     * kept only when that index is above 0; otherwise the same total is recomputed on a later
     * call.
     */
    public void setTotalTime(long totalTime) {
        if (totalTime <= 0 || this.totalTime == totalTime) {
            return;
        }
        int endl = -1;
        if (splitSentences != null) {
            for (Sentence sentence : splitSentences) {
                Logger.d(TAG, "sentence.getTimeStart: " + sentence.getTimeStart());
                if (sentence != null && sentence.getTimeStart() > totalTime) {
                    break;
                }
                endl++;
            }
        }
        Logger.d(TAG, "totalTime: " + totalTime + "; endl: " + endl);
        endLineIndex = endl;
        if (endLineIndex > 0) {
            this.totalTime = totalTime;
        }
    }

    public boolean isTouching() {
        return touching;
    }

    /**
     * Blocks updateLyric until endUserSeek is called; both methods return fixed values.
     */
    public boolean startUserSeek() {
        userSeeking = true;
        return true;
    }

    public boolean endUserSeek() {
        userSeeking = false;
        return false;
    }

    /**
     * Scrolls back to the top, reapplies the current line range, then clears every line's fill and
     * refades it from the first line; the line views must already exist.
     */
    public void resetLines() {
        smoothScrollTo(0, 0);
        setLineRange(startIndex, endIndex);

        for (int i = 0; i < lyricContainer.getChildCount(); i++) {
            LyricTextView view = (LyricTextView) lyricContainer.getChildAt(i);
            view.progressWidth = 0;

            float colorAdjust = 1.0f - i * 0.2f;
            if (colorAdjust < 0.2f) {
                colorAdjust = 0.2f;
            }
            int originalTextColor = view.getCurrentTextColor();

            // apply the color filter to the original text color:
            int newColor = Color.argb((int) (colorAdjust * 255), Color.red(originalTextColor), Color.green(originalTextColor), Color.blue(originalTextColor));
            view.setTextColor(newColor);
        }
    }

    @Override
    public List<LyricSentence> getAllRealSentences() {
        return this.splitSentences;
    }

    /**
     * Sets color and size on the given paint and also sets textSize, the size given to each new
     * line view.
     */
    private void initPaint(Paint measurePaint, int main_color, int lyric_size) {
        measurePaint.setColor(getContext().getResources().getColor(main_color));
        textSize = getContext().getResources().getDimension(lyric_size);
        measurePaint.setTextSize(getContext().getResources().getDimension(lyric_size));
    }


    @Override
    public void setLeftIcon(Bitmap leftIcon) {
        this.leftIcon = leftIcon;
    }

    @Override
    public void setRightIcon(Bitmap rightIcon) {
        this.rightIcon = rightIcon;
    }


    /**
     * Fades lines from offset onward by their distance from it, 0.2 alpha per line down to 0.2; a
     * length of 0 or less runs to the last line, and lines before offset are left as they are. The
     * new alpha replaces the old one rather than multiplying it, so repeated calls don't compound.
     */
    public void dimLines(int offset, int length) {
        int end = length > 0 ? (length + offset) : lyricContainer.getChildCount();
        for (int i = offset; (i < lyricContainer.getChildCount()) && i < end; i++) {
            LyricTextView view = (LyricTextView) lyricContainer.getChildAt(i);
            float colorAdjust = 1.0f - (i - offset) * 0.2f;
            if (colorAdjust < 0.2f) {
                colorAdjust = 0.2f;
            }
            int originalTextColor = view.getCurrentTextColor();

            // apply the color filter to the original text color:
            int newColor = Color.argb((int) (colorAdjust * 255), Color.red(originalTextColor), Color.green(originalTextColor), Color.blue(originalTextColor));
            view.setTextColor(newColor);
        }
    }

    /**
     * Draws a row of stop icons centred on five slots 1.5 icon widths apart, 1.5 icon heights
     * above the highlighted line's top. Fixed mode draws wordsToDraw icons; otherwise one icon per
     * started second left before startTime, only within 5 s: 3400 ms left gives 3400 / 1000 + 1 =
     * 4 icons, and past startTime none.
     */
    private void drawRecordIcons(Canvas canvas, long startTime, long currentTime) {
        if (drawWordsEnabled) {
            int numCircles = wordsToDraw;
            if (targetView == null) {
                return;
            }
            for (int i = 0; i < numCircles; i++) {
                Drawable d = getResources().getDrawable(R.drawable.record_img_stop);
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                // E.g. with a view width of 1080 and a 40 px icon, the five-slot row is 300 px
                // wide, so icons start at 390 and step 60 px.
                float x = (float) ((getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2 + (int) (bitmap.getWidth() * i * 1.5));
                float y = targetView.getTop() - (int) (bitmap.getHeight() * 1.5);
                canvas.drawBitmap(bitmap, x, y, null);
            }
        } else {
            int numCircles;
            long duration = startTime - currentTime;

            if (duration > 5000 || duration < 0) {
                return;
            }

            if (targetView == null) {
                return;
            }

            numCircles = (int) (duration / 1000) + 1;

            for (int i = 0; i < numCircles; i++) {
                Drawable d = getResources().getDrawable(R.drawable.record_img_stop);
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                float x = (float) ((getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2 + (int) (bitmap.getWidth() * i * 1.5));
                float y = targetView.getTop() - (int) (bitmap.getHeight() * 1.5);
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
    }

    /**
     * Entry point for playback updates. Data is ignored while the view is narrower than both
     * margins, and null clears the lyric and redraws. While touching, data-locked or user-seeking,
     * the call is dropped and lyricData keeps its old value.
     */
    @Override
    public void updateLyric(LyricData data) {
        if (viewWidth - (LyricView.Margins.left + LyricView.Margins.right) < 0) {
            return;
        }

        if (data == null) {
            lyricData = null;
            postInvalidate();
            return;
        }

        if (touching || dataLocked || userSeeking) {
            return;
        }
        lyricData = data;
        // The first sentence's start is taken as the starting countdown target, when there is
        // one.
        if ((drawStartTime == 0 || initialTime == 0) && lyricData.getAllSentences() != null
                && lyricData.getAllSentences().iterator().hasNext()) {
            drawStartTime = lyricData.getAllSentences().iterator().next().getTimeStart();
            initialTime = drawStartTime;
        }
        // updateData must follow the lyricData assignment because it reads from it; hasData then
        // lets onDraw and touches proceed.
        updateData();
        hasData = true;
        invalidate();
    }

    /**
     * Compares with the last list by equals, not by identity, and remembers the new one; the first
     * call, with nothing stored, reports a change.
     */
    private boolean isSentencesChanged(List<Sentence> list) {
        if (lastSentences != null && list.equals(lastSentences)) {
            return false;
        }
        lastSentences = list;
        return true;
    }


    /**
     * Stores the visible range. When the container has more children than endIndex, it shows lines
     * in range with fill and sung width cleared and hides the rest, or shows all lines when either
     * bound is -1. It then resets countdown and highlight state, so the next update restyles and
     * scrolls again.
     */
    public void setLineRange(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        if (lyricContainer != null && lyricContainer.getChildCount() > endIndex) {
            for (int i = 0; i < lyricContainer.getChildCount(); i++) {
                LyricTextView lyricView = (LyricTextView) lyricContainer.getChildAt(i);
                if (startIndex != -1 && endIndex != -1) {
                    if (i >= startIndex && i <= endIndex) {
                        lyricScrollX = 0;
                        offsetX = 0;
                        lyricView.progressWidth = 0;
                        lyricView.setVisibility(VISIBLE);
                        lyricView.invalidate();
                    } else {
                        lyricContainer.getChildAt(i).setVisibility(INVISIBLE);
                    }
                } else {
                    lyricView.progressWidth = 0;
                    lyricView.setVisibility(VISIBLE);
                }
            }
        }
        drawWordsEnabled = true;
        nextLineStart = -1;
        lineEndTime = -1;
        seekTargetTime = 0;
        lastHighlightIndex = -1;
    }

    /**
     * Seeks to the display line chosen by dragging, whose index is held in currentSentenceIndex.
     * It dims from that line, seeks through the callback and sets seeking, then scales the line up
     * and scrolls it to the top slot over 300 ms; when the scroll ends it restyles the line and
     * its neighbours and dims six lines.
     */
    final void scrollToSeek() {
        if (lyricContainer != null) {
            realIndex = currentSentenceIndex;
            dimLines(realIndex, -1);
            targetView = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex);
            int targetTop = targetView.getTop();
            targetView.invalidate();
            LyricSentence curSentence = splitSentences.get(currentSentenceIndex);
            if(seekCallback != null){
                long seekPosition = curSentence.getTimeStart();
                // The first line, when it starts after 2 s, is sought 1 s early, e.g. 4500 becomes
                // 3500; seekTargetTime still holds the line's own start.
                if (currentSentenceIndex == 0 && seekPosition > 2000) {
                    seekPosition = seekPosition -1000;
                }
                seekCallback.seekTo(seekPosition);
            }
            seeking = true;
            seekTargetTime = curSentence.getTimeStart();
            ObjectAnimator t0 = ObjectAnimator.ofFloat(targetView, "scaleX", targetView.getScaleX(), scaleFactor).setDuration(300);
            t0.start();
            ObjectAnimator t2 = ObjectAnimator.ofFloat(targetView, "scaleY", targetView.getScaleY(), scaleFactor).setDuration(300);
            t2.start();
            // Any earlier seek scroll is cancelled before the new one starts.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            scrollAnimator = ObjectAnimator.ofInt(this, "scrollY",
                    new int[]{targetTop - topPadding}).setDuration(300);
            scrollAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (seekToolBar != null) {
                        seekToolBar.setVisibility(GONE);
                    }
                    setLineHighlight(targetView, true);
                    if (currentSentenceIndex > 1) {
                        setLineHighlight((LyricTextView) lyricContainer.getChildAt(currentSentenceIndex - 1), false);
                    }
                    if (currentSentenceIndex < splitSentences.size() - 1) {
                        setLineHighlight((LyricTextView) lyricContainer.getChildAt(currentSentenceIndex + 1), false);
                    }

                    dimLines(currentSentenceIndex, 6);
                }
            });
            scrollAnimator.start();
        }
        invalidate();
        Logger.d(TAG, "scrollToSeek: mCurrentSentenceIndex: " + currentSentenceIndex);
    }

    /**
     * Shows the given time, formatted, in the toolbar's seekbar_text view.
     */
    private void updateSeekText(long currentTime) {
        if (seekToolBar == null) {
            return;
        }
        TextView seekText = seekToolBar.findViewById(R.id.seekbar_text);
        seekText.setText(TimeFormatter.format(currentTime));
    }

    /**
     * Joins the contents of the first wordIndex words, e.g. words a, b and c with wordIndex 2 give
     * ab, and 0 gives an empty string.
     */
    public String getSentenceText(Sentence sentence, int wordIndex){
        String res = "";
        int i = 0;
        for(Word word : sentence.getWords()){
            if(i >= wordIndex){
                break;
            }
            res = res + word.getContent();
            i = i+1;
        }
        return res;
    }


    /**
     * Counts the display lines that belong to source sentence index and stops at the first line of
     * a later sentence, so the list must be ordered by source index.
     */
    private int countSentencesAt(List<LyricSentence> splitSentences,int index) {
        int count = 0;
        for (int i = 0; i < splitSentences.size(); i++) {
            if (splitSentences.get(i).getIndex()  == index) {
                count ++;
            }
            if (splitSentences.get(i).getIndex()  > index) {
                break;
            }
        }
        return count;
    }

    /**
     * Styles a line as highlighted or plain and scales it. A highlighted line within one row of
     * the top slot shrinks from scaleFactor toward 1 with distance, e.g. half a row away gives 1.2
     * - 0.2 * 0.5 = 1.1; every other case gets scale 1.
     */
    private void setLineHighlight(LyricTextView view, boolean highlight) {
        if (view == null) {
            return;
        }
        int textAppearance = R.style.lyric_text;
        if (view.position == Sentence.Position.LEFT) {
            textAppearance = highlight ?
                    R.style.lyric_left_highlight_text : R.style.lyric_left_text;
        } else {
            textAppearance = highlight ? R.style.lyric_highlight_text
                    : R.style.lyric_text;
        }
        view.setTextAppearance(getContext(), textAppearance);
        float offset = view.getTop() - linePadding - getScrollY();
        //计算新位置在当前歌词的高低位置
        float ratio = offset / (float) (lineHeight + linePadding * 1.0);
        if (highlight && (Math.abs(ratio) < 1)) {
            view.setScaleX(
                    (float) (scaleFactor - (scaleFactor - 1.0) * (Math.abs(ratio))));
            view.setScaleY(
                    (float) (scaleFactor - (scaleFactor - 1.0) * (Math.abs(ratio))));
        } else {
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    /**
     * Picks the line nearest the top slot as (scrollY + lineHeight) / (lineHeight + linePadding),
     * e.g. 90 px rows with 60 px padding and scrollY 200 give 290 / 150 = 1. The index is clamped
     * to the line range (or to the list when no range is set) and to endLineIndex, then the seek
     * time, highlight and fade follow it.
     */
    private void updateIndexFromScroll(MotionEvent event) {
        if (lyricContainer == null || lyricContainer.getChildCount() < 2) {
            return;
        }
        int scrollY = getScrollY();
        int offset = lastScrollY;
        lastScrollY = scrollY;
        currentSentenceIndex = (scrollY + lineHeight) / (lineHeight + linePadding);
        currentSentenceIndex = Math.max(startIndex > 0 ? startIndex : 0, currentSentenceIndex);
        currentSentenceIndex = Math.min(currentSentenceIndex, endIndex > 0 ? endIndex : splitSentences.size() - 1);
        Logger.d(TAG, "mCurrentSentenceIndex: " + currentSentenceIndex + "; scrollY: " + scrollY + "; textViewHeight: " + (lineHeight + linePadding) + "; dip40: " + (DensityUtils2.dip2px(getContext(), 30) + linePadding));
        if (endLineIndex > 0) {
            currentSentenceIndex = Math.min(currentSentenceIndex, endLineIndex);
            Logger.d(TAG, "totalEndLine: " + endLineIndex + "; currentSentenceIndex: " + currentSentenceIndex);
        }
        LyricTextView view = (LyricTextView) lyricContainer.getChildAt(currentSentenceIndex);
        updateSeekText(splitSentences.get(currentSentenceIndex).getTimeStart());
        setLineHighlight(view, true);
        if (previousView != view) {
            setLineHighlight(previousView, false);
        }
        previousView = view;
        if (currentSentenceIndex > 1) {
            setLineHighlight((LyricTextView) lyricContainer.getChildAt(currentSentenceIndex - 1), false);
        }
        if (currentSentenceIndex < splitSentences.size() - 1) {
            setLineHighlight((LyricTextView) lyricContainer.getChildAt(currentSentenceIndex + 1), false);
        }
        dimLines(currentSentenceIndex, 6);
    }

    /**
     * Splits each sentence into display lines no wider than the view less both margins, measured
     * with the enlarged linePaint.
     */
    private List<LyricSentence> splitSentences(Collection<Sentence> sentences) {
        LyricHelper splitter = new LyricHelper();
        int maxWidth = viewWidth - LyricView.Margins.left - LyricView.Margins.right;
        return splitter.getRealSentence(sentences, maxWidth, linePaint);
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * Changes only measurePaint, which measures the sung width; linePaint keeps its size, so line
     * splitting is unaffected.
     */
    public void setTextSizeValue(float scrollWidth) {
        measurePaint.setTextSize(scrollWidth);
    }

    /**
     * Runs the seek 300 ms after a drag ends (HIDE_MESSAGE), as onTouchEvent does at once when
     * there is no handler: seek to the picked line, then let lyric updates in again.
     */
    private static class LyricHandler extends Handler {
        /**
         * The view the deferred seek runs on.
         */
        private final LyricView view;

        LyricHandler(LyricView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if (msg.what == HIDE_MESSAGE) {
                view.scrollToSeek();
                view.touching = false;
            }
        }
    }
}
