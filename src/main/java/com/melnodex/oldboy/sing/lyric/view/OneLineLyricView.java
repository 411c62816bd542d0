/*
 * Shows one lyric line at a time for the playback state held in a LyricData. rend is the entry
 * point. It first copies the current sentence, word and progress from the LyricData. Each time the
 * sentence list changes, it splits the sentences into "real" lines that fit the view width using
 * LyricHelper. It then works out how many pixels of the sentence have been sung and which real
 * line that falls in, and invalidates. onDraw then draws either the error text or that real line,
 * centered. Font sizes live in the static MyLyricPreference, which the constructor fills before
 * the paints are built.
 */
package com.melnodex.oldboy.sing.lyric.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.Config;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class OneLineLyricView extends View implements LyricRender {
    /**
     * Sentinel error value: onDraw draws an empty string when error equals it, which blanks the
     * line.
     */
    public final static String EMPTY_ERROR = "___xxx___";
    static final int BACK_COLOR = Color.WHITE;
    static final int CUR_COLOR = Color.WHITE;
    static final int BLACK_COLOR = Color.BLACK;
    static final int START_GRAR = Color.GRAY;
    static final int ERROR_COLOR = Color.RED;
    private final static int TEXT_SPACE = 2;
    /**
     * view宽度
     */
    private int mViewWidth = 0;
    /**
     * view高度
     */
    private int mViewHeight = 0;
    /**
     * 半行逐字歌词字体高度
     */
    private int mHalfLine = 0;
    /**
     * 是否初始化歌词
     */
    private boolean mIsInitRend = false;
    /**
     * 当前歌词数据是否绘制完成
     */
    private boolean mIsDrawing = false;
    /**
     * 当前时间
     */
    private long mCurrentTime = 0;
    /**
     * 所有的表示句
     */
    private ArrayList<Sentence> mAllSentences = null;

    private int mTotalSentencesNum = 0;
    /**
     * 当前行
     */
    private int mCurrentSentenceIndex = 0;
    /**
     * 当前行歌词
     */
    private Sentence mCurrentSentence = null;
    private Word mCurrentWord = null;
    private float mSentencePercent = 0;
    private String mCurrentSentenceContent = "";    // 供新歌词模式使用
    /**
     * 当前字
     */
    private int mCurrentWordIndex = 0;
    private float mCurrentWordPercent = 0;
    private android.graphics.Paint myPaint;
    private android.graphics.Paint myColourPaint;
    /**
     * 记录歌词对象
     */
    private LyricData mLyricData;
    /**
     * 所有的真实行,真实的句
     */
    private List<LyricHelper.LyricSentence> mAllRealSentences = null;
    /**
     * 真实的当前行
     */
    private int mRealCurrentSentenceIndex = 0;    //当前行
    /**
     * 真实总行数
     */
    private int mRealTotalSentencesNum = 0;
    /**
     * 是否是拖拽状态
     */
    private boolean mIsDraging = false;
    /**
     * x轴的滚动高度
     */
    private float mScrollX = 0;

    /**
     * Sung width inside the current real line, i.e. mScrollX minus the widths of earlier real
     * lines of the same sentence; updated only in literal_mode while not dragging.
     */
    private float mRealScrollX = 0;    //用来记录当前真实x轴的高度变量
    private boolean pause = false;// 判断是否暂停
    private List<Sentence> mLastAllSentences = null;    // 上次播放显示的歌词行
    /**
     * Starts at -1 so the first draw always recomputes mPreIndex and mMaxIndex.
     */
    private int mLastRealSentenceIndex = -1;    // 上次播放真实行索引
    int mPreIndex = 0;    // 所有的真实行开始索引
    int mMaxIndex = 0;    // 所有的真实行结束索引
    final int MARGIN = 10;
    final float myY = 25.0f;    //歌词高度
    boolean isEnd = false;
    boolean isTop = true;
    /** 前奏歌词开始绘画标记 */
    long onstartDrawWord = 0;
    /**
     * Field initializers run after the View constructor, so getResources is available here, before
     * the constructor body.
     */
    float wordMarginTop = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getHeight();
    float width = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
    private SeekToCallback mSeekToCallback = null;    // 跳转到指定进度的回调接口
    private Paint myStartPaint;
    private Paint myBlackPaint;

    public OneLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before initPaint, because the paints take MyLyricPreference.font_size, which
        // this call sets.
        initPreferences();
        // 实例化一个paint
        myPaint = new Paint();
        myColourPaint = new Paint();
        myStartPaint = new Paint();
        myBlackPaint = new Paint();
        // 设置paint的颜色
        initPaint(myPaint, BACK_COLOR, MyLyricPreference.font_size);
        initPaint(myColourPaint, CUR_COLOR, MyLyricPreference.font_size);
        initPaint(myStartPaint, START_GRAR, MyLyricPreference.font_size);
        initPaint(myBlackPaint, BLACK_COLOR, MyLyricPreference.font_size);
    }

    /**
     * 绘制当前真实行的歌词
     *
     * @param canvas
     */
    private void changeDrawLyrics(Canvas canvas) {
        // rend drops updates while this flag is set; every return path below clears it.
        mIsDrawing = true;
        if (mAllRealSentences == null) {
            mIsDrawing = false;
            return;
        }
        int curIndex = mRealCurrentSentenceIndex;
        // An index outside 0..mRealTotalSentencesNum-1 draws nothing. mIsDrawing is cleared in
        // that case.
        if (curIndex < 0 || curIndex > mRealTotalSentencesNum - 1) {
            mIsDrawing = false;
            return;
        }
        int drawSenIndex = mRealCurrentSentenceIndex;
        // Window around the new line, e.g. index 10 with mHalfLine 0 gives mPreIndex 8 and
        // mMaxIndex 11.
        if (drawSenIndex != mLastRealSentenceIndex) {    // 换新的一行时更新真实行索引范围
            mPreIndex = drawSenIndex - mHalfLine - 2;
            mMaxIndex = drawSenIndex + mHalfLine + 1;
            mLastRealSentenceIndex = drawSenIndex;
        }

        // When the real index runs ahead of the sentence index by more than mHalfLine, the window
        // is stretched to the last real line.
        if (mRealCurrentSentenceIndex - mCurrentSentenceIndex > mHalfLine) {
            mMaxIndex = mRealTotalSentencesNum - 1;
        }
        //处理结尾部分的绘制：
        if (mRealCurrentSentenceIndex == (mAllRealSentences.size() - 1)) {
            isEnd = true;
        } else {
            isEnd = false;
        }
        //基本歌词显示
        Sentence sentence = (Sentence) mAllRealSentences.get(mRealCurrentSentenceIndex);
        int poxY = MyLyricPreference.font_size + MyLyricPreference.line_space;
        int textWidth = (int) myPaint.measureText(sentence.getContent()); // 当前行歌词总宽度
        // Baseline y = font_size + line_space + 15 + density × 6, e.g. 30 + 30 + 15 + 3 × 6 = 93.
        float poxY1 = poxY + 15 + DensityUtils2.getDensity(getContext()) * 6;
        // Centered on DeviceInfo.WIDTH, not on mViewWidth: with WIDTH 1080 and text 200 px wide, x
        // = 440.
        float poxX = (DeviceInfo.WIDTH / 2 - textWidth / 2);
        // The time filter applies only when both bounds are positive. For example, with
        // 10000..20000 a sentence starting at 15000 is drawn and one starting at 20000 is not.
        if (startTime > 0 && endTime > 0) {
            // 只绘制时间范围内的歌词
            if (startTime <= sentence.getTimeStart() && endTime > sentence.getTimeStart()) {
                canvas.drawText(sentence.getContent(), poxX, poxY1, myColourPaint);
            }
        } else {
            //绘制一句的歌词
            canvas.drawText(sentence.getContent(), poxX, poxY1, myColourPaint);
        }
        mIsDrawing = false;
    }

    /**
     * 在开始前5秒内按已过去的秒数绘制图标
     *
     * @param canvas
     * @param curTime
     * @param mWordTimeBegin
     */
    private void drawCircle(Canvas canvas, long curTime, long mWordTimeBegin) {
        // Elapsed time from mWordTimeBegin; only 0..5000 ms draws anything.
        long temp = curTime - mWordTimeBegin;
        if (temp > 5000 || temp < 0) {
            return;
        }

        // One icon per started second: 2300 ms gives 3 icons at x 0, 1.5w and 3w; exactly 5000 ms
        // gives 6.
        int number = (int) (temp / 1000) + 1;

        for (int i = 0; i < number; i++) {

            Bitmap circle = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
            canvas.drawBitmap(circle, (int) ((circle.getWidth() * i) * 1.5), 0, null);
        }
    }

    private void getCurrentData() {
        // With no sentences, every field keeps its previous value.
        if (mLyricData.getAllSentences() == null) {
            return;
        }
        // The cast requires the LyricData list to be an ArrayList, otherwise a ClassCastException
        // is thrown.
        mAllSentences = (ArrayList<Sentence>) mLyricData.getAllSentences();
        mCurrentTime = mLyricData.getCurrentTime();
        mTotalSentencesNum = mLyricData.getSentenceCount();
        mCurrentSentenceIndex = mLyricData.getCurrentSentenceIndex();
        mSentencePercent = mLyricData.getSentencePercent();
        mCurrentSentence = mLyricData.getCurrentSentence();
        mCurrentWord = mLyricData.getCurrentWord();
        mCurrentWordPercent = mLyricData.getWordPercent();
        // A null current sentence leaves the previous content in place, which
        // getRealCurrentSentenceIndex still measures.
        if (mCurrentSentence != null) {
            mCurrentSentenceContent = mCurrentSentence.getContent();
        }
        mCurrentWordIndex = mLyricData.getCurrentWordIndex();
    }

    /**
     * 获取歌词逐字滚动值
     *
     * @return 当前字滚动高度
     */
    private float getLyricScrollX() {
        // Sung width = width of the words before the current one + current word width × its
        // percent. For example, 40 + 20 × 0.5 = 50 px.
        float rollLineX = 0;
        if (mCurrentSentence == null || "".equals(mCurrentSentence)) {
            return rollLineX;
        }
        if (mCurrentWord == null || "".equals(mCurrentWord.getContent())) {
            return rollLineX;
        }
        // With under 10 ms left in the sentence, or past its end, the whole sentence counts as
        // sung.
        if ((mCurrentSentence.getTimeStart() + mCurrentSentence.getTimespan() - mCurrentTime) < 10) {
            return myPaint.measureText(mCurrentSentence.getContent());
        }
        String wordPreString = getWordPreString(mCurrentSentence, mCurrentWordIndex);
        rollLineX = myPaint.measureText(wordPreString) + myPaint.measureText(mCurrentWord.getContent()) * mCurrentWordPercent;
        return rollLineX;
    }

    /**
     * 真实的当前行数据以及总行数据
     */
    private void getRealCurrentData() {
        //第一次和切歌的时候调用
        if (isNewLyric(mAllSentences)) {
            // Splitting happens only when the sentence list differs from the last one; an empty or
            // null split keeps the old real lines.
            List<LyricHelper.LyricSentence> realSentenceList = getRealSentenceList(mAllSentences);
            if (realSentenceList != null && realSentenceList.size() != 0) {
                mAllRealSentences = realSentenceList;
                mRealTotalSentencesNum = realSentenceList.size();
            }
        }
        // getLrcx selects word-by-word progress; otherwise a line-mode width is used.
        if (mLyricData.getLrcx()) {
            mScrollX = getLyricScrollX();
        } else {
            mScrollX = getRealLineScrollX();
        }
        if (mAllRealSentences == null || mAllRealSentences.size() == 0) {
            return;
        }
        // Needs mScrollX from above, and getRealScrollX in turn needs this index.
        mRealCurrentSentenceIndex = getRealCurrentSentenceIndex();
        if (MyLyricPreference.literal_mode && !mIsDraging) {
            mRealScrollX = getRealScrollX();
        }
    }

    /**
     * mAllRealSentences非空，都是new的
     * 功能：根据滚动宽度取得当前行在真实歌词中的索引
     *
     * @return 当前行索引
     */
    private int getRealCurrentSentenceIndex() {
        // Adds up the widths of the sentence's real lines until they reach mScrollX. For lines of
        // 300 and 200 px and mScrollX 350: after i=0 the sum is 300, after i=1 it is 500 ≥ 350, so
        // the result is startIndex + 1.
        int startIndex = getRealStartIndex();
        int count = getSentennceLineNum(mAllRealSentences, mCurrentSentenceIndex);
        // 若这句话只分1行显示，则直接返回该行索引的真实行值
        if (count == 1) {
            return startIndex;
        }
        // Past the sentence's full width, the result points at the first real line after this
        // sentence.
        if (mScrollX > myPaint.measureText(mCurrentSentenceContent)) {
            return startIndex + count;
        }
        float mWidth = 0;
        int i = 0;
        for (; i < count; i++) {
            // Stops at the end of the list so the result never exceeds the last real index.
            if (startIndex + i >= mRealTotalSentencesNum) {
                break;
            }
            // mCurrentSentenceIndex行数据在mAllRealSentences中的索引：startIndex
            if (startIndex + i > mRealTotalSentencesNum - 1) {
                return mRealTotalSentencesNum - 1;
            }
            mWidth += myPaint.measureText(mAllRealSentences.get(startIndex + i).getContent());
            if (mWidth >= mScrollX) {
                break;
            }
        }
        return startIndex + i;
    }

    /**
     * 普通歌词模式x轴的高度
     *
     * @return x轴的歌词高度
     */
    private float getRealLineScrollX() {
        // In line mode the width of the sentence's first real line is used; when that line is the
        // last real line, the previous mScrollX is kept.
        float mScrollX = this.mScrollX;
        int startIndex = getRealStartIndex();
        // 行无滚动则按总的长度来显示
        if (startIndex + 0 < mRealTotalSentencesNum - 1) {
            mScrollX = myPaint.measureText(mAllRealSentences.get(startIndex).getContent());
        }
        return mScrollX;
    }

    /**
     * 逐字歌词高度根据真实数据减去当前入行区别数据之和得到一个真实的x轴数据
     * 分行有滚动时
     *
     * @return x轴高度
     */
    private float getRealScrollX() {
        // Subtracts the widths of the earlier real lines of this sentence: 350 minus a first line
        // of 300 leaves 50 on the second line.
        float mScrollX = this.mScrollX;
        int startIndex = getRealStartIndex();
        int num = mRealCurrentSentenceIndex - startIndex;
        for (int i = 0; i < num; i++) {
            if (startIndex + i < mRealTotalSentencesNum - 1) {
                mScrollX -= myPaint.measureText(mAllRealSentences.
                        get(startIndex + i).getContent());
            }
        }
        return mScrollX;
    }

    /**
     * 根据设备分辨率获取真实所占行数，在初始化歌词时使用
     *
     * @return 橡屏幕宽度一致的，截取歌词数据
     */
    private List<LyricHelper.LyricSentence> getRealSentenceList(Collection<Sentence> allSentences) {
        LyricHelper lyricHelper = new LyricHelper();    //根据分辨率截取歌词数据
        // Wrap width is the view width minus both margins, e.g. 720 − 40 − 40 = 640. It relies on
        // mViewWidth from onSizeChanged.
        return lyricHelper.getRealSentence(allSentences, mViewWidth - MyLyricPreference.left_margin - MyLyricPreference.right_margin, myPaint);
    }

    /**
     * 获取当前行在所有真实行中的索引
     *
     * @return 索引
     */
    private int getRealStartIndex() {
        // Returns the real index of the first line whose sentence index matches; if none matches
        // it returns 0.
        int startIndex = 0;
        Iterator<LyricHelper.LyricSentence> iter = mAllRealSentences.iterator();
        while (iter.hasNext()) {
            LyricHelper.LyricSentence lyricSentence = (LyricHelper.LyricSentence) iter.next();
            if (lyricSentence.getIndex() == mCurrentSentenceIndex) {
                startIndex = lyricSentence.getRealIndex();
                break;
            }
        }
        return startIndex;
    }

    /**
     * Counts the real lines of one sentence and stops at the first larger index, so it assumes the
     * real lines are in ascending sentence order.
     */
    private int getSentennceLineNum(List<LyricHelper.LyricSentence> allRealSentences, int currentSentenceIndex) {
        int count = 0;
        for (int i = 0; i < allRealSentences.size(); i++) {
            if (allRealSentences.get(i).getIndex() == currentSentenceIndex) {
                count++;
            }
            if (allRealSentences.get(i).getIndex() > currentSentenceIndex) {
                break;
            }
        }
        return count;
    }

    /**
     * 初始化所有行,真实数据
     */
    private void initLyricData() {
        // Order matters: getRealCurrentData reads the fields that getCurrentData fills.
        getCurrentData();
        getRealCurrentData();
    }

    private void initPaint(Paint paint, int color, int textSize) {
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        // Soft shadow with a 1.2 px radius, offset 1 px down.
        paint.setShadowLayer(1.2f, 0, 1, R.color.translucent);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }

    /**
     * 初始化全局配置
     */
    private void initPreferences() {
        // Writes the statics shared by every instance. line_space equals font_size, so line_height
        // is twice font_size, e.g. 60 gives 120.
        float action = Config.record_manual_lyrics_font_size;
        float pixel = DensityUtils2.toPixels(getContext(), action);
        MyLyricPreference.font_size = (int) pixel;
        MyLyricPreference.line_space = (int) (MyLyricPreference.font_size * 1.0f);
        action = Config.record_manual_lyrics_font_size;
        pixel = DensityUtils2.toPixels(getContext(), action);
        MyLyricPreference.current_font_size = (int) pixel;
        MyLyricPreference.line_height = MyLyricPreference.font_size + MyLyricPreference.line_space;
    }

    /**
     * 判断是否切歌调用
     *
     * @param allSentences
     *
     * @return
     */
    private boolean isNewLyric(List<Sentence> allSentences) {
        // Uses List.equals, which compares element by element. The first call always reports new.
        // If the same list object comes back, it compares with itself, so changes inside it are
        // not seen.
        if (mLastAllSentences != null) {
            if (allSentences.equals(mLastAllSentences)) {
                return false;
            }
        }
        mLastAllSentences = allSentences;
        return true;
    }

    @Override
    public void attachChrusDrawableMe(Bitmap bmp) {

    }

    @Override
    public void attachChrusDrawableOther(Bitmap bmp) {
    }

    /**
     * 获取系统所有的歌词
     *
     * @return 返回所有的歌词
     */
    @Override
    public List<LyricHelper.LyricSentence> getAllRealSentences() {
        return mAllRealSentences;
    }

    /**
     * 功能：得到该行歌词某个字出现之前的所有字的连接
     *
     * @param currentSentence 当前行对象
     * @param wordIndex       当前字索引
     *
     * @return 该行歌词某个字出现之前的所有字的连接
     */
    public String getWordPreString(Sentence currentSentence, int wordIndex) {
        // Joins the first wordIndex words: "la","la","la" with index 2 gives "lala"; 0 gives "";
        // an index past the end gives all the words.
        String sentence = "";
        int i = 0;
        Iterator<Word> iter = currentSentence.getWords().iterator();
        while (iter.hasNext()) {
            if (i >= wordIndex) {
                break;
            }
            Word currentWord = (Word) iter.next();
            sentence += currentWord.getContent();
            i++;
        }
        return sentence;
    }

    /**
     * 逐字绘制歌词
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // A non-empty error takes priority over the lyrics and is centered. The shift halves the
        // value: (720 − 200) >> 1 = 260.
        if (!"".equals(error) && error != null) {
            String temp = error.equalsIgnoreCase(EMPTY_ERROR) ? "" : error;
            float textWidth = myColourPaint.measureText(temp);
            int x = (int) ((mViewWidth - textWidth)) >> 1;
            int y = mViewHeight >> 1;
            canvas.drawText(temp, x, y, myColourPaint);
            return;
        }
        // Lyrics are drawn only after rend has run at least once with data.
        if (mIsInitRend && mLyricData != null) {
            changeDrawLyrics(canvas);
        } else if (mLyricData == null) {
            float textWidth = this.myStartPaint.measureText("");
            int x = (int) ((mViewWidth - textWidth)) >> 1;
            int y = mViewHeight >> 1;
            canvas.drawText("", x, y, myStartPaint);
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
        // Used for centering the error text, for the wrap width, and by rend's width guard.
        mViewWidth = w;
        mViewHeight = h;
    }

    /**
     * 停止播放
     *
     * @return
     */
    public boolean pause() {
        pause = true;
        return true;
    }

    /**
     * 继续播放
     *
     * @return
     */
    public boolean play() {
        pause = false;
        return pause;
    }

    /**
     * 播放歌词数据,控制播放过程
     *
     * @param lyricData
     */
    @Override
    public void rend(LyricData lyricData) {
        // Guard order: a view too narrow for the margins ignores even null data. Null data clears
        // and redraws. Dragging, drawing or pause drops the update without queuing it.
        if (mViewWidth - (MyLyricPreference.left_margin + MyLyricPreference.right_margin) < 0) {
            return;
        }
        if (lyricData == null) {
            mLyricData = null;
            postInvalidate();
            return;
        }
        if (mIsDraging || mIsDrawing || pause) {
            return;
        }
        mLyricData = lyricData;
        // Clears any earlier error so onDraw shows the lyrics again.
        error = "";
        //记录第一句歌词的开始时间
        if (lyricData.getAllSentences() != null && lyricData.getAllSentences().iterator().hasNext()) {
            // Records the start time of the first sentence.
            onstartDrawWord = ((Sentence) lyricData.getAllSentences().iterator().next()).getTimeStart();
        }
        initLyricData();
        mIsInitRend = true;
        invalidate();
    }

    /**
     * 设置绘制歌词的时间范围
     *
     * @param startTime 歌词开始时间
     * @param endTime   歌词结束时间
     */
    public long startTime, endTime;    // 限定绘制歌词的时间范围
    public long mStartTime, mEndTime;

    /**
     * Both bounds must be positive for the filter in changeDrawLyrics to apply; passing 0 for
     * either turns it off.
     */
    public void resetLyci(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setEmptyLyric() {
        error = EMPTY_ERROR;
        // postInvalidate lets this be called off the UI thread; setError below does not redraw, so
        // its text appears at the next redraw.
        postInvalidate();
    }

    /** error错误因子 */
    public String error;

    public void setError(String error) {
        this.error = error;
    }

    public void setLyricData(LyricData data) {
        mLyricData = data;
    }

    @Override
    public void setOnLyricLineChangeListener(LyricLineChangeListener listener) {
    }

    public void setSeekToCallback(SeekToCallback callback) {
        this.mSeekToCallback = callback;
    }

    /**
     * Static settings shared by all instances. The initializers chain the assignments:
     * current_font_size and font_size take the Config size, and line_space is set inside
     * line_height's initializer, making line_height twice that size. initPreferences later
     * overwrites them with pixel values.
     */
    public static class MyLyricPreference {
        static final float scale_factor = 1.0f;
        public static int align_type = Config.manual_lyric_align_type;
        //总字体大小
        public static int font_size;
        //当前行字体大小
        static int current_font_size = font_size = Config.record_manual_lyrics_font_size;
        static int line_space;
        static int line_height = (line_space = Config.record_manual_lyrics_font_size) + font_size;
        /**
         * Subtracted from the view width both in rend's guard and when splitting real lines.
         */
        static int left_margin = 40;
        static int right_margin = 40;
        static boolean smooth_move = true;
        public static boolean literal_mode = Config.manual_lyrics_literal_mode;
        public static int back_font_color = android.graphics.Color.WHITE;
        public static int back_outer_glow_color = 0x0FFF00FF;
        public static int current_font_color = android.graphics.Color.WHITE;
        public static int current_outer_glow_color = 0x0FFF0FFF;
        public static int fade_font_color = android.graphics.Color.WHITE;
        public static int fade_outer_glow_color = android.graphics.Color.WHITE;
    }

    //返回一行开始的拖动后的消息
    public interface SeekToCallback {
        void seekTo(int time);
    }
}
