/*
 * Draws a two-line karaoke lyric display on a custom View, fed through LyricRender.rend with
 * LyricData snapshots. rend copies the timing fields out of LyricData, re-wraps sentences to the
 * view width through LyricHelper only when the sentence list differs from the last one seen, then
 * works out which wrapped line is current and how many pixels of it have been sung. Unless an
 * error text is set, onDraw hands off to drawLyrics, which paints the current line with a clipped
 * highlight up to that pixel offset and the next line in the other slot, alternating upper-left
 * and lower-right, plus optional singer icons and countdown markers. An optional index range
 * limits which wrapped lines are painted, and the isSeeking, isDrawing and isPaused flags make
 * rend drop updates while set.
 */
package com.melnodex.oldboy.lyric.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.common.util.DensityUtils;
import com.melnodex.common.util.DimenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.sing.lyric.Config;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KalaOKLyricView extends View implements LyricRender {

    static final String TAG = "KalaOKLyricView";
    static final int HIGHLIGHT_COLOR = 0xFFEE4D39;
    static final int WHITE_COLOR = 0xFFFFFFFF;
    static final int BLACK_COLOR = 0xFF000000;
    static final int SHADOW_COLOR = 0xFF000000;
    static final int GRAY_COLOR = 0xFF888888;
    static final int RED_COLOR = 0xFFFF0000;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private static final int MIN_GAP = 2;
    /**
     * Upper bound for setOnstartDrawWordTime; counts above it, or zero and below, switch the fixed
     * marker count off.
     */
    private static final int MAX_WORD_STEPS = 5;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int visibleLineCount = 0;
    private Paint normalPaint;
    private Paint highlightPaint;
    private Paint grayPaint;
    private Paint shadowPaint;
    private LyricData lyricData;
    /**
     * Set only after a rend call with a non-empty sentence list; onDraw paints lyrics only once
     * this is true.
     */
    private boolean hasLyricData = false;
    /**
     * True while drawLyrics runs; rend drops new data while it is set.
     */
    private boolean isDrawing = false;
    private long currentTime = 0; // 当前播放位置
    private ArrayList<Sentence> sentences = null; // 所有句子
    private int lineCount = 0; // 句子总数
    private int currentSentenceId = 0; // 当前播放句子ID
    private Sentence currentSentence = null; // 当前播放句子
    private float progress = 0; // 句子的播放进度
    private String currentText = ""; // 当前播放句子的内容
    private int currentWordIndex = 0; // 当前播放歌词索引
    private float wordSpeed = 0; // 计算歌词速度
    private Word currentWord = null; // 当前播放歌词
    private List<LyricSentence> realSentences = null; // 歌词排版之后的句子
    private int realCurrentIndex = 0; // 歌词排版之后当前句子
    private int realSentenceCount = 0; // 歌词排版之后句子总数
    /**
     * When non-null and non-empty, onDraw shows only this text, centred, in the highlight colour.
     */
    public String errorText;
    public LyricLineChangeListener lineChangeListener;
    private boolean isSeeking = false;
    private float scrollX = 0; // 当前歌词内容滚动的位置
    /**
     * Pixel offset of the sung position inside the current wrapped line, that is scrollX minus the
     * widths of the earlier wrapped pieces of the same sentence; drawLyrics clips the highlight at
     * this width.
     */
    private float literalScrollX = 0;
    private boolean isPaused = false;
    /**
     * Sentence list seen at the last layout, compared with equals to decide whether wrapping must
     * run again.
     */
    private List<Sentence> previousSentences = null;
    private int lastDrawnIndex = -1;
    int firstVisibleLine = 0;
    int lastVisibleLine = 0;
    final int textPadding = 10;
    boolean isLastSentence = false;
    boolean isLeftAligned = true;
    /**
     * Time, in the same units as getCurrentTime, before which the current line keeps its
     * non-highlight paint and the countdown markers can show.
     */
    long highlightUntil = 0;
    float bitmapHeight;
    float bitmapWidth;
    /**
     * When switched on by setOnstartDrawWordTime, drawWordProgress shows wordDrawCount markers
     * instead of a time-based count, but only while rangeStart is set.
     */
    private boolean isDrawingWords = false;
    private int wordDrawCount = 0;
    /**
     * Inclusive wrapped-line range limiting what drawLyrics paints; -1 means no range. rangeBase
     * keeps the start, or 0, and its parity shifts the line index used for alignment.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    public int rangeBase = 0;
    final float LINE_HEIGHT = 25.0f;
    private float lineSpacingScale = 1.2f;

    /**
     * Order matters: getRealCurrentData reads the sentences, current ids and word progress that
     * getCurrentData has just copied.
     */
    private void refreshData() {
        getCurrentData();
        getRealCurrentData();

    }

    public KalaOKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The stop icon is decoded here only to record its size; font sizes are written into
        // LyricStyle before the paints read LyricStyle.font_size.
        Bitmap stopBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
        bitmapHeight = stopBitmap.getHeight();
        bitmapWidth = stopBitmap.getWidth();

        updateFontSizes();
        normalPaint = new Paint();
        highlightPaint = new Paint();
        grayPaint = new Paint();
        shadowPaint = new Paint();
        initPaint(normalPaint, WHITE_COLOR, LyricStyle.font_size);
        initPaint(highlightPaint, HIGHLIGHT_COLOR, LyricStyle.font_size);
        initPaint(grayPaint, GRAY_COLOR, LyricStyle.font_size);
        initPaint(shadowPaint, SHADOW_COLOR, LyricStyle.font_size);
    }

    /**
     * Converts the configured sp size to pixels and writes it into the static LyricStyle, so the
     * change reaches every instance. With DEFAULT_SCALE 1 the gap equals the font size, e.g. a 20
     * px font gives LINE_GAP 20 and TOTAL_LINE_HEIGHT 40.
     */
    private void updateFontSizes() {
        float fontSizeFactor = (float) Config.record_manual_lyrics_font_size;
        float fontSize = DensityUtils.sp2px(getContext(), fontSizeFactor);
        int temp;
        LyricStyle.font_size = temp = (int) fontSize;
        LyricStyle.LINE_GAP = (int) (LyricStyle.DEFAULT_SCALE * temp);
        float currentFontSizeFactor = (float) Config.record_manual_lyrics_font_size;
        LyricStyle.current_font_size = (int) DensityUtils.sp2px(getContext(), currentFontSizeFactor);
        LyricStyle.TOTAL_LINE_HEIGHT = LyricStyle.font_size + LyricStyle.LINE_GAP;
    }

    /**
     * Returns early, keeping every earlier value, when the data has no sentence list; the cast
     * needs getAllSentences to return an ArrayList or it throws.
     */
    private void getCurrentData() { // 获取当前LyricData
        if (null == lyricData.getAllSentences()) {
            return;
        }
        sentences = (ArrayList<Sentence>) lyricData.getAllSentences(); // 获取句子
        currentTime = lyricData.getCurrentTime(); // 获取当前时间
        lineCount = lyricData.getSentenceCount(); // 获取总行数
        currentSentenceId = lyricData.getCurrentSentenceIndex();
        progress = lyricData.getSentencePercent();
        currentSentence = lyricData.getCurrentSentence(); // 获取当前播放句子
        currentWord = lyricData.getCurrentWord(); // 获取当前播放歌词
        wordSpeed = lyricData.getWordPercent();
        // currentText keeps its earlier value when no sentence is current.
        if (currentSentence != null) {
            currentText = currentSentence.getContent(); // 获得当前播放句子内容
        }
        currentWordIndex = lyricData.getCurrentWordIndex(); // 获得当前播放歌词索引

    }

    private void getRealCurrentData() { // 获取歌词排版之后的LyricData
        // A null or empty layout result keeps the old wrapped lines and count.
        if (isSentencesChanged(sentences)) { // 判断句子是否被改变
            List<LyricSentence> sentences = layoutSentences(this.sentences);
            if ((sentences != null) && sentences.size() != 0) {
                realSentences = sentences; // 歌词排版
                realSentenceCount = realSentences.size(); // 排版后得到的句子总数
            }
        }
        // scrollX is recomputed on every update, even before any wrapped lines exist.
        scrollX = getLyricScrollX(); // 当前歌词内容滚动的位置
        if (realSentences == null || realSentences.size() == 0) {
            return;
        }
        realCurrentIndex = getRealCurrentSentenceIndex(); // 获得排版后的当前句子

        // With a full range set, a current line before its start is pulled up to rangeStart so
        // drawing begins inside the range.
        if (rangeStart != -1 && rangeEnd != -1 && realCurrentIndex < rangeStart)
            realCurrentIndex = rangeStart;

        // Outside literal mode literalScrollX keeps its last value, and while seeking it is
        // frozen.
        if (LyricStyle.literal_mode && !isSeeking) {
            literalScrollX = getRealScrollX();
        }
    }

    /**
     * Pixel width of the sung part of the current sentence: the width of all words before the
     * current one plus the current word's width scaled by its progress fraction. E.g. earlier
     * words of 120 px and a 40 px word at 0.5 give 140. Within 10 time units of the sentence end
     * it returns the full sentence width, and 0 with no current sentence or an empty current word.
     */
    private float getLyricScrollX() { // 获取当前歌词内容滚动的位置
        float scrollX = 0;
        if ((currentSentence == null) || "".equals(currentSentence)) {
            return scrollX;
        }
        if (currentWord == null || "".equals(currentWord.getContent())) {
            return scrollX;
        }
        long timeRemaining = currentSentence.getTimeStart()
                + currentSentence.getTimespan() - currentTime;
        if (timeRemaining < 10) { // 判断句子是否接近结尾
            scrollX = this.normalPaint.measureText(currentSentence.getContent());
            return scrollX;
        }
        float pre = normalPaint.measureText(getPartialText(currentSentence,
                currentWordIndex));
        scrollX = pre + normalPaint.measureText(currentWord.getContent()) * wordSpeed;
        return scrollX;
    }

    /**
     * Maps scrollX to a wrapped line: starting at the sentence's first wrapped line, it sums line
     * widths until the sum reaches scrollX. E.g. pieces of 100 and 80 px with scrollX 130: 100 <
     * 130, then 180 >= 130, so the result is start + 1. A sentence kept on one line returns its
     * start at once, a scrollX past the whole text returns the line after the sentence, and an
     * index past the list returns the last line.
     */
    private int getRealCurrentSentenceIndex() { // 根据滚动位置找出排版后的当前句子
        int startIndex = getRealStartIndex();
        int lineSum = countSentencesAt(realSentences, currentSentenceId);
        if (lineSum == 1) {
            return startIndex;
        }
        if (scrollX > normalPaint.measureText(currentText)) {
            return lineSum + startIndex;
        }
        float total = 0;
        int i;
        for (i = 0; i < lineSum; i++) {
            int index = i + startIndex;
            if (index > realSentenceCount - 1) {
                return realSentenceCount - 1;
            }
            total += normalPaint.measureText(realSentences.get(index).getContent());
            if (total >= scrollX) {
                break;
            }
        }
        return i + startIndex;
    }

    /**
     * Turns scrollX into an offset within the current wrapped line by subtracting the widths of
     * the same sentence's earlier pieces. E.g. scrollX 130, a first piece of 100 px and the
     * current line one past the start give 30. Pieces at or beyond the last wrapped line are not
     * subtracted.
     */
    private float getRealScrollX() {
        int startIndex = getRealStartIndex();
        int relativeIndex = realCurrentIndex - startIndex;
        float total = 0;
        float pre = scrollX;
        for (int i = 0; i < relativeIndex; i++) {
            if (startIndex + i < realSentenceCount - 1) {
                total = this.normalPaint.measureText(realSentences.get(i
                        + startIndex).getContent());
                pre -= total;
            }
        }
        return pre;
    }

    /**
     * Returns getRealIndex of the first wrapped line whose source index equals currentSentenceId,
     * or 0 when none matches.
     */
    private int getRealStartIndex() {
        int startIndex = 0;
        for (LyricSentence tempSentence : realSentences) {
            if (tempSentence.getIndex() == currentSentenceId) {
                startIndex = tempSentence.getRealIndex();
                break;
            }
        }
        return startIndex;
    }

    @Override
    public void attachChrusDrawableOther(Bitmap bitmap) {
        // Icon for LEFT lines; drawLyrics draws icons only when this one is attached.
        this.leftBitmap = bitmap;
    }

    @Override
    public void attachChrusDrawableMe(Bitmap bitmap) {
        // Icon for lines that are not LEFT; drawn only when the left icon is attached too.
        this.rightBitmap = bitmap;
    }

    @Override
    public List<LyricSentence> getAllRealSentences() {
        return realSentences;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Error text takes precedence over lyrics; x is (viewWidth - textWidth) halved by the
        // shift, and the baseline sits at half the height.
        if (!"".equals(errorText) && errorText != null) {
            // 显示错误
            float messageWidth = highlightPaint.measureText(errorText);
            canvas.drawText(errorText, (int) (viewWidth - messageWidth) >> 1,
                    viewHeight >> 1, highlightPaint);
        } else {
            if (hasLyricData && lyricData != null) {
                drawLyrics(canvas);
            } else if (lyricData == null) {
                float messageWidth = grayPaint.measureText("");
                canvas.drawText("", (int) (viewWidth - messageWidth) >> 1,
                        viewHeight >> 1, grayPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth feeds the width check in rend and the wrap width, so rend ignores data until
        // the width exceeds both margins.
        viewWidth = w;
        viewHeight = h;
    }

    public void setError(String error) {
        errorText = error;
    }

    public void setLyricData(LyricData lyricData) {
        // Stores data without refreshing derived fields or hasLyricData; rend does both.
        this.lyricData = lyricData;
    }

    @Override
    public void setOnLyricLineChangeListener(LyricLineChangeListener listener) {
        lineChangeListener = listener;
    }

    public void setOnstartDrawWordTime(int count) {
        // Counts from 1 to MAX_WORD_STEPS switch on a fixed number of markers; any other count
        // switches it off and leaves the old count in place.
        if (count > MAX_WORD_STEPS || count <= 0) {
            isDrawingWords = false;
        } else {
            isDrawingWords = true;
            wordDrawCount = count;
        }
    }

    public void setSeekToCallback(SeekToCallback seekToCallback) {
        this.seekListener = seekToCallback;
    }

    public void setFontSize(float size) {
        // Changes only the four paints; LyricStyle.font_size, used for line positions, keeps its
        // value.
        normalPaint.setTextSize(size);
        highlightPaint.setTextSize(size);
        grayPaint.setTextSize(size);
        shadowPaint.setTextSize(size);
    }

    public boolean resume() {
        // Clearing isPaused lets rend accept data again.
        isPaused = false;
        return false;
    }

    /**
     * 制作歌詞Paint
     */
    private void initPaint(Paint paint, int color, int fontSize) {
        // Every lyric paint gets the bold monospace face and a black shadow offset 5 px down and
        // right; only colour and size come from the caller.
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5f, 5f, 5f, SHADOW_COLOR);
        paint.setColor(color);
        paint.setTextSize(fontSize);
    }

    public boolean pause() {
        // While paused, rend ignores new data, so the display stays on its last state.
        isPaused = true;
        return true;
    }

    /**
     * 更新歌词数据并刷新view，正在绘制、拖动或暂停时不更新
     */
    @Override
    public void rend(LyricData lyricData) {
        // Null data clears lyricData and requests a redraw through postInvalidate, which works
        // from any thread; the invalidate call further down must run on the UI thread.
        float lineWidth = viewWidth - (LyricStyle.LEFT_MARGIN + LyricStyle.RIGHT_MARGIN);
        if (lineWidth < 0) return;
        if (lyricData == null) {
            this.lyricData = null;
            postInvalidate();
            return;
        }
        if (isSeeking || isDrawing || isPaused) {
            return; // 如果正在画图,缓存数据不更新
        }
        // Without any sentence there is nothing to show, and the view keeps its last state.
        if (lyricData.getAllSentences() == null || lyricData.getAllSentences().isEmpty()) {
            return;
        }
        this.lyricData = lyricData;
        // highlightUntil is reset to the first sentence's start on every accepted update;
        // drawLyrics may move it afterwards.
        Sentence firstSentence = this.lyricData.getAllSentences().iterator().next();
        highlightUntil = firstSentence.getTimeStart();
        // Derived fields are refreshed before hasLyricData turns true, so the next draw sees
        // consistent values.
        refreshData();
        hasLyricData = true;
        invalidate();
    }

    /**
     * Returns true and stores the list when there is no earlier list or it is not equal; List
     * equals compares elements in order, so an equal list passed again returns false.
     */
    private boolean isSentencesChanged(List<Sentence> progressingSentences) {
        boolean isChanged = true;
        if (previousSentences != null
                && progressingSentences.equals(previousSentences)) {
            isChanged = false;
        } else {
            previousSentences = progressingSentences;
        }
        return isChanged;
    }

    /**
     * Draws countdown markers in a row at the top, spaced 1.5 icon widths apart from textPadding.
     * With a fixed count and rangeStart set, that many are drawn; otherwise one per started second
     * until teacherTs, e.g. 2500 ahead gives 2500 / 1000 + 1 = 3, and none when more than 5000
     * ahead or already passed.
     */
    private void drawWordProgress(Canvas canvas, long teacherTs, long stuTs) {
        if (this.isDrawingWords && rangeStart != -1) {
            for (int i = 0; i < this.wordDrawCount; ++i) {
                Bitmap stopBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                canvas.drawBitmap(stopBitmap, (int) (1.5 * (stopBitmap.getWidth() * i) + textPadding), 0, null);
            }
            return;
        }
        long interval = teacherTs - stuTs;
        if (interval > 5000 || interval < 0) return;
        int count = (int) (interval / 1000) + 1;
        for (int i = 0; i < count; ++i) {
            Bitmap stopBitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
            canvas.drawBitmap(stopBitmap, (int) (1.5 * (stopBitmap.getWidth() * i) + textPadding), 0, null);
        }
    }

    private SeekToCallback seekListener = null;

    public void setRange(int start, int end) {
        // rangeBase records the start only when it is 0 or more; drawLyrics reads its parity.
        this.rangeStart = start;
        if (this.rangeStart > -1)
            this.rangeBase = start;
        else
            this.rangeBase = 0;

        this.rangeEnd = end;
    }

    /**
     * isDrawing is cleared on every return, and while it is true updateLyricData ignores
     * new data.
     */
    private void drawLyrics(Canvas canvas) {
        isDrawing = true;
        // Also catches an index past the list, such as the line-after-sentence result of
        // getRealCurrentSentenceIndex.
        if (realSentences == null || realCurrentIndex < 0 || realCurrentIndex > (realSentenceCount - 1)) {
            AppLog.log("devuser", "null  null");
            isDrawing = false;
            return;
        }

        final Sentence sentence = (Sentence) realSentences.get(realCurrentIndex);
        Sentence nextSentence = null;
        // On the last wrapped line nextSentence stays null and only the current line is drawn.
        if (realCurrentIndex >= (realSentences.size() - 1)) {
            isLastSentence = true;
        } else {
            isLastSentence = false;
            nextSentence = (Sentence) realSentences.get(realCurrentIndex + 1);
        }

        boolean currentInRange = false;
        boolean nextInRange = false;
        // Without a full range both lines count as in range; with one, each index is checked
        // against the inclusive bounds.
        if (rangeStart != -1 && rangeEnd != -1) {
            if (realCurrentIndex >= rangeStart && realCurrentIndex <= rangeEnd)
                currentInRange = true;
        } else
            currentInRange = true;

        if (rangeStart != -1 && rangeEnd != -1) {
            if ((realCurrentIndex + 1) >= rangeStart && (realCurrentIndex + 1) <= rangeEnd)
                nextInRange = true;
        } else
            nextInRange = true;

        // An odd range start shifts the index down by one so the range's first line becomes even
        // and lands in the upper-left slot, since alignment follows fixIndex parity. E.g.
        // rangeBase 3 and realCurrentIndex 3 give fixIndex 2. The icon lookups below also index by
        // fixIndex.
        int fixIndex = realCurrentIndex;
        if ((rangeBase % 2) == 1 && realCurrentIndex > 0) {
            fixIndex--;
        }
        if (fixIndex != lastDrawnIndex) {
            firstVisibleLine = fixIndex - this.visibleLineCount - 2;
            lastVisibleLine = fixIndex + this.visibleLineCount + 1;
        }
        if (fixIndex - currentSentenceId > this.visibleLineCount) {
            lastVisibleLine = realSentenceCount - 1;
        }
        if (sentence != null && nextSentence != null) {
            // The line's end is its start plus the last word's timestamp and span, so word
            // timestamps are taken as relative to the sentence start.
            long prePlayEndTs = sentence.getTimeStart() + sentence.getLastWord().getTimestamp() + sentence.getLastWord().getTimespan();
            if ((nextSentence.getTimeStart() - prePlayEndTs) > 3000
                    && lyricData.getCurrentTime() > prePlayEndTs && fixIndex <= 0) {
                highlightUntil = sentence.getTimeStart();
            }
        }

        // The listener fires once per new fixIndex and only after highlightUntil has been reached;
        // lastDrawnIndex moves only then, so an early draw reports on a later frame. It receives
        // the source sentence id, not the wrapped index.
        if (highlightUntil <= lyricData.getCurrentTime() && fixIndex != lastDrawnIndex) {
            if (lineChangeListener != null) {
                lineChangeListener.onLyricLineChange(currentSentenceId);
            }
            lastDrawnIndex = fixIndex;
        }
        int offsetCurrentLine = 0;
        int offsetNextLine = 0;
        Bitmap bitmap = null;
        Bitmap nextBitmap = null;
        if (leftBitmap != null) {
            if (fixIndex == 0 || realSentences.get(fixIndex - 1).getPosition() != sentence.getPosition()) {
                if (sentence.getPosition() == Sentence.Position.LEFT) {
                    bitmap = leftBitmap;
                } else {
                    bitmap = rightBitmap;
                }
            }
            if (bitmap != null) {
                offsetCurrentLine = (int) DimenUtils.dp2px(30f);
            }
            if (!isLastSentence) {
                if (realSentences.get(fixIndex).getPosition() != nextSentence.getPosition()) {
                    if (nextSentence.getPosition() == Sentence.Position.LEFT) {
                        nextBitmap = leftBitmap;
                    } else {
                        nextBitmap = rightBitmap;
                    }
                }
                if (nextBitmap != null) {
                    offsetNextLine = (int) DimenUtils.dp2px(30f);
                }
            }

        }
        // The markers draw on a translated canvas so they start after the current line's icon;
        // save and restore keep the shift off the text.
        canvas.save();
        canvas.translate(offsetCurrentLine, 0);
        drawWordProgress(canvas, this.highlightUntil, lyricData.getCurrentTime());
        canvas.restore();
        // LEFT lines use the black shadowPaint as base colour, others white; the width is measured
        // with that paint for right alignment.
        Paint currentStringPaint = normalPaint;
        if (sentence.getPosition() == Sentence.Position.LEFT) {
            currentStringPaint = shadowPaint;
        }
        int width = (int) (currentStringPaint.measureText(sentence.getContent()));
        // The upper baseline sits 10 px plus 5 dp above the centre, the lower one 10 px plus a
        // font height below it. Icon tops are derived from them using half the difference between
        // 25 dp and the font size, and stay 0 without the left icon.
        float currentLineUpperTop = (getHeight() * 1f / 2) - textPadding - (int) DimenUtils.dp2px(5f);
        float currentLineLowerTop = (getHeight() * 1f / 2) + textPadding + LyricStyle.font_size;
        float currentLineUpperBottom = 0;
        if (leftBitmap == null) {
            currentLineUpperBottom = 0;
        } else {
            currentLineUpperBottom = currentLineUpperTop - LyricStyle.font_size - (((int) DimenUtils.dp2px(25f)) - LyricStyle.font_size) / 2;
        }
        float currentLineLowerBottom = 0;
        if (leftBitmap == null) {
            currentLineLowerBottom = 0;
        } else {
            currentLineLowerBottom = (getHeight() * 1f / 2) + textPadding - (((int) DimenUtils.dp2px(25f)) - LyricStyle.font_size) / 2;
        }

        // Even fixIndex puts the current line on the upper baseline, 10 px from the left (20 px
        // plus the icon offset when an icon shows); odd puts it on the lower baseline, right
        // aligned to DeviceInfo.WIDTH less 10 px. The next line takes the other slot.
        isLeftAligned = (fixIndex % 2) == 0;
        float currentEndx = 0;
        float currentEndy = 0;
        if (isLeftAligned) {
            currentEndx = bitmap == null ? 10 : 10 + 10 + offsetCurrentLine;
            currentEndy = currentLineUpperTop;
        } else {
            currentEndx = DeviceInfo.WIDTH - width - 10;
            currentEndy = currentLineLowerTop;
        }
        if (currentInRange) {
            if (bitmap != null) {
                RectF leftRectF = new RectF();
                leftRectF.left = isLeftAligned ? 10 : currentEndx - offsetCurrentLine - 10;
                leftRectF.top = isLeftAligned ? currentLineUpperBottom : currentLineLowerBottom;
                leftRectF.right = leftRectF.left + offsetCurrentLine;
                leftRectF.bottom = leftRectF.top + offsetCurrentLine;
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, leftRectF, null);
            }
            // The same text is drawn twice under complementary clips: the highlight or normal
            // paint up to literalScrollX from the text start, then the base paint from there to
            // viewWidth. E.g. literalScrollX 30 recolours the first 30 px; before highlightUntil
            // no highlight paint is used.
            Paint finalCurrentStringPaint = normalPaint;
            if (highlightUntil <= lyricData.getCurrentTime())
                finalCurrentStringPaint = highlightPaint;

            canvas.save();
            canvas.clipRect(currentEndx, 0, currentEndx + literalScrollX, getHeight());
            canvas.drawText(sentence.getContent(), currentEndx, currentEndy, finalCurrentStringPaint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(currentEndx + literalScrollX, 0, viewWidth, getHeight());
            canvas.drawText(sentence.getContent(), currentEndx, currentEndy, currentStringPaint);
            canvas.restore();
        }

        if (!isLastSentence && nextInRange == true && nextSentence != null) {
            Paint nextStringPaint = normalPaint;
            if (nextSentence.getPosition() == Sentence.Position.LEFT) {
                nextStringPaint = shadowPaint;
            }
            int nextWidth = (int) (nextStringPaint.measureText(nextSentence.getContent()));
            float nextLineY = 0;
            float nextEndx = 0;
            boolean nextLineLeftAligned = !isLeftAligned;
            if (nextLineLeftAligned) {
                nextLineY = currentLineUpperTop;
                nextEndx = nextBitmap == null ? 10 : 10 + 10 + offsetNextLine;
            } else {
                nextLineY = currentLineLowerTop;
                nextEndx = DeviceInfo.WIDTH - nextWidth - 10;
            }
            // With a range, a next line outside it ends drawing here, before its icon and text.
            if (rangeStart != -1 && rangeEnd != -1) {
                if ((fixIndex + 1) < rangeStart || (fixIndex + 1) > rangeEnd) {
                    isDrawing = false;
                    return;
                }
            }
            if (nextBitmap != null) {
                RectF nextRectF = new RectF();
                nextRectF.left = nextLineLeftAligned ? 10 : nextEndx - offsetNextLine - 10;
                nextRectF.top = nextLineLeftAligned ? currentLineUpperBottom : currentLineLowerBottom;
                nextRectF.right = nextRectF.left + offsetNextLine;
                nextRectF.bottom = nextRectF.top + offsetNextLine;
                Rect nextSrc = new Rect(0, 0, nextBitmap.getWidth(), nextBitmap.getHeight());
                canvas.drawBitmap(nextBitmap, nextSrc, nextRectF, null);
            }
            canvas.drawText(nextSentence.getContent(), nextEndx, nextLineY, nextStringPaint);

        }
        isDrawing = false;
    }

    /**
     * Static style values shared by every instance; they start from Config when the class loads,
     * and updateFontSizes overwrites the font and gap fields at each construction.
     */
    public static class LyricStyle {
        static final float DEFAULT_SCALE = 1f;

        public static int align_type = Config.manual_lyric_align_type;// 歌词对齐方式
        public static int font_size = Config.record_manual_lyrics_font_size;
        public static int current_font_size = Config.record_manual_lyrics_font_size;
        public static boolean literal_mode = Config.manual_lyrics_literal_mode;
        public static int back_font_color = Color.WHITE;// 歌词背景颜色
        public static int back_outer_glow_color = 0x0FFF00FF;// 歌词背景阴影
        public static int current_font_color = 0xFFEE4D39;// 当前歌词颜色
        public static int current_outer_glow_color = 0x0FFF0FFF;
        public static int fade_font_color = Color.WHITE;// 歌词高亮效果颜色
        public static int fade_outer_glow_color = Color.WHITE;
        static int LINE_GAP = Config.record_manual_lyrics_font_size;// 歌词间的行距
        static int TOTAL_LINE_HEIGHT = LINE_GAP + font_size;
        static boolean SHADOW_ENABLED = true;// 是否将歌词设为阴影效果
        static int LEFT_MARGIN = (int) DimenUtils.dp2px(10);// 预留左边距
        static int RIGHT_MARGIN =  (int) DimenUtils.dp2px(10);// 预留右边距
    }

    /**
     * Concatenates the contents of the first index words; index 0 or less gives an empty string,
     * and an index past the end gives all words.
     */
    public String getPartialText(Sentence sentence, int index) {
        String partialText = "";
        int start = 0;
        for (Word lyricWord : sentence.getWords()) {
            if (start >= index) {
                break;
            } else {
                partialText += lyricWord.getContent();
            }
            start++;
        }
        return partialText;
    }

    /**
     * Counts wrapped lines whose source index equals the id, stopping at the first larger index,
     * so it relies on wrapped lines being ordered by source index; no match gives 0.
     */
    private int countSentencesAt(List<LyricSentence> realSentences2,
                                 int currentSentenceId2) {
        int sum = 0;
        for (int i = 0; i < realSentences2.size(); i++) {
            if (realSentences2.get(i).getIndex() == currentSentenceId2) {
                ++sum;
            }
            if (realSentences2.get(i).getIndex() > currentSentenceId2) {
                break;
            }
        }
        return sum;
    }

    /**
     * Hands the sentences to LyricHelper.getRealSentence with the width between the two margins,
     * measuring text with normalPaint.
     */
    private List<LyricSentence> layoutSentences(
            Collection<Sentence> collection) {
        LyricHelper layout = new LyricHelper();
        int maxWidth = viewWidth - LyricStyle.LEFT_MARGIN
                - LyricStyle.RIGHT_MARGIN;
        Paint paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimension(
                R.dimen.lyric_size)
                * lineSpacingScale);
        return layout.getRealSentence(collection, maxWidth, normalPaint);
    }

}
