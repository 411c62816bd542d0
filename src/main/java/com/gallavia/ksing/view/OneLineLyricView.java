/*
 * Shows one line of lyrics at a time for karaoke recording. updateLyric copies timing state from a
 * LyricData (current sentence, word, percentages). It then splits the sentence list into pieces
 * that fit the drawable width with LyricHelper, and finds which piece is being sung from the
 * measured width of the text sung so far. onDraw either draws that piece centred or shows an error
 * text. The drawing, seeking and paused flags make updateLyric drop updates. Styles live in static
 * LyricStyle fields shared by every instance, and each constructor overwrites their font sizes.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.oldboy.sing.lyric.Config;
import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricDisplay;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.common.util.DensityUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OneLineLyricView extends View implements LyricDisplay {

    /**
     * Marker error text: onDraw compares it case-insensitively and replaces it with an empty
     * string, so setEmptyLyric blanks the view without showing a message.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    static final int CURRENT_TEXT_COLOR = 0xFFFFFFFF;
    static final int BACK_TEXT_COLOR = 0xFFFFFFFF;

    static final int SHADOW_COLOR = 0xFF000000;
    static final int FADE_TEXT_COLOR = 0xFF888888;
    static final int ERROR_TEXT_COLOR = 0xFFFF0000;

    private static final int MARGIN_UNITS = 2;
    public long pendingStart;
    public long pendingEnd;

    public interface SeekListener {
        void seekTo(int time);
    }

    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Not assigned anywhere in this class, so it stays 0 and the line window in drawCurrentLine
     * runs from the current piece minus 2 to plus 1.
     */
    private int visibleLines = 0;
    private boolean hasLyric = false;
    /**
     * True only while drawCurrentLine runs; updateLyric returns early while it is set.
     */
    private boolean drawing = false;
    private long currentTime = 0;
    private ArrayList<Sentence> sentences = null;
    /**
     * Filled from getSentenceCount, so it holds the number of sentences rather than a position.
     */
    private int currentLineIndex = 0;
    private int currentSentenceId = 0;  // 第几个句子
    private Sentence currentSentence = null;
    private float scrollProgress = 0;

    private String currentText = "";
    private int wordIndex = 0;
    private float wordRatio = 0;
    private Word currentWord = null;
    /**
     * Width-fitting pieces of the sentences; getIndex gives the sentence a piece came from and
     * getRealIndex is read as its position in this list.
     */
    private List<LyricHelper.LyricSentence> realSentences = null;
    private int currentRealIndex = 0;
    private int realSentenceCount = 0;

    private boolean isSeeking = false;
    /**
     * Pixel width of the current sentence already sung, as measured by measurePaint.
     */
    private float lineScrollX = 0; // current scroll x

    /**
     * Updated only in literal mode and only while not seeking.
     */
    private float scrollX = 0; // 原文歌时 current scrollX

    private boolean paused = false;
    private List<Sentence> lastSentences = null;

    /**
     * Starts at -1 so the first drawCurrentLine always computes startLine and endLine.
     */
    private int lastIndex = -1;

    int startLine = 0;
    int endLine = 0;

    /**
     * 用于测量文本大小
     */
    private Paint measurePaint;

    /**
     * 用于出错提示和当前歌词
     */
    private Paint textPaint;

    /**
     * 用于空白提示
     */
    private Paint emptyPaint;

    private Paint shadowPaint;
    private LyricData lyricData;

    private SeekListener seekListener = null;

    public String errorText;

    public OneLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Size of the record_img_stop bitmap, the same drawable that drawCountdown tiles.
        bitmapHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getHeight();
        bitmapWidth = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
        // Must run before setupPaint: LyricStyle.font_size starts as the raw Config dp value and
        // only holds pixels after this call.
        initFontSizes();
        measurePaint = new Paint();
        textPaint = new Paint();
        emptyPaint = new Paint();
        shadowPaint = new Paint();

        setupPaint(measurePaint, CURRENT_TEXT_COLOR, LyricStyle.font_size);
        setupPaint(textPaint, CURRENT_TEXT_COLOR, LyricStyle.font_size);
        setupPaint(emptyPaint, FADE_TEXT_COLOR, LyricStyle.font_size);
        setupPaint(shadowPaint, SHADOW_COLOR, LyricStyle.font_size);
    }

    private void setupPaint(Paint paint, int color, int textSize) {
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(1.2F, 0.0F, 1.0F, R.color.translucent);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    private void refreshLyricState() {
        // Order matters: getCurrentData fills sentences, currentSentenceId, currentWord and
        // wordIndex, which getRealCurrentData reads.
        getCurrentData();
        getRealCurrentData();
    }

    private void initFontSizes() {
        float fontSizeDp = Config.record_manual_lyrics_font_size;
        float fontSizePx = DensityUtils2.dpToPx(this.getContext(), fontSizeDp);
        // These are static, so every instance sees the size computed last. Example: 18 dp at
        // density 2 gives 36 px, scaledFontSize 36 and lineHeight 72.
        LyricStyle.font_size = (int) fontSizePx;
        LyricStyle.scaledFontSize = (int) (LyricStyle.font_size * 1.0F);
        float baseSizeDp = Config.record_manual_lyrics_font_size;
        LyricStyle.baseFontSize = (int) DensityUtils2.dpToPx(this.getContext(), baseSizeDp);
        LyricStyle.lineHeight = LyricStyle.font_size + LyricStyle.scaledFontSize;
    }

    private void getCurrentData() {
        // With no sentences every field keeps its previous value.
        if (this.lyricData.getAllSentences() == null) {
            return;
        }
        // The cast requires the LyricData list to be an ArrayList.
        this.sentences = (ArrayList<Sentence>) this.lyricData.getAllSentences();
        this.currentTime = this.lyricData.getCurrentTime();
        this.currentLineIndex = this.lyricData.getSentenceCount();
        this.currentSentenceId = this.lyricData.getCurrentSentenceIndex();
        this.scrollProgress = this.lyricData.getSentencePercent();

        this.currentSentence = this.lyricData.getCurrentSentence();
        this.currentWord = this.lyricData.getCurrentWord();
        this.wordRatio = this.lyricData.getWordPercent();
        if (this.currentSentence != null) {
            this.currentText = this.currentSentence.getContent();
        }

        this.wordIndex = this.lyricData.getCurrentWordIndex();
    }

    /**
     * Returns the sung width of the current sentence: the width of all words before wordIndex,
     * plus the current word's width times wordRatio. Example: preceding words measure 40 px and
     * the current word 20 px at ratio 0.5, giving 50.
     */
    private float getLyricScrollX() {
        float currentX = 0;
        long time;

        String text = null;
        if (currentSentence == null || "".equals(currentSentence)) {
            return 0;
        }

        if (currentWord == null || "".equals(currentWord.getContent())) {
            return 0;
        }

        /**
         * 结束的时候,直接给全量滚动
         */
        time = currentSentence.getTimeStart() + currentSentence.getTimespan() - currentTime;
        // Within 10 ms of the sentence end, or past it, the whole sentence width is returned, so
        // the line counts as fully sung.
        if (time < 10) {
            return measurePaint.measureText(currentSentence.getContent());
        }

        final String preText = getSentenceText(currentSentence, wordIndex);


        currentX += measurePaint.measureText(preText);

        // 加上本字的滚动距离
        text = currentWord.getContent();
        currentX += measurePaint.measureText(text) * wordRatio;
        return currentX;
    }


    /**
     * 重新组织一句一行
     */
    private void getRealCurrentData() {

        // Pieces are rebuilt only when the sentence list differs from the last one; a width change
        // alone does not re-split.
        if (updateSentences(sentences)) {
            final List<LyricHelper.LyricSentence> list = splitSentences(sentences);
            // A null or empty split result keeps the previous pieces and count.
            if (list != null && list.size() != 0) {
                realSentences = list;
                realSentenceCount = realSentences.size();
            }
        }

        lineScrollX = getRealLineScrollX();

        if (realSentences == null || realSentences.size() == 0) {
            return;
        }

        currentRealIndex = getRealCurrentSentenceIndex();
        if (LyricStyle.literal_mode) {
            if (!isSeeking) {
                scrollX = getRealScrollX();
            }
        }
    }

    /**
     * 根据当前滚动宽度计算所在的拆分句下标
     */
    private int getRealCurrentSentenceIndex() {
        // Walks the current sentence's pieces from its first one, adding up their widths until the
        // sum reaches lineScrollX. Example: first piece at 5 with widths 100 and 80 px and
        // lineScrollX 130 gives 100 < 130, then 180 ≥ 130, so the result is 6. If no piece reaches
        // the width, the result is the first piece after the sentence.
        int subSentenceIndex = 0;
        final int currentMark = getRealStartIndex();
        final int realWantCount = countSentencesAt(realSentences, currentSentenceId);
        // A sentence that was not split maps straight to its single piece.
        if (realWantCount == 1) {
            return currentMark;
        }

        final float currentLyricWidth = measurePaint.measureText(currentText);
        // Past the whole sentence width, the first piece of the following sentence is chosen.
        if (lineScrollX > currentLyricWidth) {
            return currentMark + realWantCount;
        }

        float currentWidth = 0;
        for (subSentenceIndex = 0; subSentenceIndex < realWantCount; subSentenceIndex++) {
            int sentenceIndex = subSentenceIndex + currentMark;
            // Stops at the end of the list; the result may then equal realSentenceCount, which
            // drawCurrentLine rejects.
            if (sentenceIndex >= realSentenceCount) {
                break;
            }
            if (sentenceIndex > realSentenceCount - 1) {
                return realSentenceCount - 1;
            }
            currentWidth += measurePaint.measureText(realSentences.get(sentenceIndex).getContent());
            if (currentWidth >= lineScrollX) {
                break;
            }
        }

        return subSentenceIndex + currentMark;
    }

    private float getRealLineScrollX() {
        // Keeps the previous value when the sentence's first piece is the last piece overall;
        // otherwise it becomes the sung width of the current sentence.
        float lineScrollX = this.lineScrollX;    //保存真实的原文歌长度
        final int currentMark = getRealStartIndex();
        if (0 + currentMark < realSentenceCount - 1) {
            lineScrollX = getLyricScrollX();
        }

        return lineScrollX;
    }

    /**
     * 计算原文歌的scrollX
     */
    private float getRealScrollX() {
        // Subtracts the widths of earlier pieces of the same sentence from the sentence's sung
        // width, leaving the offset inside the current piece. Example: lineScrollX 130, first
        // piece 100 px, current piece one past the first gives 30.
        float realScrollX = lineScrollX;
        final int currentMark = getRealStartIndex();
        int round = (currentRealIndex - currentMark);
        for (int i = 0; i < round; i++) {
            if (currentMark + i < realSentenceCount - 1) {
                realScrollX = realScrollX - (measurePaint.measureText(realSentences.get(currentMark + i).getContent()));
            }
        }
        return realScrollX;
    }

    private int getRealStartIndex() {
        // Pieces are matched by source sentence; when none matches, 0 is returned, the same as the
        // first piece of the list.
        for (final LyricHelper.LyricSentence s : realSentences) {
            if (s.getIndex() == currentSentenceId) {
                return s.getRealIndex();
            }
        }
        return 0;
    }

    public boolean resumeScroll() {
        // Returns false while pauseScroll returns true; both only toggle the flag that updateLyric
        // checks.
        paused = false;
        return false;
    }

    @Override
    public void setRightIcon(Bitmap bitmap) {

    }

    @Override
    public void setLeftIcon(Bitmap bitmap) {

    }

    @Override
    public List<LyricHelper.LyricSentence> getAllRealSentences() {
        return realSentences;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A non-empty error text takes precedence over lyrics and is centred horizontally, with
        // half the view height as its baseline.
        if (!"".equals(errorText) && errorText != null) { // 歌词出错
            String text = errorText;
            if (text.equalsIgnoreCase(EMPTY_ERROR)) {
                text = "";
            }
            float width = textPaint.measureText(text);
            canvas.drawText(text, (int) (viewWidth - width) >> 1, viewHeight >> 1, textPaint);
            return;
        }

        if (hasLyric && lyricData != null) {
            drawCurrentLine(canvas);
        } else if (lyricData == null) {
            float width = emptyPaint.measureText("");
            canvas.drawText("", (int) (viewWidth - width) >> 1, viewHeight >> 1, emptyPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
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
        // viewWidth drives the split width and the early return in updateLyric.
        viewWidth = w;
        viewHeight = h;
    }

    public void setEmptyLyric() {
        errorText = EMPTY_ERROR;
        // postInvalidate allows this call from a thread other than the UI thread; setError only
        // stores the text and does not redraw.
        postInvalidate();
    }

    public void setError(String error) {
        errorText = error;
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    @Override
    public void setSeekToCallback(LyricDisplay.SeekCallback callback) {

    }

    /**
     * Only this overload keeps a listener; the LyricDisplay.SeekCallback overload above ignores
     * its argument.
     */
    public void setSeekToCallback(SeekListener listener) {
        seekListener = listener;
    }

    public boolean pauseScroll() {
        paused = true;
        return true;
    }

    @Override
    public void updateLyric(LyricData lyricData) {
        // Before layout viewWidth is 0, and 0 - (40 + 40) < 0, so updates are ignored until the
        // view is wider than both paddings.
        if (viewWidth - (LyricStyle.leftPadding + LyricStyle.rightPadding) < 0) {
            return;
        }
        if (lyricData == null) {
            // Clearing the data makes the next onDraw take the blank branch.
            this.lyricData = null;
            postInvalidate();
            return;
        }
        // Updates arriving while seeking, drawing or paused are dropped, not queued.
        if (isSeeking || drawing || paused) {
            return;
        }
        // Without any sentence there is nothing to show, and the view keeps its last state.
        if (lyricData.getAllSentences() == null || lyricData.getAllSentences().isEmpty()) {
            return;
        }
        this.lyricData = lyricData;
        // Clearing the error lets onDraw go back to drawing lyrics.
        errorText = "";

        // Start time of the first sentence, the reference drawCountdown measures elapsed time
        // from.
        startTimestamp = lyricData.getAllSentences().iterator().next().getTimeStart();
        refreshLyricState();

        hasLyric = true;
        // invalidate, unlike postInvalidate, must run on the UI thread.
        invalidate();
    }

    private boolean updateSentences(List<Sentence> sentences) {
        // Compared with equals, so a list with the same elements as the last one does not trigger
        // a new split.
        if (lastSentences != null && sentences.equals(lastSentences)) {
            return false;
        }

        lastSentences = sentences;
        return true;
    }

    float bitmapHeight;
    float bitmapWidth;
    long startTimestamp;

    private void drawCountdown(Canvas canvas, long curentTime, long startTimestamp) {
        // During the first 5 s after the start it draws one icon per started second, spaced 1.5
        // icon widths apart. Example: 2500 ms gives 3 icons at x 0, 1.5w and 3w.
        long pastTime = curentTime - startTimestamp;
        if (pastTime > 5 * 1000 || pastTime < 0) {
            return;
        }
        final int maxCount = (int) (pastTime / 1000 + 1);
        for (int i = 0; i < maxCount; i++) {
            final Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
            canvas.drawBitmap(bitmap, (int) ((double) (bitmap.getWidth() * i) * 1.5D), 0, null);
        }
    }

    final int lineGap = 10;
    boolean isLastLine = false;
    boolean ready = true;
    public long rangeStart;
    public long rangeEnd;
    final float drawPadding = 25.0F;

    public void setRange(long startTime, long endTime) {
        rangeStart = startTime;
        rangeEnd = endTime;
    }


    @SuppressWarnings("ResourceAsColor")
    private void drawCurrentLine(Canvas canvas) {
        drawing = true;

        // Also rejects an index equal to realSentenceCount, which getRealCurrentSentenceIndex can
        // return after the last piece.
        if (realSentences == null || currentRealIndex < 0 || currentRealIndex > realSentenceCount - 1) {
            drawing = false;
            return;
        }

        // The window of line indexes is recomputed only when the current piece changes.
        if (currentRealIndex != lastIndex) {
            startLine = currentRealIndex - visibleLines - 2;
            endLine = currentRealIndex + visibleLines + 1;
            lastIndex = currentRealIndex;
        }

        if (currentRealIndex - currentSentenceId > visibleLines) {// 如果当前播放歌词句行落后于显示的最后一行的行数大于显示歌词页，则显示最后一行
            endLine = (realSentenceCount - 1);
        }

        if (currentRealIndex == realSentences.size() - 1) {
            isLastLine = true;
        } else {
            isLastLine = false;
        }

        // Pieces are stored as LyricHelper.LyricSentence and read here as Sentence, so timing and
        // text come from the piece itself.
        final Sentence sentence = realSentences.get(currentRealIndex);
        int width = (int) measurePaint.measureText(sentence.getContent());

        int height = LyricStyle.font_size;
        DensityUtils2.getDensity(getContext());
        // Baseline sits below both font sizes plus 15 px plus 6 dp.
        float y = LyricStyle.font_size + LyricStyle.scaledFontSize + 15 + 6.0F * DensityUtils2.getDensity(getContext());
        // Centred on the screen width, not on viewWidth.
        float x = (float) (DensityUtils2.getScreenWidth(getContext()) / 2 - width / 2);


        // When both range bounds are positive, a piece is drawn only if its start time lies in
        // [rangeStart, rangeEnd); otherwise it is always drawn.
        if (rangeStart > 0 && rangeEnd > 0) {
            if (rangeStart <= sentence.getTimeStart() && rangeEnd > sentence.getTimeStart()) {
                canvas.drawText(sentence.getContent(), x, y, textPaint);
            }
        } else {
            canvas.drawText(sentence.getContent(), x, y, textPaint);
        }

        drawing = false;
    }


    public String getSentenceText(Sentence sentence, int count) {

        // Joins the first count words of the sentence: count 0 gives an empty string, and a count
        // beyond the word total gives the whole sentence.
        String text = "";
        int tempCount = 0;
        for (final Word word : sentence.getWords()) {
            if (tempCount >= count) {
                break;
            }
            text += word.getContent();
            tempCount++;
        }
        return text;
    }

    private int countSentencesAt(List<LyricHelper.LyricSentence> realSentences, int currentSentenceId) {
        // Counts pieces that came from the given sentence and stops at the first larger sentence
        // index, so it relies on the pieces being ordered by sentence.
        int answer = 0;
        for (int i = 0; i < realSentences.size(); i++) {
            if (realSentences.get(i).getIndex() == currentSentenceId) {
                answer++;
            }
            if (realSentences.get(i).getIndex() > currentSentenceId) {
                break;
            }
        }
        return answer;
    }

    private List<LyricHelper.LyricSentence> splitSentences(Collection<Sentence> sentences) {
        final LyricHelper splitter = new LyricHelper();
        // Pieces are split to viewWidth minus both paddings, 80 px with the defaults.
        return splitter.getRealSentence(sentences, viewWidth - LyricStyle.leftPadding - LyricStyle.rightPadding, measurePaint);
    }


    /**
     * 歌词部分样式信息
     */
    public static class LyricStyle {
        /**
         * Initial values come from Config when the class loads; initFontSizes later replaces the
         * font sizes with pixel values.
         */
        public static int align_type = Config.manual_lyric_align_type;
        public static int font_size = Config.record_manual_lyrics_font_size;
        static int baseFontSize = Config.record_manual_lyrics_font_size;
        public static boolean literal_mode = Config.manual_lyrics_literal_mode;
        public static int back_font_color = 0xFFFFFFFF;
        public static int back_outer_glow_color = 0x0FFF00FF;
        public static int current_font_color = 0xFFFFFFFF;
        public static int current_outer_glow_color = 0x0FFF0FFF;
        public static int fade_font_color = 0xFFFFFFFF;
        public static int fade_outer_glow_color = 0xFFFFFFFF;
        static final float OUTLINE_SCALE = 1.0F;
        static int scaledFontSize = Config.record_manual_lyrics_font_size;
        static int lineHeight = scaledFontSize + font_size;
        static int leftPadding = 40;
        static int rightPadding = 40;
        static boolean fitWidth = true;
    }

}
