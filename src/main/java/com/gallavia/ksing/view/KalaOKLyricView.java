/*
 * Draws a two-row karaoke lyric display: updateLyric accepts a LyricData snapshot, refreshData
 * copies its playback fields and rebuilds width-limited layout lines through LyricHelper when the
 * sentence list changes, and onDraw paints the current layout line with a sung/unsung colour split
 * plus the following line in the other row. A sentence wider than the view becomes several layout
 * lines, so the sentence index and word progress are mapped to a layout index (currentLine) and a
 * pixel offset inside that line (literalScrollX). Optional rangeStart/rangeEnd limit which layout
 * lines are drawn, and a row of icons counts down before a line that follows a long gap. Data is
 * ignored until onSizeChanged has given the view a width larger than the horizontal padding.
 */
package com.gallavia.ksing.view;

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

import com.melnodex.oldboy.sing.lyric.Config;
import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricDisplay;
import com.gallavia.ksing.lyric.LyricDisplay.SeekCallback;
import com.melnodex.oldboy.sing.lyric.LyricHelper;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.Word;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.Sentence.Position;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class KalaOKLyricView extends View implements LyricDisplay{
   
    private static final int DEFAULT_SPACING = 2;
    /**
     * Caps the fixed icon count accepted by setOnstartDrawWordTime and, multiplied by 1000, the
     * countdown window in milliseconds; getLyricScrollX also compares a sentence's remaining time
     * against twice this value.
     */
    private static final int MAX_START_WORD_TIME = 5;
    
    static final String LOG_TAG = "KalaOKLyricView";
    final static int WHITE_COLOR = 0xFFFFFFFF;
    final static int CURRENT_COLOR = 0xFF00D3DE;
    final static int LEFT_COLOR = 0xFF17B9E3;
    final static int FADE_COLOR = 0xFF888888;
    final static int SHADOW_COLOR = 0xFF000000;
    final static int ERROR_COLOR = 0xFFFF0000;
    
    /**
     * Static, so every instance shares these values, and updateFontSizes overwrites the sizes
     * whenever a view is constructed.
     */
    public static class LyricStyle {
				
				public static int align_type = Config.manual_lyric_align_type; 
				static final float DEFAULT_SCALE = 1.0f;
				public static int font_size = Config.record_manual_lyrics_font_size;				
				public static int current_font_size = font_size;

				public static boolean literal_mode = Config.manual_lyrics_literal_mode;// 歌词歌字模式
				
				public static int back_font_color =  0xFFFFFFFF;
				public static int back_outer_glow_color = 0x0FFF00FF;
				public static int current_font_color = 0xFF00D3DE;
				public static int current_outer_glow_color = 0x0FFF0FFF;
				public static int fade_font_color = 0xFFFFFFFF;
				public static int fade_outer_glow_color = 0xFFFFFFFF;
				
				static int stroke_size = Config.record_manual_lyrics_font_size;
				/**
				 * Computed once at class load from the Config values; updateFontSizes recomputes
				 * it from pixel sizes.
				 */
				static int line_height = font_size + stroke_size;
				static int padding_left = 30;
				static int padding_right = 30;
				static boolean show_shadow = true;
    }
    
    private LyricData lyricData;

    private int viewWidth = 0; //view的宽度
    private int viewHeight = 0; //view的高度

    private int visibleLineCount = 0; //可显示的行数

    private boolean hasLyricData = false; //是否有歌词数据
    
    private boolean isDrawing = false; //是否正在绘制
    
    //所有语句
    private ArrayList<Sentence> sentences = null;
    
    private long currentTime = 0; //当前时间
    private int currentWordIndex = 0; //当前字的下标(在整行歌词中)
    private int currentLineIndex = 0; //当前行
    private Sentence currentSentence = null; //当前行语句（带字）
    private float currentProgress = 0; //当前进度
    private String currentText = ""; //当前文本
    private int currentWordCount = 0; //当前字之前的字数
    /**
     * Fraction of the current word already sung, from LyricData.getWordPercent.
     */
    private float scrollRatio = 0; //滚动的比例
    private Word currentWord = null; //当前字
    /**
     * Pixel width of the sung part of the whole source sentence, measured with normalPaint.
     */
    private float lyricScrollX = 0; //应当维持的滚动
    private float literalScrollX = 0; //拆分后当前行内应当维持的滚动
    
    
    /**
     * Each entry carries getIndex, the index of its source sentence, and getRealIndex, used as the
     * first layout index of that sentence.
     */
    private List<LyricSentence> lineLayouts = null; //存放分割好的语句
    
    private int currentLine = 0; //当前的行
    
    private List<Sentence> previousSentences = null; //用于判断文字有没有更新
    
    private int lineCount = 0; //总行数
    
    /**
     * Starts at -1 so the first draw always computes the visible line window.
     */
    private int lastLine = -1;

    private boolean isTouching = false;
    
    //绘制优化部分变量
    int firstVisibleLine = 0;
    int lastVisibleLine = 0;
    final int FIXED_PADDING = 10;
    boolean isLastLine = false;
    boolean isEvenLine = true;
    long nextSwitchTime = 0;
    /**
     * Both sizes are read from the stop icon drawable when the view is constructed.
     */
    float bitmapHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getHeight();
    float bitmapWidth = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
    
    private boolean isStartingWords = false;
    private int startWordCount = 0;
    
    /**
     * While paused, updateLyric drops every snapshot, so the display freezes on the last one.
     */
    public boolean pause() {
        isPaused = true;
        return true;
    }
    
    public boolean resume() {
        isPaused = false;
        return false;
    }
    
    public String errorMessage;
    
    /** 是否暂停*/
  	private boolean isPaused = false;
        
     /** 显示的行范围*/
    public int rangeStart = -1;
    /**
     * -1 means unset; range filtering applies only when both ends are set.
     */
    public int rangeEnd = -1;
    
    /** 奇数时当前行向前偏移一行*/
    public int rangeHint = 0;
    
    final float AVATAR_SIZE = 25; //（dp）

    /**
     * Font sizes must be converted before initPaint, because the paints take LyricStyle.font_size.
     */
    public KalaOKLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateFontSizes();
        initPaint();
    }
    
    private Paint normalPaint, currentPaint;

    private Paint emptyPaint;
    
    
    /**
     * getCurrentData must run first, since getRealCurrentData reads the sentences, indices and
     * word progress it stores.
     */
    private void refreshData(){
    	getCurrentData();
    	getRealCurrentData();
    }

    /**
     * Converts the configured sp size to pixels; stroke_size equals font_size, so line_height is
     * twice the font size, e.g. 16sp at a scale of 2 gives 32px and a line_height of 64.
     */
    private void updateFontSizes(){ 
        int dp = Config.record_manual_lyrics_font_size;
        LyricStyle.font_size = (int) DensityUtils2.spToPx(getContext(), dp);
        LyricStyle.stroke_size = (int) (LyricStyle.font_size * 1.f);
        dp = Config.record_manual_lyrics_font_size;
        LyricStyle.current_font_size =(int) DensityUtils2.spToPx(getContext(), dp);
        LyricStyle.line_height = LyricStyle.font_size + LyricStyle.stroke_size;
    }
    
    /**
     * 从歌词数据中读取当前播放状态
     */
   private void getCurrentData() {
  	 	// When the data has no sentence list, every field keeps its value from the previous
  	 	// snapshot.
  	 	if (lyricData.getAllSentences() == null) {
			return;
		}
		// The cast requires LyricData to return an ArrayList.
		sentences = (ArrayList<Sentence>) lyricData.getAllSentences();		
		currentTime = lyricData.getCurrentTime();
		currentWordIndex = lyricData.getCurrentWordIndex();
		currentLineIndex = lyricData.getCurrentSentenceIndex();
		currentProgress = lyricData.getSentencePercent();
		currentSentence = lyricData.getCurrentSentence();
		currentWord = lyricData.getCurrentWord();
		scrollRatio = lyricData.getWordPercent();
		if (currentSentence != null) {
			Logger.debug("lyricScrollX", "mCurrentSentence: "+ currentSentence.getTimeStart()+"; span: "+ currentSentence.getTimespan() + "; string: " + currentSentence.getContent());
			currentText = currentSentence.getContent();
		}
		// Used by getLyricScrollX as the number of words that precede the current word.
		currentWordCount = lyricData.getCurrentWordIndex();
   }

  	/**
  	 * Returns the leading words' width plus the sung fraction of the current word, e.g. words
  	 * "你","好","吗" at word index 1 and ratio 0.5 give width("你") + 0.5 × width("好"). When fewer
  	 * than 10 time units of the sentence remain, it returns the full sentence width so the line
  	 * ends fully highlighted.
  	 */
  	private float getLyricScrollX() {
  		if(currentSentence != null && !"".equals(currentSentence) && currentWord != null && !"".equals(currentWord.getContent())){
  			if(currentSentence.getTimeStart() + currentSentence.getTimespan()- currentTime < MAX_START_WORD_TIME*2){
  				return normalPaint.measureText(currentSentence.getContent());	
  			} 
  			return normalPaint.measureText(getLeadingText(currentSentence, currentWordCount)) + normalPaint.measureText(currentWord.getContent()) * scrollRatio;
  		}
  		return 0;
  	}
     
    private void getRealCurrentData() {
        // Layouts are rebuilt only when the sentence list differs from the previous one; an empty
        // split result keeps the old layouts and lineCount.
        if (hasSentenceChanged(sentences)) {
            List<LyricSentence> lineLayouts = buildLayouts(sentences);
            if (lineLayouts != null && lineLayouts.size() != 0) {
            	this.lineLayouts = lineLayouts;
                lineCount = this.lineLayouts.size();
            }
		}  
        lyricScrollX = getLyricScrollX();
        if(lineLayouts != null && lineLayouts.size() != 0){
            currentLine = getRealCurrentSentenceIndex();
            if(rangeStart != -1 && rangeEnd != -1){
            	// Only the lower bound is enforced here; lines past rangeEnd are filtered while
            	// drawing.
            	if(currentLine < rangeStart) currentLine = rangeStart;
            }
            // literalScrollX is not updated while isTouching is set, so the highlight holds its
            // position.
            if(LyricStyle.literal_mode && !isTouching){
            	literalScrollX = getRealScrollX();
            }
        }
    }

	/**
	 * Walks the current sentence's layout lines, adding their widths until the sum reaches
	 * lyricScrollX. Example: startIndex 4, line widths 100 and 80, lyricScrollX 120: after i=0 the
	 * sum is 100 < 120, after i=1 it is 180 ≥ 120, so it returns 5. A sentence with one layout
	 * line returns startIndex directly.
	 */
	private int getRealCurrentSentenceIndex() {
		int startIndex = getRealStartIndex();
		int sentenceTotal = countLinesAt(lineLayouts, currentLineIndex);
		
		if(sentenceTotal == 1){
			return startIndex;
		}
		
		//超过最后一段长度
		if(lyricScrollX > normalPaint.measureText(currentText)){
			return sentenceTotal + startIndex;
		}

		float value = 0;
		for (int i = 0; i < sentenceTotal; i++) {
			// Clamps to the last layout line when the sentence runs past the end of the list.
			if(i + startIndex > lineCount - 1){
				return lineCount - 1;
			}
			value +=normalPaint.measureText(lineLayouts.get(i + startIndex).getContent());
			if(value >= lyricScrollX){
				return i + startIndex;
			}
		}
		return sentenceTotal + startIndex;
	}

	// 减去当前拆分行之前各段的宽度，得到在当前拆分行内的滚动距离
  	private float getRealScrollX() {
		float maxScrollX = lyricScrollX;
		int startIndex = getRealStartIndex();
		int marginIndex = currentLine - startIndex;	
		for(int i =0 ;i<marginIndex;i++){
			if(i+startIndex < lineCount -1){
				maxScrollX -= normalPaint.measureText(lineLayouts.get(i+startIndex).getContent());	
			}
		}
		return maxScrollX;
	}

	/**
	 * Returns 0 when no layout line belongs to currentLineIndex.
	 */
	private int getRealStartIndex() {
  		int startIndex = 0;
		for (LyricSentence sentence : lineLayouts) {
			if(sentence.getIndex() == currentLineIndex){
				startIndex = sentence.getRealIndex();
				break;
			}
		}
		return startIndex;
	}

	private Bitmap leftAvatar,rightAvatar;
	
    @Override
    public void setLeftIcon(Bitmap avatar) {
        leftAvatar = avatar;
    }

    @Override
    public void setRightIcon(Bitmap avatar) {
        rightAvatar = avatar;
    }
    
    @Override
	public List<LyricSentence> getAllRealSentences(){
    	return lineLayouts;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
	    // A non-empty error message replaces all lyrics and is drawn centred with currentPaint.
	    if (!"".equals(errorMessage) && errorMessage != null) {
	        float textWidth = currentPaint.measureText(errorMessage);
	        int baseX = (int) (viewWidth - textWidth) >> 1;
	        int baseY = viewHeight >> 1;
	        canvas.drawText(errorMessage, baseX, baseY, currentPaint);
	        
	        return;
	    } 
	    
	    // When data exists but no update has been accepted yet, hasLyricData is false and nothing
	    // is drawn.
	    if (hasLyricData && lyricData != null) {
	        drawLyric(canvas);
	    } else if (lyricData == null ) {
	        String text = "";
	        float textWidth = emptyPaint.measureText(text);
	        int baseX = (int) (viewWidth - textWidth) >> 1;
	        int baseY = viewHeight >> 1;
	        canvas.drawText(text, baseX, baseY, emptyPaint);
	    }
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    	// Exceptions from measuring are caught and ignored.
    	try {
	    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    	}catch(Exception e){
    		
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth also gates updateLyric and sets the split width used by buildLayouts.
        viewWidth = w;
        viewHeight = h;
    }
    
    public void setError(String message) {
        errorMessage = message;
    }
    
    public void setLyricData(LyricData data) {
        lyricData = data;
    }
    
    /**
     * A time from 1 to MAX_START_WORD_TIME shows that many icons whenever rangeStart is set, e.g.
     * 3 shows three icons; any other value returns to the timed countdown.
     */
    public void setOnstartDrawWordTime(int time) {
    	if(time > MAX_START_WORD_TIME || time <= 0){
    		 isStartingWords = false;
    	}else{
    		isStartingWords = true;
        	startWordCount  = time;
    	}
    }

    private SeekCallback seekCallback = null;

    @Override
    public void setSeekToCallback(SeekCallback callback) {
        seekCallback = callback;
    }
    
    
    private float lineSpacingRatio = 1.2f; 
	/**
	 * Only the paints change; LyricStyle sizes, which position the rows, stay as they are, and the
	 * layouts are not rebuilt until the sentence list changes.
	 */
	public void setTextSize(float textSize) {
		    normalPaint.setTextSize(textSize);
	        currentPaint.setTextSize(textSize);
	        emptyPaint.setTextSize(textSize);
	        leftPaint.setTextSize(textSize);
	}
    
    private void initPaint() {
        normalPaint = new Paint();
        currentPaint = new Paint();
        emptyPaint = new Paint();
        leftPaint = new Paint();

        initPaint(normalPaint, WHITE_COLOR, LyricStyle.font_size);
        initPaint(currentPaint, CURRENT_COLOR, LyricStyle.font_size);
        initPaint(emptyPaint, FADE_COLOR, LyricStyle.font_size);
        initPaint(leftPaint, LEFT_COLOR, LyricStyle.font_size);
    }
    private Paint leftPaint;
    
    /**
     * Monospace bold text with a black shadow offset 5px right and down.
     */
    private void initPaint(Paint paint, int color, int fontSize) {
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5.0f, 5.0f, 5.0f, 0xff000000);
        paint.setColor(color);
        paint.setTextSize(fontSize);
    }
    

    @Override
    public void updateLyric(LyricData lyricData) { 
		// Until onSizeChanged supplies a width larger than the 60px of horizontal padding, every
		// update is dropped.
		if (viewWidth - (LyricStyle.padding_left + LyricStyle.padding_right) < 0) return;
		// Clearing the data makes onDraw take its empty-data branch on the next frame.
		if (lyricData == null) {
		    this.lyricData = null;
		    postInvalidate();
		    return;
		}
		
		// While isTouching is set, every snapshot is ignored.
		if (!isTouching) {
		    // Skips a snapshot that arrives while drawLyric is running.
		    if (isDrawing) {
		        return;
		    }
		    
		    if (isPaused) {
		        return;
		    }
	
		    // Without any sentence there is nothing to show, and the view keeps its last state.
		    if (lyricData.getAllSentences() == null || lyricData.getAllSentences().isEmpty()) {
		        return;
		    }
		    this.lyricData = lyricData;
		    
		    // This resets the countdown target, which drawLyric may move forward.
		    nextSwitchTime = ((Sentence) lyricData.getAllSentences().iterator().next()).getTimeStart();
		    
		    refreshData();
	
		    hasLyricData = true;
		    invalidate();
		}
    }
	
    
    // 与上次的语句列表相同时返回false，否则记下新列表并返回true
    private boolean hasSentenceChanged(List<Sentence> sentences) {
        // Lists are compared element by element; a null previous list always counts as changed,
        // and sentences must be non-null.
        if (previousSentences != null && sentences.equals(previousSentences)) {
            return false;
        } else {
            previousSentences = sentences;
            return true;
        }
    }
    
    
    /**
     * In timed mode it draws one icon per started second left until nextSwitchTime2, within a
     * 0–5000 ms window, e.g. 2300 ms left gives 2300/1000 + 1 = 3 icons. Icons sit 1.5 icon widths
     * apart, starting at FIXED_PADDING.
     */
    private void drawStartCountdown(Canvas canvas,long nextSwitchTime2,long nowTime) {
    	
    	if(isStartingWords && rangeStart != -1){
            for(int i = 0 ;i<startWordCount;i++){

                BitmapDrawable drawable1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop));
                Bitmap item1 = drawable1.getBitmap();
                canvas.drawBitmap(item1, (int)(i*1.5*item1.getWidth() +FIXED_PADDING) , 0  , null);  
            }
    	}else{
    		long count = nextSwitchTime2 - nowTime;

    		if(count >  MAX_START_WORD_TIME*1000 || count < 0) return;
    		
    		int wordcount = (int) (count/1000) + 1;
    		
            for(int i = 0 ;i<wordcount;i++){
                BitmapDrawable drawable1 = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop));
                Bitmap item1 = drawable1.getBitmap();
                canvas.drawBitmap(item1, (int)(i*1.5*item1.getWidth() +FIXED_PADDING) , 0  , null);  
            }    		
    	}
	}
    
    /**
     * An odd rangeHint makes drawLyric measure parity and neighbours from the line before
     * currentLine.
     */
    public void setRange(int rangeStart, int rangeEnd) {
        this.rangeStart = rangeStart;
    	if(rangeStart > -1){
        	rangeHint = rangeStart;
        }else{
        	rangeHint = 0;
        }
        this.rangeEnd = rangeEnd;
    }
    
    private void drawLyric(Canvas canvas) {
		isDrawing = true;
		// isDrawing is reset on every exit path so that updateLyric is not blocked.
		if (lineLayouts == null || (currentLine < 0 || currentLine > lineCount - 1)) {
			Logger.debug("lyric_dev", "null  null");
			isDrawing = false;
			return;
		}
		LyricSentence current = lineLayouts.get(currentLine);
		LyricSentence next;
		if(currentLine >= lineLayouts.size()-1){
			isLastLine = true;
			next = null;
		}else{
			isLastLine = false;
			next = lineLayouts.get(currentLine + 1);
		}
		
		boolean isRangeCurrent  = true;
		if(rangeStart != -1 && rangeEnd != -1){
			isRangeCurrent = currentLine >= rangeStart  && currentLine <= rangeEnd;
		}
		boolean isRangeNext  = true;
		if(rangeStart != -1 && rangeEnd != -1){
			isRangeNext = currentLine + 1 >= rangeStart  && currentLine + 1 <= rangeEnd;
		}
		int tempLineIndex = currentLine;
		int currentLineRange = currentLine;
		// Example: rangeStart 3 and currentLine 3 give currentLineRange 2, which is even, so the
		// first line of the range lands in the top-left row.
		if(rangeHint%2 == 1 && tempLineIndex>0){
			currentLineRange = tempLineIndex - 1;
		}
		
		if(currentLineRange != lastLine){
			firstVisibleLine = currentLineRange - visibleLineCount-2;
			lastVisibleLine = currentLineRange + visibleLineCount + 1;
			lastLine = currentLineRange;
		}
		
		// When the range line is more than a screen of lines ahead of the sentence index, the
		// window extends to the last layout line.
		if(currentLineRange -currentLineIndex > visibleLineCount){
			lastVisibleLine = lineCount -1;
		}
		
		// Word timestamps are relative to the line start. Example: a line starting at 10000 whose
		// last word is at 2000 for 500 ends at 12500; a next line at 17000 leaves a 4500 gap (>
		// 3000), so once 12500 has passed the countdown targets 17000, and at 13000 it shows 5
		// icons.
		if(current != null && next != null){
			long firstend = current.getTimeStart() + current.getLastWord().getTimestamp() + current.getLastWord().getTimespan();
			Logger.debug(LOG_TAG, "sentence: " + current.getContent() + "; time: " + current.getTimeStart() + "; span: "+ current.getTimespan());
			Logger.debug(LOG_TAG, "sentence lastword: " + current.getLastWord().getTimestamp() + "; span: "+ current.getLastWord().getTimespan());
			Logger.debug(LOG_TAG, "sentence1: " + next.getContent() + "; time: " + next.getTimeStart());
			long time = next.getTimeStart() - (firstend);
			Logger.debug(LOG_TAG, "currenttime: "+ lyricData.getCurrentTime()  + "; firstend: "+ firstend + "; time: " + time);
			if(time > 3000  && lyricData.getCurrentTime()> firstend){
				nextSwitchTime = next.getTimeStart();
				Logger.debug(LOG_TAG, "sendtence1 - sendtence = "+ time);
			}
		}
		
		Bitmap leftItem = null, rightItem = null;
		int marginWidth1 = 0, marginWidth2 = 0;
		
		// Avatars appear only when a left avatar is set, and only where the side (Position)
		// changes from the neighbouring layout line.
		if (leftAvatar != null) {
			if(currentLineRange!=0 && lineLayouts.get(currentLineRange-1).getPosition() == current.getPosition()){
				leftItem = null; 
			}else{
				leftItem = (current.getPosition() == Position.LEFT) ? leftAvatar : rightAvatar;
			}
			
			if(leftItem != null ){
				// Reserves the avatar's 25dp plus 5dp of spacing.
				marginWidth1 = DensityUtils2.dpToPx(getContext(), AVATAR_SIZE + 5) ;
			}
			
			if (!isLastLine) {
				//风格相同 都是左边或者都是右边，不显示头像；否则显示头像
				if(lineLayouts.get(currentLineRange).getPosition() == next.getPosition()){
					rightItem = null; 
				}else{
					rightItem = (next.getPosition() == Position.LEFT) ? leftAvatar : rightAvatar;
				}
				if (rightItem != null) {
					//显示头像的情况
					marginWidth2 = DensityUtils2.dpToPx(getContext(), AVATAR_SIZE + 5) ;
				}
			}	
		}  
		
        int shakow = 10;
        
		// The countdown is shifted right by the avatar width so the two do not overlap.
		canvas.save();
		canvas.translate(marginWidth1, 0);
		//绘制倒计时时间
		drawStartCountdown(canvas ,nextSwitchTime ,lyricData.getCurrentTime());
		canvas.restore();
		
		Paint currentlinePaint = normalPaint;
    	// LEFT-position lines use leftPaint, all others normalPaint.
    	if(current.getPosition() == Position.LEFT) currentlinePaint = leftPaint;
    	int widthOfline1 = (int) currentlinePaint.measureText(current.getContent());
    	
    	// ycell is the top row's baseline, 10px plus 5dp above the centre; ylast2 is the bottom
    	// row's baseline, one font size below ycell2.
    	float ycell = (getHeight()/2.0f-shakow -DensityUtils2.dpToPx(getContext(), 5.0f));
    	float ycell2 = (getHeight()/2.0f+shakow);
    	float ylast2 = ycell2 + LyricStyle.font_size;
    	float ylast1Y = 0, ylast2Y = 0;
    	
    	if(leftAvatar!=null){
			// These tops centre a 25dp avatar vertically on the top and bottom text rows.
			ylast1Y = ycell - LyricStyle.font_size - ((DensityUtils2.dpToPx(getContext(), AVATAR_SIZE) - LyricStyle.font_size)/2);
    	}
    	if(leftAvatar!=null){
    		ylast2Y = ycell2 - ((DensityUtils2.dpToPx( getContext(), AVATAR_SIZE) - LyricStyle.font_size)/2);
    	}
    	
		// Even range lines are drawn top-left and odd ones bottom right-aligned to the screen
		// width; the next line takes the other row.
		isEvenLine = currentLineRange%2 == 0;
		
		float paintMoveX1s = 0;
		float paintMoveX2s = 0;
		float paintMoveY1 = 0;
		float paintMoveY2 = 0;

		if(isEvenLine){
			if(leftItem == null){
				paintMoveX1s = 10;
			}else{
				paintMoveX1s = 20 + marginWidth1;
			}
			paintMoveY1 = getHeight() * 1.0f / 2 - shakow - DensityUtils2.dpToPx(getContext(), 5.0f);
		}else{
			paintMoveX1s = DensityUtils2.getScreenWidth(getContext()) - widthOfline1 - shakow;
			paintMoveY1 = ylast2;
		}
	
		if(isRangeCurrent){
			if(leftItem!=null){
				RectF dstRect1 = new RectF();
				dstRect1.left = isEvenLine ? 10 :  (paintMoveX1s - marginWidth1 - 10);
				dstRect1.top = isEvenLine ? ylast1Y : ylast2Y;
				dstRect1.right = dstRect1.left+ marginWidth1;
				dstRect1.bottom = dstRect1.top + marginWidth1;
				Rect dstRect2 = new Rect(0, 0, leftItem.getWidth(), leftItem.getHeight());
	            canvas.drawBitmap(leftItem, dstRect2, dstRect1,  null);
			}

			canvas.save();
			// Two clipped passes: the first literalScrollX pixels use the highlight paint and the
			// rest the line's own paint, e.g. literalScrollX 20 colours the first 20px.
			canvas.clipRect(paintMoveX1s, 0, paintMoveX1s+ literalScrollX , getHeight());	
			canvas.drawText(current.getContent(), paintMoveX1s, paintMoveY1, currentPaint);
			canvas.restore();

			canvas.save();
			canvas.clipRect(literalScrollX + paintMoveX1s, 0  , viewWidth, getHeight());
			canvas.drawText(current.getContent(), paintMoveX1s, paintMoveY1, currentlinePaint);
			canvas.restore();
		}
		
		//画下面一行的歌词
		LyricSentence nextline = null;
		if(!isLastLine && isRangeNext){
			nextline = next;
			if(nextline != null){
				Paint paint = normalPaint;
    			if(nextline.getPosition() == Position.LEFT) paint = leftPaint;
		    	int widthOfline2 = (int) paint.measureText(nextline.getContent());
		    	if(!isEvenLine){
		    		if(rightItem == null){
						paintMoveX2s = 10;
					}else{
						paintMoveX2s = marginWidth2 + 20;
					}
		    		paintMoveY2 = ycell;
		   	 	}else{
		   	 		paintMoveX2s = DensityUtils2.getDisplayWidth(getContext()) - widthOfline2 - shakow;
		    		paintMoveY2 = ylast2;
		    	}
				
				// A next line outside the range ends the frame here, so neither its avatar nor its
				// text is drawn.
				if(rangeStart != -1 && rangeEnd != -1){
	    			if((currentLineRange + 1) < rangeStart  || (currentLineRange + 1)> rangeEnd ) {
	    				isDrawing = false;
	    				return;
	    			}
		    	}
				
				if(rightItem!=null){
					 RectF dstRect1 = new RectF();
			         dstRect1.left = !isEvenLine ? 10 : (paintMoveX2s - marginWidth2 - 10);
			         dstRect1.top = isEvenLine ? ylast2Y : ylast1Y;
			         dstRect1.right = dstRect1.left+ marginWidth2;
			         dstRect1.bottom = dstRect1.top + marginWidth2;
			         Rect dstRect2 = new Rect(0, 0, rightItem.getWidth(), rightItem.getHeight());
			         canvas.drawBitmap(rightItem,dstRect2, dstRect1,  null);
				}
				canvas.drawText(nextline.getContent(), paintMoveX2s, paintMoveY2 , paint);
			}
		}
		isDrawing = false;
    }
    
    /**
     * Concatenates the contents of the first index words; 0 gives "", and an index past the word
     * count gives the whole sentence text.
     */
    public String getLeadingText(Sentence self, int index) {
    	String result = "";
        int startIndex = 0;
        for (Word word : self.getWords()) {
            if (startIndex >= index) {
                break;
            }

            result += word.getContent();
            startIndex++;
        }
    	return result;
    }

	/**
	 * Counts the layout lines of one source sentence; stopping at the first larger index assumes
	 * layouts are ordered by sentence index.
	 */
	private int countLinesAt(List<LyricSentence> layouts , int lineIndex) {
		int linecount2 = 0;
		for (int j = 0; j < layouts.size(); j++) {
			if (layouts.get(j).getIndex() == lineIndex) {
				linecount2 ++;
			}
			if(layouts.get(j).getIndex() > lineIndex) break;
		}
		return linecount2;
	}
	
	
    /**
     * Splits sentences to the view width minus both paddings, measuring with normalPaint.
     */
    private List<LyricSentence> buildLayouts(Collection<Sentence> sentences) {
        LyricHelper splitter = new LyricHelper();
        int maxWidth = viewWidth - LyricStyle.padding_left - LyricStyle.padding_right;
        Paint paint = new Paint();
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.lyric_size) * lineSpacingRatio);
        return splitter.getRealSentence(sentences, maxWidth, normalPaint);
    }
    
}
