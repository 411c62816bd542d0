/*
 * A custom Android view that draws karaoke lyrics two display lines at a time and colours the part
 * of the current line already sung. Each rend(LyricData) call copies the playback snapshot into
 * fields. It splits the sentences into display lines that fit the view width (through LyricHelper)
 * and works out which display line is current and how many pixels of it are sung. It then
 * invalidates the view. onDraw hands off to changeDrawLyrics, which alternates lines between a
 * top-left row and a bottom-right row, adds duet avatars where the singer changes, and shows a
 * countdown of icons before singing starts. rend is ignored while paused, dragging or drawing, so
 * the drawn state is whatever the last accepted rend produced.
 */
package com.melnodex.oldboy.sing.lyric.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.ui.widget.circleprogress.DensityUtil;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.sing.lyric.Config;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.Sentence.Position;
import com.melnodex.oldboy.sing.lyric.Word;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KalaOKLyricView extends View implements LyricRender {
	final static String TAG = "KalaOKLyricView";
	private static final int TEXT_SPACE = 2;
	/**
	 * Vertical gap in dp that lifts the upper text row further above the view's centre.
	 */
	private static final int HEIGHT_SPACE = 5;

	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private int mHalfLine = 0; // 屏幕一半的行数

	private boolean mIsInitRend = false;
	private boolean mIsDrawing = false;
	private LyricData mLyricData;

	// 歌词的当前数据
	private long mCurrentTime = 0l; // 获取的当前唱的时间
	private ArrayList<Sentence> mAllSentences = null; // 所有的句子tag
	private int mTotalSentencesNum = 0; // 总的sentence个数
	private int mCurrentSentenceIndex = 0; // 当前的sentence的索引
	private Sentence mCurrentSentence = null; // 当前的句子
	/**
	 * 当前句子唱过的比例，0-1.0
	 */
	private float mSentencePercent = 0;
	private String mCurrentSentenceContent = "";
	private int mCurrentWordIndex = 0;
	private float mCurrentWordPercent = 0;
	private Word mCurrentWord = null;
	private Bitmap otherBitmap;
	private Bitmap meBitmap;

	/**
	 * Display lines produced by splitting each Sentence to fit the view width; each LyricSentence
	 * carries its source sentence index (getIndex) and its own position in this list
	 * (getRealIndex).
	 */
	private List<LyricHelper.LyricSentence> mAllRealSentences = null;
	private int mRealCurrentSentenceIndex = 0;
	private int mRealTotalSentencesNum = 0;

	final int MARGIN = 10;

	private boolean mIsDraging = false;
	/**
	 * mScrollX is the sung width in pixels across the whole current sentence; mRealScrollX is the
	 * same offset measured within the current display line and becomes the clip boundary between
	 * sung and unsung text.
	 */
	private float mScrollX = 0; // 需要滚动的距离
	private float mRealScrollX = 0; // 需要滚动的距离

	private boolean pause = false;
	private List<Sentence> mLastAllSentences = null;
	/**
	 * Line index for which the line-change listener last fired; starting at -1 makes the first
	 * line fire too.
	 */
	private int mLastRealSentenceIndex = -1;
	int mPreIndex = 0;
	int mMaxIndex = 0;
	boolean isEnd = false;
	boolean isTop = true;

	/**
	 * Time in ms at which singing starts; the countdown counts toward it, and until it is reached
	 * the sung part is drawn in the base paint rather than the highlight paint.
	 */
	long onstartDrawWord = 0;
	float wordMarginTop = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap()
			.getHeight();
	float width = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
	private boolean startDrawCircle = false;
	private int drawCircleNum = 0;

	/**
	 * Inclusive range of display lines that may be shown; -1 in either bound disables the
	 * restriction, and the parity of startLineIndex shifts which row a line lands in.
	 */
	public int startLine = -1, endLine = -1, startLineIndex = 0;

	final float myY = 25.0f;

	/**
	 * initPreferences must run before the paints are set up, because it converts font_size to
	 * pixels.
	 */
	public KalaOKLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPreferences();

		myPaint = new Paint();
		myColourPaint = new Paint();
		myStartPaint = new Paint();
		mLeftPaint = new Paint();

		initPaint(myPaint, BACK_COLOR, MyLyricPreference.font_size);
		initPaint(myColourPaint, CUR_COLOR, MyLyricPreference.font_size);
		initPaint(myStartPaint, START_GRAR, MyLyricPreference.font_size);
		initPaint(mLeftPaint, LEFT_COLOR, MyLyricPreference.font_size);
	}

	private SeekToCallback mSeekToCallback = null;
	private Paint myPaint;
	private Paint myColourPaint;
	private Paint myStartPaint;
	private Paint mLeftPaint;
	private float scaleSize = 1.2f;
	public String error;

	/**
	 * Copies the snapshot from mLyricData; with no sentences it returns early and leaves the
	 * previous values in place.
	 */
	private void getCurrentData() {

		if (mLyricData.getAllSentences() == null) {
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

		if (mCurrentSentence != null) {
			mCurrentSentenceContent = mCurrentSentence.getContent();
		}

		mCurrentWordIndex = mLyricData.getCurrentWordIndex();
	}

	/**
	 * Adds up the widths of the current sentence's display lines until they cover mScrollX.
	 * Example: lines of 300 and 200 px with mScrollX 350 give 300 < 350, then 500 >= 350, so the
	 * result is preIndex + 1. A scroll past the whole sentence width yields the first line after
	 * the sentence.
	 */
	private int getRealCurrentSentenceIndex() {
		int preIndex = getRealStartIndex();
		int currentLineNum = getSentennceLineNum(mAllRealSentences, mCurrentSentenceIndex);
		if (currentLineNum == 1) {
			return preIndex;
		}
		if (mScrollX > myPaint.measureText(mCurrentSentenceContent)) {
			return preIndex + currentLineNum;
		}
		float currentLength = 0;
		int currentIndex = 0;
		for (currentIndex = 0; currentIndex < currentLineNum; currentIndex++) {
			int realIndex = preIndex + currentIndex;
			if (realIndex > mRealTotalSentencesNum - 1) {
				return mRealTotalSentencesNum - 1;
			}
			currentLength += myPaint.measureText(mAllRealSentences.get(realIndex).getContent());
			if (currentLength >= mScrollX) {
				break;
			}
		}
		return preIndex + currentIndex;
	}

	/**
	 * Finds the first display line belonging to the current sentence; returns 0 when none matches.
	 */
	private int getRealStartIndex() {
		int preIndex = 0;
		for (LyricSentence r : mAllRealSentences) {
			if (r.getIndex() == mCurrentSentenceIndex) {
				preIndex = r.getRealIndex();
				break;
			}
		}
		return preIndex;
	}

	/**
	 * Counts the display lines of one sentence and stops at the first line of a later sentence, so
	 * it relies on the list being ordered by source index.
	 */
	private int getSentennceLineNum(List<LyricSentence> realSentences, int index) {
		int currentLineNum = 0;
		for (int i = 0; i < realSentences.size(); i++) {
			if (realSentences.get(i).getIndex() == index) {
				currentLineNum++;
			}
			if(realSentences.get(i).getIndex() > index ){
				break;
			}
		}
		return currentLineNum;
	}

	/**
	 * Subtracts the widths of the earlier display lines of the same sentence from mScrollX; with
	 * the 300/200 example and mScrollX 350 this gives 50. The last display line overall is never
	 * subtracted.
	 */
	private float getRealScrollX() {
		float realScrollX = mScrollX;
		int preIndex = getRealStartIndex();

		int currentIndex = mRealCurrentSentenceIndex - preIndex;
		for (int i = 0; i < currentIndex; i++) {
			int realIndex = preIndex + i;

			if (realIndex < mRealTotalSentencesNum - 1) {
				realScrollX -= myPaint.measureText(mAllRealSentences.get(realIndex).getContent());
			}
		}

		return realScrollX;
	}

	/**
	 * Sung width is the width of all words before the current one plus the sung fraction of the
	 * current word. Example: words "ab" and "cd", index 1, percent 0.5 give width("ab") + 0.5 *
	 * width("cd"). Within 10 ms of the sentence end the full width is returned so the line ends
	 * fully coloured.
	 */
	private float getLyricScrollX() {
		if (mCurrentSentence == null || "".equals(mCurrentSentence)) {
			return 0;
		}
		if (mCurrentWord == null || "".equals(mCurrentWord.getContent())) {
			return 0;
		}

		if (mCurrentSentence.getTimeStart() + mCurrentSentence.getTimespan() - mCurrentTime < 10) {
			return myPaint.measureText(mCurrentSentence.getContent());
		}
		return myPaint.measureText(getWordPreString(mCurrentSentence, mCurrentWordIndex))
				+ myPaint.measureText(mCurrentWord.getContent()) * mCurrentWordPercent;
	}

	/**
	 * Concatenates the first index words; index 0 gives an empty result.
	 */
	public String getWordPreString(Sentence s, int index) {
		String ret = "";
		int i = 0;
		for (Word w : s.getWords()) {
			if (i >= index)
				break;
			ret += w.getContent();
			i++;
		}
		return ret;
	}

	private void changeDrawLyrics(Canvas canvas) {
		// While this flag is set, rend returns at once, so the fields are not changed mid-draw.
		mIsDrawing = true;

		if (mAllRealSentences == null || mRealCurrentSentenceIndex < 0
				|| mRealCurrentSentenceIndex > mRealTotalSentencesNum - 1) {
			Logger.d("lyric_dev" , "null  null");
			mIsDrawing = false;
			return;
		}

		Sentence currentSen = mAllRealSentences.get(mRealCurrentSentenceIndex);
		Sentence nextSen = null;
		if (mRealCurrentSentenceIndex >= mAllRealSentences.size() - 1) {
			isEnd = true;
		} else {
			isEnd = false;
			nextSen = mAllRealSentences.get(mRealCurrentSentenceIndex + 1);

		}
		 // Lines outside startLine..endLine are hidden; the next line is checked separately
		 // because it may fall just past the range.
		 boolean drawPreLine = true;
		 boolean drawNextLine = true;
		 if (startLine != -1&&endLine !=-1) {
		 if (mRealCurrentSentenceIndex < startLine ||
		 mRealCurrentSentenceIndex > endLine) {
		 drawPreLine = false;
		 }
		 if (mRealCurrentSentenceIndex + 1 < startLine||
		 mRealCurrentSentenceIndex + 1 > endLine) {
		 drawNextLine = false;
		 }
		 }

		// 校准index
		int calcIndex = mRealCurrentSentenceIndex;

		if ((startLineIndex % 2) == 1) {
			if (calcIndex > 0) {
				calcIndex--;
			}
		}
		if (calcIndex != mLastRealSentenceIndex) {
			mPreIndex = calcIndex - mHalfLine - 2;
			mMaxIndex = calcIndex + mHalfLine + 1;
		}

		if(calcIndex - mCurrentSentenceIndex > mHalfLine)
		{
			mMaxIndex = mRealTotalSentencesNum -1;
		}

		Bitmap chrus = null;

		// 与下一句间隔超过3秒时，从当前句开始计时
		if (currentSen != null && nextSen != null) {
			// The last word's timestamp is relative to the sentence start. Example: start 1000,
			// last word at 2000 lasting 500 give end 3500; a next sentence at 8000 leaves a gap of
			// 4500 ms, which exceeds the 3000 threshold.
			long end = currentSen.getTimeStart() + currentSen.getLastWord().getTimestamp()
					+ currentSen.getLastWord().getTimespan();
			long endTime = nextSen.getTimeStart() - end;
			if (endTime > 3000) {
				if (mLyricData.getCurrentTime() > end && calcIndex <= 0) {
					onstartDrawWord = currentSen.getTimeStart();
				}
			}
		}

		// The listener fires once per change of calcIndex, and only after the start time is
		// reached; it receives the source sentence index, not the display line index.
		if (onstartDrawWord <= mLyricData.getCurrentTime()) {
			if (calcIndex != mLastRealSentenceIndex) {
				if (mLyricLineChangeListener != null) {
					mLyricLineChangeListener.onLyricLineChange(mCurrentSentenceIndex);
				}
				mLastRealSentenceIndex = calcIndex;
			}

		}

		int currentChrusWidth = 0;
		int nextChrusWidth = 0;
		Bitmap nextChrus = null;

		// An avatar is drawn at the first line, or where the singer side differs from the previous
		// line. LEFT lines use otherBitmap and all other sides use meBitmap. Avatars appear only
		// once otherBitmap is attached, and each is 30 dp wide.
		if (otherBitmap != null) {
			if (calcIndex == 0 || mAllRealSentences.get(calcIndex - 1).getPosition() != currentSen.getPosition()) {
				if (currentSen.getPosition() == Position.LEFT) {
					chrus = otherBitmap;
				} else {
					chrus = meBitmap;
				}
			}

			if (chrus != null) {
				currentChrusWidth = (int) DensityUtil.dpToPx(30);
			}

			if (!isEnd) {
				if (mAllRealSentences.get(calcIndex).getPosition() != nextSen.getPosition()) {
					if (nextSen.getPosition() == Position.LEFT) {
						nextChrus = otherBitmap;
					} else {
						nextChrus = meBitmap;
					}
				}

				if (nextChrus != null) {
					nextChrusWidth = (int) DensityUtil.dpToPx(30);
				}
			}

		}
		// 画圆圈
		canvas.save();
		// Shifts the countdown icons right by the avatar width so they do not overlap it.
		canvas.translate(currentChrusWidth, 0);
		drawCircle(canvas, onstartDrawWord, mLyricData.getCurrentTime());
		
		canvas.restore();
		
		// LEFT lines draw their unsung text with mLeftPaint (black) and others with myPaint
		// (white).
		Paint usePaint = myPaint;
		if (currentSen.getPosition() == Position.LEFT) {
			usePaint = mLeftPaint;
		}
		int textWidthCur = (int) usePaint.measureText(currentSen.getContent());
		// The upper baseline sits above the centre by MARGIN plus HEIGHT_SPACE; the lower baseline
		// sits below it by MARGIN plus one font height, because text is drawn from its baseline.
		float currentY = getHeight() * 1.0f / 2 - MARGIN - (int) DensityUtil.dpToPx(HEIGHT_SPACE);
		float	nextY = getHeight() * 1.0f / 2 + MARGIN + MyLyricPreference.font_size;

		// 对唱头像在上下两行的顶部位置
		float currentChrusTop = 0;
		float nextChrusTop = 0;
		if (otherBitmap != null) {
			// offsetTop is half the difference between the 25 dp avatar box and the font size, so
			// the avatar is centred on its text row.
			int offsetTop = (int) DensityUtil.dpToPx(25) - MyLyricPreference.font_size;
			currentChrusTop = currentY - MyLyricPreference.font_size - (offsetTop / 2);
			nextChrusTop = getHeight() * 1.0f / 2 + MARGIN - (offsetTop / 2);
		}

		float currentX, nextX;

		// Even calcIndex puts the current line in the top row, left-aligned after any avatar; odd
		// puts it in the bottom row, right-aligned against DeviceInfo.WIDTH. The next line always
		// takes the other row.
		isTop = (calcIndex % 2) == 0;

		if (isTop) {
			currentX = MARGIN;
			if (chrus != null) {
				currentX += MARGIN + currentChrusWidth;
			}
		} else {
			currentX = DeviceInfo.WIDTH - textWidthCur - MARGIN;
		}
		float currentTextY = isTop ? currentY : nextY;

		if (drawPreLine) {
			if (chrus != null) {
				RectF rectF = new RectF();
				rectF.left = isTop ? MARGIN : currentX - currentChrusWidth - 10;
				rectF.top = isTop ? currentChrusTop : nextChrusTop;
				rectF.right = rectF.left + currentChrusWidth;
				rectF.bottom = rectF.top + currentChrusWidth;
				canvas.drawBitmap(chrus, new Rect(0, 0, chrus.getWidth(), chrus.getHeight()), rectF, null);
			}
			Paint p = myPaint;
			if(onstartDrawWord <= mLyricData.getCurrentTime()){
				p = myColourPaint;
			}
			//已唱部分
			canvas.save();
			// The same text is drawn twice under complementary clips: left of currentX +
			// mRealScrollX in the highlight paint, and the rest in the base paint. With
			// mRealScrollX 50, exactly the first 50 px appear coloured.
			canvas.clipRect(currentX, 0, currentX + mRealScrollX, getHeight());
			canvas.drawText(currentSen.getContent(), currentX, currentTextY, p);
			canvas.restore();
			
			//未唱部分
			canvas.save();
			canvas.clipRect(currentX + mRealScrollX, 0, mViewWidth, getHeight());
			canvas.drawText(currentSen.getContent(), currentX, currentTextY, usePaint);
			canvas.restore();
		}

		if (!isEnd && drawNextLine && nextSen != null) {
			Paint p = myPaint;
			if (nextSen.getPosition() == Position.LEFT) {
				p = mLeftPaint;
			}
			int textWidthNext = (int) p.measureText(nextSen.getContent());
			if (!isTop) {
				nextX = MARGIN;
				if (nextChrus != null) {
					nextX += MARGIN + nextChrusWidth;
				}
			} else {
				nextX = DeviceInfo.WIDTH - textWidthNext - MARGIN;
			}

			// Returning here also clears mIsDrawing, so rend is not blocked afterwards.
			if (startLine != -1&&endLine !=-1) {
				if (calcIndex + 1 < startLine || calcIndex + 1 > endLine) {
					mIsDrawing = false;
					return;
				}

			}

			if (nextChrus != null) {
				RectF rectF = new RectF();
				rectF.left = isTop ? nextX - nextChrusWidth - 10 : MARGIN;
				rectF.top = isTop ? nextChrusTop : currentChrusTop;
				rectF.right = rectF.left + nextChrusWidth;
				rectF.bottom = rectF.top + nextChrusWidth;
				canvas.drawBitmap(nextChrus, new Rect(0, 0, nextChrus.getWidth(), nextChrus.getHeight()), rectF,
						null);
			}
			canvas.drawText(nextSen.getContent(), nextX, isTop ? nextY : currentY, p);
		}

		mIsDrawing = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The stored width drives both the guard in rend and the line splitting.
		mViewWidth = w;
		mViewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An error message takes precedence over lyrics and is centred; >> 1 halves the free width
		// and the height.
		if (!"".equals(error) && error != null) {
			float error_gap = myColourPaint.measureText(error);
			canvas.drawText(error, (int) (mViewWidth - error_gap) >> 1, mViewHeight >> 1, myColourPaint);
		} else if (mIsInitRend && mLyricData != null) {

			changeDrawLyrics(canvas);

		} else if (mLyricData == null) {

			String str = "";
			float gap = myStartPaint.measureText(str);
			canvas.drawText(str, (int) (mViewWidth - gap) >> 1, mViewHeight >> 1, myStartPaint);
		}
	}

	/**
	 * Sets the visible line range; a negative startLine resets the row parity to 0.
	 */
	public void resetLyci(int startLine, int endLine) {
		this.startLine = startLine;
		if (startLine > -1) {
			startLineIndex = startLine;
		}else{
			startLineIndex = 0;
		}
		this.endLine = endLine;
	}

	@Override
	public void attachChrusDrawableMe(Bitmap bit) {
		meBitmap = bit;
	}

	@Override
	public void attachChrusDrawableOther(Bitmap bit) {
		otherBitmap = bit;
	}

	public void changeLyricTextSize(float size) {
		myPaint.setTextSize(size);
		myColourPaint.setTextSize(size);
		myStartPaint.setTextSize(size);
		mLeftPaint.setTextSize(size);
	}

	@Override
	public void rend(LyricData data) {
		// Before onSizeChanged the width is 0, so the available width is negative and rend does
		// nothing until layout has sized the view.
		if (mViewWidth - (MyLyricPreference.left_margin + MyLyricPreference.right_margin) < 0) {
			return;
		}
		// Null data clears the lyrics and redraws without changing any other state.
		if (data == null) {
			mLyricData = data;
			postInvalidate();
			return;
		}

		// 拖住不渲染
		if (mIsDraging || mIsDrawing) {
			return;
		}

		if (pause) {
			return;
		}

		mLyricData = data;
		Collection<Sentence> sentences = mLyricData.getAllSentences();
		// Without any sentence there is nothing to render. The first sentence's start becomes the
		// countdown target, and the recalibration at 286 can move it later.
		if (sentences == null || sentences.isEmpty()) {
			return;
		}
		onstartDrawWord = sentences.iterator().next().getTimeStart();

		initLyricData();
		mIsInitRend = true;
		invalidate();
	}

	private void initLyricData() {
		getCurrentData();

		getRealCurrentData();
	}

	private void getRealCurrentData() {
		// Lines are re-split only when the sentence list changes, because splitting measures every
		// sentence.
		if (isNewLyric(mAllSentences)) {
			List<LyricSentence> real = getRealSentenceList(mAllSentences);
			// An empty split result keeps the previous lines.
			if (real != null && real.size() != 0) {
				mAllRealSentences = real;
				mRealTotalSentencesNum = mAllRealSentences.size();
			}
		}
		mScrollX = getLyricScrollX();
		if (mAllRealSentences != null && mAllRealSentences.size() != 0) {
			// 滚动

			mRealCurrentSentenceIndex = getRealCurrentSentenceIndex();

			// Clamps the current line to startLine so lines before the range never become current.
			if (startLine != -1&&endLine !=-1) {
				if (mRealCurrentSentenceIndex < startLine) {
					mRealCurrentSentenceIndex = startLine;
				}
			}
			// mRealScrollX is recomputed only in literal mode and when not dragging; otherwise it
			// keeps its previous value.
			if (MyLyricPreference.literal_mode && mIsDraging == false) {
				mRealScrollX = getRealScrollX();
			}

		}
	}

	/**
	 * Keeps the list it is given for the next comparison; List.equals compares element by element.
	 */
	private boolean isNewLyric(List<Sentence> sentences) {
		if (mLastAllSentences == null || !sentences.equals(mLastAllSentences)) {
			mLastAllSentences = sentences;
			return true;
		}
		return false;
	}

	private List<LyricSentence> getRealSentenceList(Collection<Sentence> allSentences) {
		LyricHelper helper = new LyricHelper();
		int lineSize = 0;
		lineSize = mViewWidth - MyLyricPreference.left_margin - MyLyricPreference.right_margin;
		Paint paint = new Paint();
		float lyricSize = getContext().getResources().getDimension(R.dimen.lyric_size);
		paint.setTextSize(lyricSize * scaleSize);
		// Splitting receives myPaint so that the line breaks match the widths measured when
		// drawing.
		return helper.getRealSentence(allSentences, lineSize, myPaint);
	}

	/**
	 * Converts the configured sp font size to pixels and derives the line spacing from it,
	 * overwriting the static defaults each time a view is constructed.
	 */
	private void initPreferences() {
		float temp = 0;
		temp = Config.record_manual_lyrics_font_size;
		MyLyricPreference.font_size = (int) DensityUtils2.spToPx(getContext(), temp);
		MyLyricPreference.line_space = (int) (MyLyricPreference.font_size * MyLyricPreference.scale_factor);
		temp = Config.record_manual_lyrics_font_size;
		MyLyricPreference.current_font_size = (int) DensityUtils2.spToPx(getContext(), temp);
		MyLyricPreference.line_height = MyLyricPreference.font_size + MyLyricPreference.line_space;
	}

	private void initPaint(Paint paint, int color, int size) {
		// Monospace bold with extra fake bold and a black shadow offset 5, 5 with radius 5, so
		// light text stays readable on light backgrounds.
		paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setShadowLayer(5, 5, 5, LEFT_COLOR);
		paint.setColor(color);
		paint.setTextSize(size);
	}

	@Override
	public List<LyricSentence> getAllRealSentences() {
		return mAllRealSentences;
	}

	public void setError(String e) {
		this.error = e;
	}

	public void setLyricData(LyricData lyricData) {
		this.mLyricData = lyricData;
		
	}
	
	/**
	 * pause and play return the new flag value; while paused, onDraw still draws the last accepted
	 * state.
	 */
	public boolean pause() {
		pause = true;
		return pause;
	}

	public boolean play() {
		pause = false;
		return pause;
	}

	/**
	 * 画圆圈
	 */
	private void drawCircle(Canvas canvas, long onstartDrawWord, long currentTime) {
		if (startDrawCircle && startLine != -1) {
			for (int i = 0; i < drawCircleNum; i++) {
				Bitmap bit = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
				int drawL = 10 + (int) (bit.getWidth() * i * 1.5);
				canvas.drawBitmap(bit, drawL, 0, null);
			}
		} else {
			long timeLeft = onstartDrawWord - currentTime;
			if (timeLeft <= 5000 && timeLeft >= 0) {
				long circleNum = timeLeft / 1000;
				int turnNUm = (int) circleNum + 1;
				for (int i = 0; i < turnNUm; i++) {
					Bitmap bit = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
					int drawL = 10 + (int) (bit.getWidth() * i * 1.5);
					canvas.drawBitmap(bit, drawL, 0, null);
				}

			}

		}

	}

	/**
	 * Counts from 1 to 5 switch the countdown to a fixed icon count; any other value returns it to
	 * time-based mode.
	 */
	public void setOnstartDrawWordTime(int num) {
		if (num <= 5 && num > 0) {
			startDrawCircle = true;
			drawCircleNum = num;
		} else {
			startDrawCircle = false;
		}
	}

	@Override
	public void setOnLyricLineChangeListener(LyricLineChangeListener listener) {
		mLyricLineChangeListener = listener;
	}

	public LyricLineChangeListener mLyricLineChangeListener;

	public void setSeekToCallback(SeekToCallback callback) {
		mSeekToCallback = callback;
	}

	static final int ERROR_COLOR = 0xffff0000;
	static final int CUR_COLOR = 0xffee4d39;
	static final int BACK_COLOR = 0xffffffff;
	static final int START_GRAR = 0xff888888;
	static final int LEFT_COLOR = 0xff000000;
	static final int BLACK_COLOR = 0xff000000;

	/**
	 * Static drawing settings shared by every instance. The static block seeds them from Config,
	 * and initPreferences later replaces font_size and the sizes derived from it with pixel
	 * values.
	 */
	public static class MyLyricPreference {

		static final float scale_factor = 1.0f;
		public static int font_size;
		static int line_space;
		static int line_height;
		static int left_margin;
		static int right_margin;
		public static boolean literal_mode;
		static boolean smooth_move = true;

		public static int current_font_size;
		public static int back_font_color = 0xFFFFFFFF;
		public static int current_font_color = 0xFFEE4D39;
		public static int fade_font_color = -1;
		public static int back_outer_glow_color = 0x0FFF00FF;
		public static int current_outer_glow_color = 0x0FFF0FFF;
		public static int fade_outer_glow_color = -1;
		public static int align_type;

		static {
			font_size = Config.record_manual_lyrics_font_size;
			line_space = (int) (font_size * scale_factor);
			line_height = font_size + line_space;
			left_margin = (int) DensityUtil.dpToPx(10);
			right_margin = (int) DensityUtil.dpToPx(10);
			literal_mode = Config.manual_lyrics_literal_mode;

			current_font_size = font_size;
			align_type = Config.manual_lyric_align_type;
		}
	}
}
