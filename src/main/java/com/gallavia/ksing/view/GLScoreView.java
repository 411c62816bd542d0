/*
 * Draws a scrolling karaoke pitch track with OpenGL and scores a singer's pitch against it on a
 * background thread. attachData stores the note criteria and lyric, builds per-line timing, loads
 * saved line scores and shifts note pitches into a 36-row window. start() runs the ScoreCalculator
 * thread, which polls the fetcher's time and pitch, adds per-line points to
 * SingleLineScoreRecorder and tells sound listeners and score listeners about hits, pitch and line
 * results. onDrawFrame runs on the GL thread and draws the notes near the current time plus the
 * hit segments that HitCalculator records. The note cursor, the hit records and the end and pause
 * flags are shared across the UI, GL and scoring threads, and reset or seekTo replace the
 * calculator and its thread before start() runs again.
 */
package com.gallavia.ksing.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallavia.ksing.R;
import com.melnodex.oldboy.sing.lyric.Lyric;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own GLSurfaceView.Renderer: prepareSurface registers this instance, so
 * onSurfaceCreated and onDrawFrame run on the GL thread, while the public control methods run on
 * the caller's thread and the scoring loop runs on mScoreThread.
 */
public class GLScoreView extends RelativeLayout implements
        GLSurfaceView.Renderer {
    /**
     * Default shift in ms added to every parsed note time; parse lowers it when the first note
     * starts close to the given playback time.
     */
    private static final int CORRECTION_TIME = 180;
    /**
     * Number of pitch rows in the visible track; getVertices maps scaled pitch 0..36 onto -1..1
     * vertically, and correctionMusicScoreCriteria centres the song's pitch range inside it.
     */
    public static final int MUSIC_STEP_COUNT = 36;
    private static final int SCORE_LEVEL_COUNT = 3;
    private static final String TAG = "GLScoreView";
    /**
     * Pitch-class distance below which calcScore keeps a sample's score without the second
     * distance check.
     */
    private static final float SCORE_PRICISION = 0.666f;
    /**
     * View ids set by the child widgets and looked up in prepareWidghts; several also serve as
     * RelativeLayout anchors (RIGHT_OF, BELOW, ABOVE) between the children.
     */
    private static final int ID_ACHIEVEMENT_COUNT_CONTAINNER = 996;
    private static final int ID_ACHIEVEMENT_SCORE_NUMBER = 998;
    private static final int ID_ACHIEVEMENT_TIP = 997;
    private static final int ID_BOTTOM_LINE = 1000;
    private static final int ID_FADING_BG = 994;
    private static final int ID_FLOATING_BALL_CONTAINER = 995;
    private static final int ID_TIME_LINE = 999;
    private static final int ID_TOP_LINE = 1001;
    /**
     * RGBA components passed to glColor4f for note bars that are not hit.
     */
    private static final float[] SCOREVIEW_STEP_COLOR = {0.6784f, 0.6784f,
            0.6784f, 1f};
    /**
     * RGBA components used instead of the note color when drawing hit segments.
     */
    private static final float[] SCOREVIEW_STEP_HIT_COLOR = {1f, 0.3019f,
            0.3412f, 1f};
    private static final int COLOR_TIME_LINE = Color.argb(255, 96, 126, 136);
    /**
     * Source of the playback position and mic pitch; onDrawFrame and the scoring loop both do
     * nothing while it is null.
     */
    private ScoreDataFetcher mFetcher;

    private static final int SCOREVIEW_BG = R.drawable.bg;
    /**
     * Milliseconds spanned by the full view width; getVertices divides by half of it to get the
     * -1..1 horizontal range.
     */
    private static final int TIME_FULL_WIDTH = 4000;// ms
    /**
     * Milliseconds of already-played time shown left of the time line, so the line sits at
     * 1000/4000 of the width; on a 1080 px view that is 270 px.
     */
    private static final int TIME_PLAYED_WIDTH = 1000;// ms
    private static final int TIME_FADING_BG = 300;// ms
    private static final int TIME_ACHIEVEMENT_SHOWING = 2000;// ms
    private static final int TIME_ACHIEVEMENT_FADING = 300;// ms
    private static final int WIDTH_TIME_LINE = 1;// dp
    /**
     * The scoring loop scores at most once per 100 ms of playback time and sleeps 50 ms between
     * checks.
     */
    private static final int TIME_SCORE_SAMPLING = 100;// ms
    /**
     * Raw minimum and maximum note pitch found by getMinAndMaxHz.
     */
    private HzInterval mScaleInterval;
    /**
     * Subtracted from raw note pitches to give their row in the 36-row window; also used by
     * correctionMicScale so the mic pitch lands on the same rows.
     */
    private int mRelativeScaleDelta;
    /**
     * Manual offset subtracted from the mic pitch before comparing it with notes, in both
     * correctionMicScale and calcScore.
     */
    private int pitchDelta;
    private Bitmap backgroudBp;
    private FloatBuffer bgVertexBuffer;
    private FloatBuffer bgCoordBuffer;
    private GLSurfaceView mSurfaceView;
    private AnimatorHelper floatBallHelper;
    private ScoreCriteria mScoreCriteria = null;
    private Lyric mLyric;
    private List<SoundListener> mSoundListener = new ArrayList<SoundListener>();
    private List<ScoreListener> mScoreListener = new ArrayList<ScoreListener>();
    private ScoreCalculator mScoreCalculator = new ScoreCalculator();
    private LineCalculator mLineCalculator = new LineCalculator();
    /**
     * A Thread can be started only once, so reset and seekTo replace this together with
     * mScoreCalculator; start() catches the exception a second start throws.
     */
    private Thread mScoreThread = new Thread(mScoreCalculator);
    SingleLineScoreRecorder mScoreSingleLineRecorder = new SingleLineScoreRecorder();
    private HitCalculator mHitCalculator = new HitCalculator();
    /**
     * Set by onDrawFrame through toEnd; while true, frames draw only the background. The scoring
     * loop clears it when run() begins.
     */
    private boolean mEnd = false;
    private boolean mPaused = false;
    /**
     * Fetcher time used by the last frame and the wall-clock time at which it last changed;
     * onDrawFrame uses both to move the track smoothly between coarse fetcher updates.
     */
    long lastDrawTime = 0;
    long lastSystemtime = 0;
    /**
     * Position frozen by pause(), drawn by every paused frame.
     */
    long pauseTime = 0;
    /**
     * Fades this whole layout's alpha over 1000 ms for show, hide and close.
     */
    private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, 1000);
    /**
     * Set by close and cleared by show; while set, reStart does nothing.
     */
    private boolean isClosed = false;
    /**
     * Plain view with the same cropped background, laid over the surface; start hides it and
     * surfaceGone shows it again once the song has ended.
     */
    View cover;

    /**
     * Builds the GL surface and, through a posted call, the child widgets, so inflating from XML
     * is enough; score data arrives later through attachData.
     */
    public GLScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareSurface();
    }

    /**
     * 按照得分与满分差的比例来获取成绩等级
     * @param totalScore
     * @param userScore
     */
    public static ScoreListener.Achievement calcAchievementByScore(float totalScore,
                                                                   float userScore) {
        // Level is the user score in tenths of the total, truncated: total 1000 and user 650 give
        // 650 / 100 = 6.5, so 6 and grade A. Levels 0 to 2 and anything above 11 keep NULL. A zero
        // total gives NaN or Infinity in double arithmetic, which casts to 0 or Integer.MAX_VALUE,
        // so NULL as well.
        int level = (int) ((1.0 * userScore) / (1.0 * (totalScore / 10.0)));
        ScoreListener.Achievement result = ScoreListener.Achievement.NULL;
        switch (level) {
            case 3:
                result = ScoreListener.Achievement.D;
                break;
            case 4:
                result = ScoreListener.Achievement.C;
                break;
            case 5:
                result = ScoreListener.Achievement.B;
                break;
            case 6:
                result = ScoreListener.Achievement.A;
                break;
            case 7:
                result = ScoreListener.Achievement.S;
                break;
            case 8:
                result = ScoreListener.Achievement.SS;
                break;
            case 9:
            case 10:
            case 11:
                result = ScoreListener.Achievement.SSS;
                break;
        }
        return result;
    }

    /**
     * Turns a mic pitch into a row value for the floating ball. Zero means silence and maps to 0.
     * Without a note at this time the result is pitch mod 36. With a note, dis is the gap between
     * the two pitch classes; near the note (dis up to 1.998) the ball sits on the note's row,
     * nudged by dis / 6, and otherwise it sits dis rows above or below it. The note's row equals
     * criPitch minus mRelativeScaleDelta, that is its scaled pitch.
     */
    private float correctionMicScale(int time, float pitchHz) {
        if (pitchHz == 0)
            return 0f;
        pitchHz = pitchHz - pitchDelta;
        // findNoteAt moves the criteria's shared cursor forward; it is synchronized with
        // collectNotesInRange, which the GL thread calls.
        ScoreNote criteria = mScoreCriteria.findNoteAt(time);
        if (criteria == null) {
            return pitchHz % MUSIC_STEP_COUNT;
        }
        int criPitch = criteria.getPitch();
        // Example: note 60 and delta 40 give row 20. Mic 61: 60 % 36 % 12 = 0 and 61 % 36 % 12 =
        // 1, so dis is 1 and the result is 20 + 1/6, about 20.17. Mic 65 gives dis 5 and 60 + 5 -
        // 40 = 25.
        float dis = Math.abs((criPitch % MUSIC_STEP_COUNT) % 12
                - pitchHz % MUSIC_STEP_COUNT % 12);//差值
        float correctionVal = 0;
        if (pitchHz >= criPitch) {
            correctionVal = criPitch + dis;
            if (dis <= 1.998f) {
                float offset = dis / 3f / 2f;
                correctionVal = criPitch - mRelativeScaleDelta + offset;
            } else {
                correctionVal = correctionVal - mRelativeScaleDelta;
            }
        } else {
            correctionVal = criPitch - dis;
            if (dis <= 1.998f) {
                float offset = -dis / 3f / 2f;
                correctionVal = criPitch - mRelativeScaleDelta + offset;
            } else {
                correctionVal = correctionVal - mRelativeScaleDelta;
            }
        }
        return correctionVal;
    }

    /**
     * Centres the song's pitch range in the 36 rows. With min 50 and max 70 the range is 20, the
     * spare rows are 16, the delta is 50 - 8 = 42, and the scaled pitches run from 8 to 28. A
     * range wider than 36 makes the spare count negative, so scaled values fall outside 0..36 and
     * are drawn beyond the -1..1 range.
     */
    private void correctionMusicScoreCriteria(ScoreCriteria criteria) {
        // getMinAndMaxHz starts from the first note; attachData has already rejected null or empty
        // note lists before this runs.
        mScaleInterval = getMinAndMaxHz(criteria);
        int extraStepLength = MUSIC_STEP_COUNT - (mScaleInterval.max - mScaleInterval.min);
        mRelativeScaleDelta = mScaleInterval.min - extraStepLength / 2;
        //修正音轨高度
        for (ScoreNote scoreNote : criteria.getNotes()) {
            // The scaled pitch is stored in the note objects themselves, which onDrawFrame and
            // HitCalculator later read through getScaledPitch.
            int realPitch = scoreNote.getPitch() - mRelativeScaleDelta;
            scoreNote.setScaledPitch(realPitch);
        }
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to nearest, so 5 dp at density 1.5
        // gives 7.5 + 0.5 and then 8 px; negative values are truncated toward zero, so -10 dp at
        // 1.5 gives -14 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 先加50ms后在算
     */
    public static
    @android.support.annotation.Nullable
    ScoreCriteria parse(String notes, long time) {
        // Each line holds "start duration pitch" split on single whitespace characters; a line
        // with two spaces in a row yields an empty field and is skipped.
        ScoreCriteria criteria = new ScoreCriteria();
        try {
            BufferedReader in = new BufferedReader(new StringReader(notes));
            String line = "";
            int lineAt = 0;
            // Shift applied to every note, chosen from the first line only: with time 1100 and a
            // first start of 1000 the offset is 100 and the shift becomes 150. An offset of 0 or
            // less gives no shift, and an offset of 180 or more keeps 180.
            int actCorTime = CORRECTION_TIME;
            while (null != (line = in.readLine())) {
                // Counted before parsing, so if the first line is malformed the shift is never
                // adjusted and every note gets 180.
                ++lineAt;
                String[] temp = line.split("\\s");
                try {
                    int startTime = Integer.parseInt(temp[0]);
                    int endTime = startTime + Integer.parseInt(temp[1]);
                    int pitch = Integer.parseInt(temp[2]);
                    if (lineAt == 1) {
                        int offset = (int) (time - startTime);
                        if (offset > 0 && offset < actCorTime) {
                            actCorTime = offset + 50;
                        } else if (offset <= 0) {
                            actCorTime = 0;
                        }
                        Logger.d("修正时间:" + actCorTime);
                    }
                    criteria.add(new ScoreNote(startTime + actCorTime, endTime + actCorTime, pitch));
                } catch (Exception e) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns whatever notes were gathered, possibly none; callers such as attachData must
        // handle an empty criteria.
        return criteria;
    }

    /**
     * 用于测试的
     */
    public static
    @android.support.annotation.Nullable
    ScoreCriteria readTestFile(Context ctx, String fileName) {
        // Reads the same three-field format from an asset without any time shift; unlike parse, a
        // malformed line throws its NumberFormatException or index exception out of this method,
        // and only IOException is caught.
        ScoreCriteria criteria = new ScoreCriteria();
        try {
            InputStream is = ctx.getResources().getAssets().open(fileName);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            String line = "";
            while (null != (line = in.readLine())) {
                String[] temp = line.split("\\s");
                int startTime = Integer.parseInt(temp[0]);
                int endTime = startTime + Integer.parseInt(temp[1]);
                int pitch = Integer.parseInt(temp[2]);
                criteria.add(new ScoreNote(startTime, endTime, pitch));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return criteria;
    }

    /**
     * Vertices of a note rectangle in normalized device coordinates,
     * in the order left-bottom, left-top, right-bottom, right-top.
     *
     * @param startTime  note start time
     * @param endTime    note end time
     * @param pitch      scaled pitch, one step per row
     * @param currentPos current play position
     */
    private float[] getVertices(int startTime, int endTime, int pitch, int currentPos) {
        // time shown at the horizontal center of the view
        float centerTime = currentPos - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH / 2f;
        // Horizontal ratios run from -1 at the left edge to 1 at the right. With currentPos 5000
        // the centre time is 6000, so a note from 4500 to 5500 spans -0.75 to -0.25, and
        // currentPos itself lands at -0.5, the time line at a quarter of the width.
        float fromTimeRatio = (startTime - centerTime) / (TIME_FULL_WIDTH / 2f);
        float toTimeRatio = (endTime - centerTime) / (TIME_FULL_WIDTH / 2f);
        // A row spans pitch - 1 to pitch: scaled pitch 18 runs from -1/18 up to 0, and 36 has its
        // top at the upper edge.
        float topYRatio = (pitch - MUSIC_STEP_COUNT / 2f) / (MUSIC_STEP_COUNT / 2f);
        float bottomYRatio = (pitch - 1 - MUSIC_STEP_COUNT / 2f) / (MUSIC_STEP_COUNT / 2f);
        return new float[]{
                fromTimeRatio,    // 0
                bottomYRatio,
                fromTimeRatio,    // 1
                topYRatio,
                toTimeRatio,    // 2
                bottomYRatio,
                toTimeRatio,    // 3
                topYRatio};
    }

    public void addScoreListener(ScoreListener mScoreListener) {
        // A listener added twice is notified twice, since the list accepts duplicates.
        this.mScoreListener.add(mScoreListener);
    }

    public void addSoundListener(SoundListener mSoundListener) {
        this.mSoundListener.add(mSoundListener);
    }

    /**
     * Needs a non-null lyric, because buildLines walks its sentences. An empty or null criteria
     * leaves all state untouched.
     */
    public void attachData(ScoreCriteria scoreCriteria, Lyric lyric, boolean needRecording,
                           String sentenceScore) {
        Logger.d("attachData:" + scoreCriteria);
        Logger.d("attachData:" + needRecording);
        //如果评分器是null 或者 评分器的notes是个空,则返回
        if (scoreCriteria == null
                || scoreCriteria.notes == null
                || scoreCriteria.notes.size() == 0) {
            return;
        }
        mScoreCriteria = scoreCriteria;
        mLyric = lyric;
        // onLineOver reads only outer-class fields, so it keeps working after reset or seekTo
        // replace mScoreCalculator with a new instance.
        mLineCalculator.setLineOverListener(mScoreCalculator);
        // buildLines reads mLyric and mScoreCriteria, so both must be assigned first.
        mLineCalculator.buildLines();
        // Must be set before loadJson, which returns without loading anything unless recording is
        // enabled.
        mLineCalculator.recordingEnabled = needRecording;
        mScoreSingleLineRecorder.loadJson(sentenceScore);
        // 修正与bzmic音高差的函数
        correctionMusicScoreCriteria(scoreCriteria);
        notifyScoreListeners(new ScoreListenerCallback() {
            @Override
            public void notifyListener(ScoreListener widget) {
                widget.onScoreChanged(getTotalScore(), getUserScore());
            }
        });
    }

    @Deprecated
    public void close() {
        // While closed, reStart is ignored until show clears the flag; reset stops the scoring
        // loop before the fade-out.
        isClosed = true;
        reset();
        mAnimatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
        if (floatBallHelper != null)
            floatBallHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
    }

    public ScoreCriteria getData() {
        return mScoreCriteria;
    }

    public ScoreDataFetcher getFetcher() {
        return mFetcher;
    }

    public interface ScoreDataFetcher {
        /**
         * Mic pitch on the same semitone scale as the note pitches; 0 is treated as silence by
         * correctionMicScale and calcScore.
         */
        public int getPitch();

        /**
         * Current playback position, compared directly with note start and end times.
         */
        public int getTime();
    }

    /**
     * Joins line scores in insertion order with a trailing comma, for example "80.0,95.5,"; an
     * empty map gives "".
     */
    public String getScoreDesc() {
        if (mScoreSingleLineRecorder.getLineScores() == null)
            return "";
        Iterator<Float> scores = mScoreSingleLineRecorder.getLineScores().values().iterator();
        StringBuilder score = new StringBuilder();
        while (scores.hasNext()) {
            score.append(scores.next() + ",");
        }
        return score.toString();
    }

    /**
     * Builds by hand the JSON that loadJson reads back:
     * {"sentence":[{"content":"...","score":80.0,"index":0},...]}. Double and single quotes are
     * stripped from content because it is not escaped, and a lyric with no sentences gives
     * {"sentence":[]}.
     */
    public String getSentenceScore() {
        if (mScoreSingleLineRecorder == null
                || mScoreSingleLineRecorder.lineScores == null
                || mLyric == null
                || mLyric.getSentences() == null)
            return "";
        StringBuilder score = new StringBuilder();
        score.append("{\"sentence\":[");
        for (int i = 0; i < mLyric.getSentences().size(); i++) {
            Sentence sentence = mLyric.getSentences().get(i);
            float rowScore = 0;
            // Sentences without a recorded score are written with score 0.
            if (mScoreSingleLineRecorder.lineScores.get(i) == null) {
                rowScore = 0;
            } else {
                rowScore = mScoreSingleLineRecorder.lineScores.get(i);
            }
            score.append("{");
            score.append("\"content\":");
            score.append("\"" + sentence.getContent().replace("\"", "").replace("'","") + "\",");
            score.append("\"score\":");
            score.append(rowScore + ",");
            score.append("\"index\":");
            score.append(i);
            if (i == mLyric.getSentences().size() - 1) {
                score.append("}");
            } else {
                score.append("},");
            }
        }
        score.append("]}");
        return score.toString();
    }

    /**
     * Total is 100 points for each counted lyric line, computed and cached by the recorder.
     */
    public float getTotalScore() {
        if (mScoreSingleLineRecorder != null)
            return mScoreSingleLineRecorder.getTotalScore();
        return 0;
    }

    /**
     * Sum of line scores, capped at the total.
     */
    public float getUserScore() {
        if (mScoreSingleLineRecorder != null)
            return mScoreSingleLineRecorder.getUserScore();
        return 0;
    }

    public String getVerticeToString(float[] vertices) {
        return String.format("(%f, %f), (%f, %f), (%f, %f), (%f, %f)", vertices[0],
                vertices[1], vertices[2], vertices[3], vertices[4], vertices[5], vertices[6], vertices[7]);
    }

    public void hide() {
        mAnimatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
        if (floatBallHelper != null)
            floatBallHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    public boolean isVisible() {
        // Judged by alpha rather than view visibility, because show, hide and close animate alpha
        // only.
        return getAlpha() > 0;
    }

    public void onDestroy() {
        // The scoring loop exits at its next flag check; with mLyric cleared, getTotalScore
        // returns 0 afterwards.
        mScoreCalculator.stopSelf();
        mLyric = null;
        mScoreListener.clear();
        mSoundListener.clear();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The background quad is drawn first so that note bars drawn afterwards cover it.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        glDrawBg(gl);
        //如果fetcher是空或者scoreCriteria是空,或者mEnd为true,歌曲结束 则返回
        if (mFetcher == null || mScoreCriteria == null || mEnd) {
            return;
        }
        // While paused, the notes are drawn at the frozen position and the hit overlay is left
        // out.
        if (mPaused) {//暂停状态
            int currentpos = (int) pauseTime;
            List<ScoreNote> notes = mScoreCriteria.collectNotesInRange(currentpos - TIME_PLAYED_WIDTH,
                    currentpos - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH);
            if (notes == null || notes.size() == 0) {
                return;
            }
            glDrawMusicHz(gl, getBuffer(notes, currentpos), notes.size() * 4,
                    false);
            lastDrawTime = currentpos;
            lastSystemtime = System.currentTimeMillis();
            return;
        }
        // The fetcher may report the same time over several frames; then wall-clock time since it
        // last changed is added. Fetcher values 5000, 5000, 5000 at wall +0, +16 and +33 ms are
        // drawn at 5000, 5016 and 5033, and the next new fetcher value resets the base.
        int currentpos = mFetcher.getTime();//得到播放的当前进度
        if (lastDrawTime != currentpos) {
            lastDrawTime = currentpos;
            lastSystemtime = System.currentTimeMillis();
        } else {
            if (lastSystemtime > 0) {
                currentpos += System.currentTimeMillis() - lastSystemtime;
            }
        }
        //如果时间到了最后一条note+1000+64 则结束
        mEnd = toEnd(currentpos);
        // The window from 1000 ms before to 3000 ms after the position matches the -1..1 range
        // that getVertices maps onto the screen.
        List<ScoreNote> notes = mScoreCriteria.collectNotesInRange(currentpos - TIME_PLAYED_WIDTH,
                currentpos - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH
        );
        if (notes == null || notes.size() == 0) return;
        // Each note contributes four vertices to the buffer.
        glDrawMusicHz(gl, getBuffer(notes, currentpos), notes.size() * 4, false);
        // Works on a clone so the scoring thread can keep editing the live records while this
        // frame reads them.
        List<String> copyRecords = mHitCalculator.copyRecords();
        if (copyRecords == null || copyRecords.size() == 0) return;
        // A frame whose hit overlay fails with a concurrent change simply skips the overlay.
        try {
            glDrawMusicHz(gl, getHitBuffer(copyRecords, currentpos),
                    copyRecords.size() * 4, true);
        } catch (ConcurrentModificationException e) {

        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Texturing and the vertex and texture-coordinate arrays are enabled once here; glDrawBg
        // relies on both arrays being enabled.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
                GL10.GL_REPLACE);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        // This callback runs on the GL thread, so clearing the background that prepareSurface set
        // is posted to the UI thread, one second later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            }
        }, 1000);
        int[] mTexture = new int[]{0, 1};
        // 0 为背景贴图(关闭) 1为音轨贴图
        gl.glGenTextures(0, mTexture, 0);
        // Builds the background buffers and uploads the cropped bitmap while texture name 0 is
        // bound; glDrawBg binds the same name each frame.
        glInitBg(gl);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    public void pause() {
        // Only the drawing freezes: the scoring loop keeps polling the fetcher.
        pauseTime = lastDrawTime;
        mPaused = true;
    }

    public void play() {
        mPaused = false;
    }

    public void reStart() {
        if (isClosed)
            return;
        // Clears line scores and reloads saved ones before a fresh calculator is built and started
        // one second later.
        mScoreSingleLineRecorder.reset();
        reset();
        start();
    }

    public void removeScoreListener(ScoreListener mScoreListener) {
        this.mScoreListener.remove(mScoreListener);
    }

    public void removeSoundListener(SoundListener mSoundListener) {
        this.mSoundListener.remove(mSoundListener);
    }

    public void reset() {
        // Nothing happens before attachData has supplied criteria.
        if (mScoreCriteria == null)
            return;
        mScoreCalculator.stopSelf();
        mScoreCalculator = new ScoreCalculator();
        mScoreThread = new Thread(mScoreCalculator);
        mHitCalculator.clearRecords();
        // The surface stops redrawing until the new calculator's run() switches back to continuous
        // rendering.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // HitCalculator is an immediate listener, so its records are cleared synchronously here;
        // the widgets get onReset and then onLineEnd in one posted runnable.
        notifySoundListeners(new SoundListenerCallback() {
            @Override
            public void notifyListener(SoundListener widget) {
                widget.onReset(-1);
            }
        });
        notifySoundListeners(new SoundListenerCallback() {
            @Override
            public void notifyListener(SoundListener widget) {
                widget.onLineEnd(-1);
            }
        });
        notifyScoreListeners(new ScoreListenerCallback() {
            @Override
            public void notifyListener(ScoreListener widget) {
                widget.onScoreChanged(getTotalScore(), getUserScore());
            }
        });
    }


    /**
     * The order here matters. The new calculator gets the seek time before its thread starts, and
     * the recorder's seekTo trims the line scores before listeners are told the new totals.
     */
    public void seekTo(long time) {
        Logger.d("onDrawFrame.seekTo:" + time);
        // Freezes drawing at the last drawn position until start's posted play() runs one second
        // later.
        pause();
        mHitCalculator.clearRecords();
        mScoreCalculator.stopSelf();
        mScoreCalculator = new ScoreCalculator();
        // The new calculator ignores samples until the fetcher reaches the seek time.
        mScoreCalculator.seekTo((int) time);
        // The recorder's seekTo calls findLine, which can fire onLineOver for the line being left
        // before earlier scores are kept and later ones dropped.
        mScoreSingleLineRecorder.seekTo((int) time);
        mScoreThread = new Thread(mScoreCalculator);
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        start();
        notifySoundListeners(new SoundListenerCallback() {
            @Override
            public void notifyListener(SoundListener widget) {
                widget.onReset(-1);
            }
        });
        notifySoundListeners(new SoundListenerCallback() {
            @Override
            public void notifyListener(SoundListener widget) {
                widget.onLineEnd(-1);
            }
        });
        notifyScoreListeners(new ScoreListenerCallback() {
            @Override
            public void notifyListener(ScoreListener widget) {
                widget.onScoreChanged(getTotalScore(), getUserScore());
            }
        });
    }

    public void setFetcher(ScoreDataFetcher mFetcher) {
        this.mFetcher = mFetcher;
    }

    /**
     * 强制校准
     */
    public void setPitchDelta(int pitchDelta) {
        Logger.d("PitchListener.OnChange:" + pitchDelta);
        this.pitchDelta = pitchDelta;
    }

    public void show() {
        // Clears the closed flag and fades the layout and the floating ball in before scoring
        // restarts.
        isClosed = false;
        mAnimatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 1f));
        if (floatBallHelper != null)
            floatBallHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 1f));
        start();
    }

    public void start() {
        // Everything is posted one second later on the UI thread: drawing resumes, the surface
        // shows, the cover hides and the scoring thread starts. A thread that was already started
        // throws on start; the exception is printed and caught, so repeated calls without reset do
        // not restart scoring.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
                mSurfaceView.setVisibility(VISIBLE);
                if (null != cover) {
                    cover.setVisibility(INVISIBLE);
                }
                try {
                    mScoreThread.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    public void surfaceGone() {
        // Called through toEnd once the song has ended, to lay the background cover over the
        // surface.
        if (null != this.cover) {
            this.cover.setVisibility(VISIBLE);
        }
    }

    private FloatBuffer getBuffer(List<ScoreNote> notes, int currentpos) {
        // Eight floats of four bytes per note; GL pointer calls need a direct buffer in native
        // byte order.
        ByteBuffer buf = ByteBuffer.allocateDirect(notes.size() * 8 * 4);
        buf.order(ByteOrder.nativeOrder());
        FloatBuffer listBuffer = buf.asFloatBuffer();
        buf.clear();
        for (ScoreNote note : notes) {
            listBuffer.put(getVertices(note.startTime, note.endTime, note.getScaledPitch(), currentpos));
        }
        // flip sets the limit to the floats written and rewinds to 0 for glVertexPointer.
        listBuffer.flip();
        return listBuffer;
    }

    /**
     * Each usable record becomes one rectangle from its start to its end time on its scaled pitch
     * row. Empty records, "null" strings and records with no end yet are skipped.
     */
    private FloatBuffer getHitBuffer(List<String> copRecords, int currentpos) {
        ByteBuffer buf = ByteBuffer.allocateDirect(copRecords.size() * 8 * 4);
        buf.order(ByteOrder.nativeOrder());
        FloatBuffer listBuffer = buf.asFloatBuffer();
        buf.clear();
        for (String record : copRecords) {
            if (TextUtils.isEmpty(record) || "null".equals(record)) {
                continue;
            }
            if (!mHitCalculator.isRecordComplete(record)) {
                continue;
            }
            int startTime = mHitCalculator.parseStartTime(record);
            int endTime = mHitCalculator.parseEndTime(record);
            int pitch = mHitCalculator.parsePitch(record);
            listBuffer.put(getVertices(startTime, endTime,
                    pitch, currentpos));
        }
        listBuffer.flip();
        return listBuffer;
    }

    private float getLineWidth() {
        // Height in pixels of one pitch row: a 360 px tall view gives 10 px.
        return getSuperHeight() / (float) GLScoreView.MUSIC_STEP_COUNT;
    }

    private HzInterval getMinAndMaxHz(ScoreCriteria scoreCriteria) {
        // Compares raw pitches, not scaled ones; both bounds start at the first note.
        HzInterval hzInterval = new HzInterval(scoreCriteria.getFirstNote().getPitch(),
                scoreCriteria.getFirstNote().getPitch());
        for (ScoreNote note : scoreCriteria.getNotes()) {
            hzInterval.min = note.getPitch() < hzInterval.min ? note.getPitch() : hzInterval.min;
            hzInterval.max = note.getPitch() > hzInterval.max ? note.getPitch() : hzInterval.max;
        }
        return hzInterval;
    }

    /**
     * Returns 0 until this layout has been measured; the child widgets read these sizes in their
     * constructors.
     */
    private int getSuperHeight() {
        return this.getHeight();
    }

    private int getSuperWidth() {
        return this.getWidth();
    }

    private void glDrawBg(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);// clear bindTex
        // Full-screen quad with three components per vertex, drawn as a four-vertex triangle
        // strip.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bgVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bgCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void glDrawMusicHz(GL10 gl, FloatBuffer vertexBuffer, int vertexCount,
                               boolean isHit) {
        // The hit color, when requested, replaces the note color set just before it.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 1);
        gl.glColor4f(SCOREVIEW_STEP_COLOR[0], SCOREVIEW_STEP_COLOR[1],
                SCOREVIEW_STEP_COLOR[2], SCOREVIEW_STEP_COLOR[3]);
        if (isHit) {
            gl.glColor4f(SCOREVIEW_STEP_HIT_COLOR[0], SCOREVIEW_STEP_HIT_COLOR[1],
                    SCOREVIEW_STEP_HIT_COLOR[2], SCOREVIEW_STEP_HIT_COLOR[3]);
        }
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
        // two triangles per note
        for (int i = 0; i < vertexCount; i += 4) {
            // Vertices 0, 1, 2 (left-bottom, left-top, right-bottom) and 1, 2, 3 (left-top,
            // right-bottom, right-top) together cover the rectangle.
            gl.glDrawArrays(GL10.GL_TRIANGLES, i, 3);
            gl.glDrawArrays(GL10.GL_TRIANGLES, i + 1, 3);
        }
    }


    private void glInitBg(GL10 gl) {
        // Covers the whole viewport from -1 to 1 on both axes, in the left-bottom, left-top,
        // right-bottom, right-top order of a triangle strip.
        float bgVertices[] = {
                -1.0f, -1.0f, 0.0f,
                -1.0f, 1.0f, 0.0f,
                1.0f, -1.0f, 0.0f,
                1.0f, 1.0f, 0.0f
        };
        // 纹理坐标(注意方向)
        float bgCoords[] = {
                0.0f, 1.0f,
                0.0f, 0.0f,
                1.0f, 1.0f,
                1.0f, 0.0f
        };

        // 把坐标缓冲转化为buffer
        ByteBuffer bgVertexByteBuffer = ByteBuffer
                .allocateDirect(bgVertices.length * 4);
        bgVertexByteBuffer.order(ByteOrder.nativeOrder());
        bgVertexBuffer = bgVertexByteBuffer.asFloatBuffer();
        bgVertexBuffer.put(bgVertices);
        bgVertexBuffer.position(0);

        ByteBuffer bgCoordByteBuffer = ByteBuffer
                .allocateDirect(bgCoords.length * 4);
        bgCoordByteBuffer.order(ByteOrder.nativeOrder());
        bgCoordBuffer = bgCoordByteBuffer.asFloatBuffer();
        bgCoordBuffer.put(bgCoords);
        bgCoordBuffer.position(0);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        // Without mipmaps the minifying filter must be one that needs none; GL's default minifying
        // filter uses mipmaps and would leave the texture incomplete.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                GL10.GL_LINEAR);

        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, backgroudBp, 0);
    }

    private void notifyScoreListeners(final ScoreListenerCallback callback) {
        // The guard tests the sound-listener list, so score notifications are dropped until
        // prepareWidghts has registered sound listeners.
        if (mSoundListener == null || mSoundListener.size() == 0)
            return;
        // All score listeners run in one runnable on the UI thread; null entries, possible when
        // findViewById finds nothing, are skipped.
        post(new Runnable() {
            @Override
            public void run() {
                for (ScoreListener widget : mScoreListener) {
                    if (widget == null)
                        continue;
                    callback.notifyListener(widget);
                }
            }
        });
    }

    /**
     * Immediate listeners, currently HitCalculator, run synchronously on the calling thread,
     * usually the scoring thread, so the hit records change in sample order. The rest are batched
     * into a single posted runnable and called in registration order on the UI thread.
     */
    private void notifySoundListeners(final SoundListenerCallback callback) {
        if (mSoundListener == null || mSoundListener.size() == 0)
            return;
        final List<Runnable> remains = new ArrayList<Runnable>();
        for (final SoundListener widget : mSoundListener) {
            if (widget instanceof ImmediateSoundListener) {
                callback.notifyListener(widget);
            } else {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        callback.notifyListener(widget);
                    }
                };
                remains.add(r);
            }
        }
        if (remains.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    Iterator<Runnable> it = remains.iterator();
                    while (it.hasNext()) {
                        Runnable r = it.next();
                        r.run();
                    }
                }
            });
        }
    }

    private void prepareSurface() {
        // init GLSurfaceView
        mSurfaceView = new GLSurfaceView(getContext());

        // A mutable ARGB_8888 copy of the full background resource, cropped below.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                SCOREVIEW_BG).copy(Bitmap.Config.ARGB_8888, true);
        int screenHeightPx = DensityUtils2.getScreenHeight(getContext());
        float titleHeightPx = getResources().getDimension(
                R.dimen.scoreview_title_height);
        float scoreViewHeightPx = getResources().getDimension(
                R.dimen.scoreview_height);
        // Crops the vertical band this view covers on screen: with a 1920 px screen, a 200 px
        // title, a 400 px view and a 960 px tall bitmap, the crop starts at row 100 and is 200
        // rows high, so a full-screen background lines up.
        backgroudBp = Bitmap.createBitmap(
                bitmap,
                0,
                (int) (titleHeightPx / (float) screenHeightPx * bitmap
                        .getHeight()),
                bitmap.getWidth(),
                (int) (scoreViewHeightPx / (float) screenHeightPx * bitmap
                        .getHeight())
        );
        mSurfaceView.setBackground(new BitmapDrawable(backgroudBp));
        cover = new View(getContext());
        cover.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        cover.setBackground(new BitmapDrawable(backgroudBp));
        cover.setVisibility(View.INVISIBLE);
        mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        this.addView(mSurfaceView);
        this.addView(cover);

        // RGBA 8888 with a 16-bit depth buffer and no stencil.
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);// 最后一个参数为模板(也即stencil渲染,默认为0)
        // A transparent surface placed above the window, so only what the renderer draws covers
        // the widgets below.
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);
        mSurfaceView.setRenderer(GLScoreView.this);

        // No frames are drawn on demand until the scoring loop switches to continuous rendering;
        // the surface stays hidden until start shows it.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mSurfaceView.setVisibility(View.GONE);
        // prepareWidghts
        postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareWidghts();
            }
        }, 0);
    }

    private void prepareWidghts() {
        // Each child sets its own id and layout rules; BottomLineView and TopLineView give
        // HitBackgroundView its ABOVE and BELOW anchors.
        addView(new TopLineView(getContext()));
        addView(new BottomLineView(getContext()));
        addView(new TimeLineView(getContext()));
        addView(new HitBackgroundView(getContext()));
        addView(new FloatingBallView(getContext()));
        addView(new FloatingScoreView(getContext()));
        addView(new AchievementBadgeView(getContext()));
        addView(new ComboCounterView(getContext()));
        // Sound listeners are called in this order: time line, hit background, floating ball, and
        // then HitCalculator, which runs immediately.
        addSoundListener((SoundListener) findViewById(ID_TIME_LINE));
        addSoundListener((SoundListener) findViewById(ID_FADING_BG));
        addSoundListener((SoundListener) findViewById(ID_FLOATING_BALL_CONTAINER));
        addSoundListener(mHitCalculator);
        // Score listeners: the floating score text, the badge and the combo counter.
        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_SCORE_NUMBER));
        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_TIP));
        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_COUNT_CONTAINNER));
        //浮球动画
        floatBallHelper = new AnimatorHelper(findViewById(ID_FLOATING_BALL_CONTAINER), TIME_ACHIEVEMENT_SHOWING);

    }

    /**
     * The song counts as over 1064 ms after the last note's end. Posts surfaceGone to the UI
     * thread and sends onLineEnd(pos) so HitCalculator closes its last record; onDrawFrame stops
     * calling this once mEnd is true.
     */
    private boolean toEnd(int pos) {
        int endOfMusic = mScoreCriteria.getLastNote().endTime + TIME_PLAYED_WIDTH + 64;
        if (pos >= endOfMusic) {
            post(new Runnable() {
                @Override
                public void run() {
                    surfaceGone();
                }
            });
            notifySoundListeners(new SoundListenerCallback() {
                @Override
                public void notifyListener(SoundListener widget) {
                    widget.onLineEnd(pos);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Holds the raw minimum and maximum note pitch.
     */
    private class HzInterval {
        private int min;
        private int max;

        private HzInterval(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Lets the single notify methods call any listener method through an anonymous callback.
     */
    interface ScoreListenerCallback {

        void notifyListener(ScoreListener listener);

    }

    interface SoundListenerCallback {

        void notifyListener(SoundListener listener);

    }

    public static interface ScoreListener {

        public enum Achievement {
            /**
             * mIndex rises with the grade; checkAchievement notifies only when it increases.
             */
            SSS(7), SS(6), S(5), A(4), B(3), C(2), D(1), NULL(0);
            public int mIndex;

            Achievement(int mIndex) {
                this.mIndex = mIndex;
            }
        }

        public enum SentenceAchievement {
            /**
             * Per-line rating built from levels 1 to 4 by toSentenceAchievement; NULL covers any
             * other level.
             */
            NULL, BAD, GOOD, GREAT, PERFECT
        }

        public void onAchievementChanged(Achievement achievement);

        /**
         * Sent with the recorder's total and capped user score.
         */
        public void onScoreChanged(float totalScore, float userScore);

        /**
         * Sent by calcCombo when a line is rated: the rating, the run of equal ratings so far and
         * the line's score.
         */
        void onSentenceScored(SentenceAchievement code, int comboCount,
                              float mPerSentenceScore);

        /**
         * Sent for every scoring sample that adds points, with the points added and an empty
         * string.
         */
        void onLineRecorded(float userScore, String lineContent);

    }

    /**
     * One animated property with its keyframe values, which must all share one type; the defaults
     * are REVERSE mode and a repeat count of 0, so the animation plays once.
     */
    public static class AnimProp {
        String propertyName;
        Object[] values;
        int repeatMode;
        int repeatCount;

        public AnimProp(String type, Object... args) {
            this.propertyName = type;
            this.repeatMode = ObjectAnimator.REVERSE;
            this.repeatCount = 0;
            this.values = args;
        }

        public AnimProp setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

        public AnimProp setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
            return this;
        }
    }

    /**
     * Each updateProp cancels the running set and starts a fresh AnimatorSet that animates every
     * given property on the target together. With a showTime above 0 the helper listens for the
     * end, waits showTime ms on its Handler, and then runs exitRun, which usually fades the target
     * out.
     */
    public static class AnimatorHelper extends EmptyAnimatorListener implements Runnable {

        public static final String TYPE_ALPHA = "alpha";
        public static final String TYPE_ROTATE = "rotation";
        public static final String TYPE_ROTATE_X = "rotationX";
        public static final String TYPE_ROTATE_Y = "rotationY";
        public static final String TYPE_SCALE_X = "scaleX";
        public static final String TYPE_SCALE_Y = "scaleY";
        public static final String TYPE_TRANSLATE_X = "translationX";
        public static final String TYPE_TRANSLATE_Y = "translationY";
        /**
         * Created when the helper is constructed; the widgets build theirs on the UI thread, so
         * the delayed exit runs there.
         */
        private Handler handler = new Handler();
        private Interpolator interpolator;
        private Object target;
        private Map<String, ObjectAnimator> mValues = new HashMap<>();
        private AnimatorSet mAnimatorSet;
        private Runnable exitRun;
        private int duration;
        private int showTime;
        private Animator.AnimatorListener listener;

        public AnimatorHelper(Object target, int duration) {
            this.target = target;
            this.duration = duration;
        }

        public AnimatorHelper(Object target, int duration, int showTime, Runnable exitRun) {
            this.target = target;
            this.duration = duration;
            this.showTime = showTime;
            this.exitRun = exitRun;
        }

        /**
         * One animator per property name, with the helper's duration; mValues is cleared by each
         * updateProp, so the animators are rebuilt every time.
         */
        private ObjectAnimator getObjectAnimator(String key) {
            if (!mValues.containsKey(key)) {
                ObjectAnimator animator = new ObjectAnimator();
                animator.setPropertyName(key);
                animator.setDuration(duration);
                mValues.put(key, animator);
            }
            return mValues.get(key);
        }

        /**
         * The first animator is played and the rest are added with it, so all properties move
         * together. With no animators the builder stays null and an empty set starts. The set's
         * target, duration and interpolator are applied to its children; a null interpolator means
         * linear for value animators.
         */
        private void start() {
            List<Animator> animatorList = new ArrayList<>();
            for (ObjectAnimator animator : mValues.values()) {
                animatorList.add(animator);
            }
            AnimatorSet.Builder builder = null;
            for (int i = 0; i < animatorList.size(); ++i) {
                if (i == 0) {
                    builder = mAnimatorSet.play(animatorList.get(0));
                } else {
                    builder.with(animatorList.get(i));
                }
            }
            mAnimatorSet.setTarget(target);
            mAnimatorSet.setDuration(duration);
            mAnimatorSet.setInterpolator(interpolator);
            mAnimatorSet.start();
        }

        public int getDuration() {
            return duration;
        }

        public View getTarget() {
            return (View) target;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            handler.postDelayed(this, showTime);
        }

        @Override
        public void run() {
            exitRun.run();
            // exitRun usually calls updateProp, which builds a new set and adds this listener to
            // it again; removing listeners after the call strips them from that exit set, so its
            // end does not schedule another exit.
            mAnimatorSet.removeAllListeners();
        }

        public AnimatorHelper setAnimatorListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public void setDuration(int time) {
            this.duration = time;
        }

        public AnimatorHelper setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public void updateProp(AnimProp... animProps) {
            if (animProps == null || animProps.length == 0) {
                return;
            }
            if (mAnimatorSet != null) {
                // cancel also dispatches onAnimationEnd to listeners, which would post the exit
                // runnable, so listeners are removed first.
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.cancel();
            }
            mAnimatorSet = new AnimatorSet();
            if (listener != null) {
                mAnimatorSet.addListener(listener);
            }
            if (showTime > 0) {
                mAnimatorSet.addListener(this);
            }
            // Drops any pending exit, so a new show waits the full showTime again.
            handler.removeCallbacks(this);
            mValues.clear();
            for (AnimProp animProp : animProps) {
                if (animProp.values == null
                        || animProp.values.length == 0) continue;
                ObjectAnimator objectAnimator = getObjectAnimator(animProp.propertyName);
                objectAnimator.setRepeatMode(animProp.repeatMode);
                objectAnimator.setRepeatCount(animProp.repeatCount);
                // The first value's class decides int or float parsing; values of any other class
                // leave the animator without values.
                Class<?> type = animProp.values[0].getClass();
                if (type == float.class || type == Float.class) {
                    float fV[] = new float[animProp.values.length];
                    for (int i = 0; i < animProp.values.length; i++) {
                        fV[i] = Float.parseFloat(String.valueOf(animProp.values[i]));
                    }
                    objectAnimator.setFloatValues(fV);
                } else if (type == int.class || type == Integer.class) {
                    int iV[] = new int[animProp.values.length];
                    for (int i = 0; i < animProp.values.length; i++) {
                        iV[i] = Integer.parseInt(String.valueOf(animProp.values[i]));
                    }
                    objectAnimator.setIntValues(iV);
                }
            }
            start();
        }

    }

    /**
     * No-op implementation of the animator listener, so subclasses override only the callbacks
     * they need.
     */
    public static abstract class EmptyAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }

    /**
     * Rating badge just right of the time line at the top; it bounces in on a good line and, after
     * 2000 ms, shrinks and fades out through its exit runnable.
     */
    private class AchievementBadgeView extends AppCompatImageView implements ScoreListener {

        private AnimatorHelper animatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                // Clears the bounce so the exit shrink is linear, running from the current scale
                // and alpha down to 0.
                animatorHelper.setInterpolator(null);
                animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_SCALE_X, getScaleX(), 0f),
                        new AnimProp(AnimatorHelper.TYPE_SCALE_Y, getScaleY(), 0f),
                        new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
            }
        });

        public AchievementBadgeView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.perfect);
            setId(ID_ACHIEVEMENT_TIP);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dip2px(getContext(), 40),
                    dip2px(getContext(), 20));
            lp.addRule(RelativeLayout.RIGHT_OF, ID_TIME_LINE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.setMargins(dip2px(getContext(), -10), dip2px(getContext(), -5), 0, 0);
            setLayoutParams(lp);
            setVisibility(INVISIBLE);
            // Posted so width and height are known after layout; the badge then scales from its
            // bottom centre.
            post(new Runnable() {
                @Override
                public void run() {
                    setPivotX(getWidth() / 2f);
                    setPivotY(getHeight());
                }
            });
        }

        @Override
        public void onAchievementChanged(Achievement achievement) {
        }

        @Override
        public void onLineRecorded(float lineScore, String lineContent) {
        }

        @Override
        public void onScoreChanged(float totalScore, float userScore) {
        }

        @Override
        public void onSentenceScored(SentenceAchievement code, int comboCount, float mPerSentenceScore) {
            Logger.d("ScoreSingleLineRecorder.addScore:level=" + code + "   count=" + comboCount
                    + "   score=" + mPerSentenceScore);
            showBadge(code, comboCount);
        }

        private void playBounceAnimation() {
            animatorHelper.setInterpolator(new BounceInterpolator());
            animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_SCALE_X, 0f, 1f),
                    new AnimProp(AnimatorHelper.TYPE_SCALE_Y, 0f, 1f),
                    new AnimProp(AnimatorHelper.TYPE_ALPHA, 0f, 1f));
        }

        private void showBadge(SentenceAchievement level, int count) {
            // BAD and GOOD lines, or a zero combo, hide the badge instead of animating it.
            if (SentenceAchievement.BAD == level
                    || SentenceAchievement.GOOD == level
                    || count == 0) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            switch (level) {
                case PERFECT:
                    setBackgroundResource(R.drawable.perfect);
                    break;
                case GREAT:
                    setBackgroundResource(R.drawable.great);
                    break;
                case GOOD:
                    setBackgroundResource(R.drawable.good);
                    break;
                default:
                    break;
            }
            playBounceAnimation();
        }

    }

    /**
     * Shows a multiply sign and up to two digits for the combo count next to the badge, for GREAT
     * and PERFECT lines only.
     */
    private class ComboCounterView extends LinearLayout implements ScoreListener {

        /**
         * Ids of the child images, looked up only inside this view's own children through
         * findDigitView.
         */
        private static final int ID_MULTIPLY_ICON = 0X1;
        private static final int ID_TENS_DIGIT = 0X2;
        private static final int ID_ONES_DIGIT = 0X3;

        private AnimatorHelper animatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                animatorHelper.setInterpolator(null);
                animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_SCALE_X, getScaleX(), 0f),
                        new AnimProp(AnimatorHelper.TYPE_SCALE_Y, getScaleY(), 0f),
                        new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
            }
        });

        public ComboCounterView(Context context) {
            super(context);
            addView(createMultiplyView());
            addView(createDigitView(ID_TENS_DIGIT));
            addView(createDigitView(ID_ONES_DIGIT));
            setId(ID_ACHIEVEMENT_COUNT_CONTAINNER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, ID_ACHIEVEMENT_TIP);
            lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ACHIEVEMENT_TIP);
            lp.setMargins(dip2px(getContext(), 5), dip2px(getContext(), -5), 0, 0);
            setLayoutParams(lp);
            setVisibility(INVISIBLE);
            post(new Runnable() {
                @Override
                public void run() {
                    setPivotX(getWidth() / 2f);
                    setPivotY(getHeight());
                }
            });
        }

        @Override
        public void onAchievementChanged(Achievement achievement) {
        }

        @Override
        public void onLineRecorded(float lineScore, String lineContent) {
        }

        @Override
        public void onScoreChanged(float totalScore, float userScore) {
        }

        @Override
        public void onSentenceScored(SentenceAchievement code, int comboCount, float mPerSentenceScore) {
            if (SentenceAchievement.BAD == code || SentenceAchievement.GOOD == code) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            showNumber(comboCount);
        }

        private void animateNumber(int comboCount) {
            animatorHelper.setInterpolator(new BounceInterpolator());
            // A run of two or more lines grows to 1.5 times size instead of 1.
            animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_SCALE_X, 0f, comboCount > 1 ? 1.5f : 1f),
                    new AnimProp(AnimatorHelper.TYPE_SCALE_Y, 0f, comboCount > 1 ? 1.5f : 1f),
                    new AnimProp(AnimatorHelper.TYPE_ALPHA, 0f, 1f));
        }

        private View createDigitView(int id) {
            ImageView view = new ImageView(getContext());
            view.setId(id);
            view.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 10),
                    dip2px(getContext(), 10)));
            view.setImageResource(R.drawable.num2);
            return view;
        }

        private View createMultiplyView() {
            ImageView view = new ImageView(getContext());
            view.setId(ID_MULTIPLY_ICON);
            view.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 10),
                    dip2px(getContext(), 10)));
            view.setImageResource(R.drawable.numx);
            return view;
        }

        private ImageView findDigitView(int id) {
            return (ImageView) findViewById(id);
        }

        private int getDigitResource(int num) {
            // Maps 0 to 9 onto digit images; any other value gives -1.
            switch (num) {
                case 0:
                    return R.drawable.num0;
                case 1:
                    return R.drawable.num1;
                case 2:
                    return R.drawable.num2;
                case 3:
                    return R.drawable.num3;
                case 4:
                    return R.drawable.num4;
                case 5:
                    return R.drawable.num5;
                case 6:
                    return R.drawable.num6;
                case 7:
                    return R.drawable.num7;
                case 8:
                    return R.drawable.num8;
                case 9:
                    return R.drawable.num9;
                default:
                    return -1;
            }
        }

        private short getOnesDigit(int comboCount) {
            return (short) (comboCount % 10);
        }

        private short getTensDigit(int comboCount) {
            return (short) (comboCount / 10);
        }

        private void showNumber(int comboCount) {
            // A combo of 1 or less hides the sign and both digits and skips the animation, leaving
            // the container visible but empty.
            if (comboCount <= 1) {
                findDigitView(ID_MULTIPLY_ICON).setVisibility(GONE);
                findDigitView(ID_TENS_DIGIT).setVisibility(GONE);
                findDigitView(ID_ONES_DIGIT).setVisibility(GONE);
                return;
            }
            findDigitView(ID_MULTIPLY_ICON).setVisibility(VISIBLE);
            if (comboCount <= 9) {
                findDigitView(ID_TENS_DIGIT).setVisibility(GONE);
                findDigitView(ID_ONES_DIGIT).setVisibility(VISIBLE);
                findDigitView(ID_ONES_DIGIT).setImageResource(getDigitResource(comboCount));
                animateNumber(comboCount);
                return;
            }
            // Ten or more shows both digits: 23 gives tens 2 and ones 3.
            findDigitView(ID_TENS_DIGIT).setVisibility(VISIBLE);
            findDigitView(ID_ONES_DIGIT).setVisibility(VISIBLE);
            findDigitView(ID_TENS_DIGIT).setImageResource(getDigitResource(getTensDigit(comboCount)));
            findDigitView(ID_ONES_DIGIT).setImageResource(getDigitResource(getOnesDigit(comboCount)));
            animateNumber(comboCount);
        }

    }

    /**
     * Ball that tracks the singer's current pitch on the time line, with a tail that fades in
     * while a note is being hit.
     */
    private class FloatingBallView extends RelativeLayout implements SoundListener {

        private static final int TAIL_VIEW_ID = 99;
        private int ballSize = 0;
        private int containerWidth = 0;
        private int containerHeight = 0;
        private AnimatorHelper ballAnimator;
        private AnimatorHelper tailAnimator;

        public FloatingBallView(Context context) {
            super(context);
            setId(ID_FLOATING_BALL_CONTAINER);
            // The ball is four rows tall and the container is 8 balls high and 4 wide: a 360 px
            // tall view gives 10 px rows, a 40 px ball and a 160 by 320 px container.
            ballSize = (int) (getSuperHeight() * 1.0 / MUSIC_STEP_COUNT * 4.0);
            containerHeight = ballSize * 8;
            containerWidth = ballSize * 4;
            // The ball is right-aligned in the container, so shifting left by the container width
            // and right by half a ball puts its centre on the time line: 0.25w - 160 + 20 + 160 -
            // 20 = 0.25w.
            int fromX = (int) (getSuperWidth() * 1f * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH);
            fromX -= containerWidth;
            fromX += ballSize / 2;
            // Starting height, with the container centre on the bottom edge; onReset and
            // onPitchUpdated animate it from here.
            int fromY = getSuperHeight() - (int) (containerHeight * 1f / 2f);
            setTranslationX(fromX);
            setTranslationY(fromY);
            setLayoutParams(new RelativeLayout.LayoutParams(containerWidth,
                    containerHeight));
            createTail();
            createBall();

        }

        private void createTail() {
            ImageView tailBg = new ImageView(getContext());
            tailBg.setId(TAIL_VIEW_ID);
            tailBg.setImageResource(R.drawable.bg_tail);
            tailBg.setScaleType(ImageView.ScaleType.FIT_XY);
            LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            lp.addRule(RelativeLayout.LEFT_OF, 1);
            lp.setMargins(0, 0, -ballSize / 2, 0);
            addView(tailBg, lp);
            tailBg.setAlpha(0f);
            // 100 ms fades of the tail's alpha, started by onLineStart and onLineEnd.
            tailAnimator = new AnimatorHelper(tailBg, 100);
        }

        private void createBall() {
            ImageView ball = new ImageView(getContext());
            ball.setImageResource(R.drawable.ball);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ballSize,
                    ballSize);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            addView(ball, lp);
            // Moves the whole container, so ball and tail travel together.
            ballAnimator = new AnimatorHelper(this, 100);
        }

        @Override
        public void onLineEnd(int at) {
            tailAnimator.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, findViewById(TAIL_VIEW_ID).getAlpha(), 0f));
        }

        @Override
        public void onLineStart(int at) {
            tailAnimator.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, findViewById(TAIL_VIEW_ID).getAlpha(), 1f));
        }

        @Override
        public void onPitchUpdated(int at, float pitch) {
            // The top edge of the row's bar, matching getVertices: (36 - p) / 36 of the height.
            int toY = (int) ((MUSIC_STEP_COUNT - pitch) * getLineWidth());
            float ty;
            // For rows strictly between 0 and 36 the container centre is placed mid-row. With
            // height 360, a 320 px container and pitch 20: toY = 160 and ty = 160 - 155 = 5, so
            // the centre is at 165, inside the 160..170 bar. At pitch 0 or 36 the centre sits on
            // the bottom or top edge.
            if (pitch != 0 && pitch != MUSIC_STEP_COUNT) {
                ty = containerHeight / 2 - getLineWidth() / 2f;
            } else {
                ty = containerHeight / 2;
            }
            ty = toY - getTop() - ty;
            ballAnimator.updateProp(new AnimProp(AnimatorHelper.TYPE_TRANSLATE_Y, getTranslationY(), ty));
        }

        @Override
        public void onReset(int at) {
            // Sends the ball to the bottom edge.
            onPitchUpdated(0, 0f);
        }

    }

    /**
     * Red "+N" text below the badge, showing the score of each rated line; it fades in and, 2000
     * ms later, fades out.
     */
    private class FloatingScoreView extends AppCompatTextView
            implements ScoreListener, SoundListener {
        private AnimatorHelper animatorHelper = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
            }
        });

        public FloatingScoreView(Context context) {
            super(context);
            setText("+81");
            setTextSize(12);
            setId(ID_ACHIEVEMENT_SCORE_NUMBER);
            setTextColor(Color.argb(255, 255, 75, 94));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.RIGHT_OF, ID_TIME_LINE);
            lp.addRule(RelativeLayout.BELOW, ID_ACHIEVEMENT_TIP);
            setLayoutParams(lp);
            setAlpha(0f);
        }

        @Override
        public void onAchievementChanged(Achievement achievement) {
        }

        @Override
        public void onLineRecorded(float lineScore, String lineContent) {
        }

        @Override
        public void onLineEnd(int at) {
        }

        @Override
        public void onLineStart(int at) {
        }

        @Override
        public void onPitchUpdated(int at, float pitch) {
        }

        @Override
        public void onReset(int at) {
        }

        @Override
        public void onScoreChanged(float totalScore, float userScore) {
        }

        @Override
        public void onSentenceScored(SentenceAchievement code, int comboCount, float mPerSentenceScore) {
            // A score of -1 is ignored.
            if (mPerSentenceScore == -1)
                return;
            setText("+" + (int) mPerSentenceScore);
            animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 1f));
        }

    }

    /**
     * Highlight covering the played area left of the time line, between the top and bottom border
     * lines; it fades in over 300 ms while a note is hit and fades out on line end or reset.
     */
    private class HitBackgroundView extends AppCompatImageView implements SoundListener {

        private AnimatorHelper animatorHelper;

        public HitBackgroundView(Context context) {
            super(context);
            animatorHelper = new AnimatorHelper(this, TIME_FADING_BG);
            setId(ID_FADING_BG);
            setImageResource(R.drawable.bg_hit);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    (int) (getSuperWidth() * 1f * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH),
                    LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.BELOW, ID_TOP_LINE);
            lp.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LINE);
            setLayoutParams(lp);
            setScaleType(ImageView.ScaleType.FIT_XY);
            setAlpha(0f);
        }

        @Override
        public void onLineEnd(int at) {
            animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 0f));
        }

        @Override
        public void onLineStart(int at) {
            animatorHelper.updateProp(new AnimProp(AnimatorHelper.TYPE_ALPHA, getAlpha(), 1f));
        }

        @Override
        public void onPitchUpdated(int at, float pitch) {
        }

        @Override
        public void onReset(int at) {
            onLineEnd(at);
        }

    }

    /**
     * 1 dp vertical line placed at TIME_PLAYED_WIDTH / TIME_FULL_WIDTH of the width, the position
     * that getVertices gives the current time.
     */
    private class TimeLineView extends View implements SoundListener {

        private AnimatorHelper animatorHelper = new AnimatorHelper(this, TIME_FADING_BG);

        public TimeLineView(Context context) {
            super(context);
            setId(ID_TIME_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    dip2px(getContext(), WIDTH_TIME_LINE),
                    LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.setMargins((int) (getSuperWidth() * 1f * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH), 0, 0, 0);
            setLayoutParams(lp);
        }

        @Override
        public void onLineEnd(int at) {
        }

        @Override
        public void onLineStart(int at) {
        }

        @Override
        public void onPitchUpdated(int at, float pitch) {
        }

        @Override
        public void onReset(int at) {
            onLineEnd(at);
        }

    }

    /**
     * 1 dp border along the bottom, the ABOVE anchor for HitBackgroundView.
     */
    private class BottomLineView extends View {

        public BottomLineView(Context context) {
            super(context);
            setId(ID_BOTTOM_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dip2px(getContext(), 1));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            setLayoutParams(lp);
        }

    }

    /**
     * 1 dp border along the top, the BELOW anchor for HitBackgroundView.
     */
    private class TopLineView extends View {

        public TopLineView(Context context) {
            super(context);
            setId(ID_TOP_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dip2px(getContext(), 1));
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            setLayoutParams(lp);
        }

    }

    /**
     * Find line according to display time
     */
    class LineCalculator {

        /**
         * When false, every line counts as RIGHT and is scored live; when true, each sentence's
         * own position decides.
         */
        private boolean recordingEnabled;
        /**
         * Index of the line last reported; it equals lineInfos.size() once playback has passed the
         * last line's end.
         */
        private int currentLine = 0;
        /**
         * Keyed by sentence index from 0 to n - 1, so get(line) works like a list lookup.
         */
        private Map<Integer, LineInfo> lineInfos = new HashMap<Integer, LineInfo>();
        private LineOverListener lineOverListener;

        private LineCalculator() {
        }

        /**
         * This has a side effect. When the line changes, onLineOver fires for the previous line,
         * which drives combo calculation. It is called from both the score thread and seekTo, so
         * the order of calls matters.
         */
        private int findLine(int fromTime) {
            for (
                    int line = 0;
                    line < lineInfos.size(); line++) {
                if (fromTime < lineInfos.get(line).endTime) {
                    if (currentLine != line && lineOverListener != null) {
                        lineOverListener.onLineOver(
                                currentLine >= lineInfos.size() ? lineInfos.size() - 1 : currentLine);
                    }
                    currentLine = line;
                    return line;
                }
            }
            // Past every end, onLineOver fires once for the current line and the totals are
            // announced; setting currentLine to size stops a repeat. At exactly the last end
            // neither branch fires. With no lines at all, this returns -1.
            if (currentLine != lineInfos.size()) {
                if (fromTime > lineInfos.get(lineInfos.size() - 1).endTime) {
                    if (lineOverListener != null) {
                        lineOverListener.onLineOver(currentLine);
                        notifyScoreListeners(new ScoreListenerCallback() {
                            @Override
                            public void notifyListener(ScoreListener widget) {
                                widget.onScoreChanged(getTotalScore(), getUserScore());
                            }
                        });
                    }
                    currentLine = lineInfos.size();
                }
            }
            return lineInfos.size() - 1;
        }

        private float getLineRatio(int line) {
            // A line index missing from the map gives null, so the exception path returns 0.
            try {
                return lineInfos.get(line).scoreRatio;
            } catch (Exception e) {
                return 0f;
            }
        }

        public LineOverListener getLineOverListener() {
            return this.lineOverListener;
        }

        public void setLineOverListener(LineOverListener lineOverListener) {
            this.lineOverListener = lineOverListener;
        }

        /**
         * Each line ends 1000 ms after its last word, cut short by the next sentence's start. A
         * start of 10000 with the last word at 3000 for 500 ms gives 14500, capped to 14000 if the
         * next line starts there.
         */
        public void buildLines() {
            for (
                    int i = 0;
                    i < mLyric.getSentences().size(); i++) {
                LineInfo lineInfo = new LineInfo();
                lineInfo.index = i;
                Sentence sentence = mLyric.getSentences().get(i);
                Sentence nextSentence = i == mLyric.getSentences().size() - 1 ? null : mLyric.getSentences().get(i + 1);
                long endTime = sentence.getTimeStart() + sentence.getLastWord().getTimestamp() + sentence.getLastWord().getTimespan() + 1000L;
                lineInfo.startTime = sentence.getTimeStart();
                if (nextSentence != null)
                    endTime = Math.min(endTime, nextSentence.getTimeStart());
                lineInfo.endTime = endTime;
                lineInfo.scoreRatio = calcLineRatio((int) lineInfo.startTime, (int) lineInfo.endTime);
                lineInfos.put(i, lineInfo);
            }
            // Puts the note cursor back on the first note.
            mScoreCriteria.resetCursor();
        }

        private Sentence.Position getPosition(int line) {
            Logger.d("getPostByLine:" + line + "---" + (!recordingEnabled ? "RIGHT" : "LEFT"));
            if (!recordingEnabled)
                return Sentence.Position.RIGHT;
            Sentence sentence = mLyric.getSentences().get(line);
            return sentence.getPosition();
        }

        /**
         * Score per millisecond of note time in the line, so that hitting every note gives 100.
         */
        private float calcLineRatio(int fromT, int toTime) {
            // Notes only partly inside the line count in full. Notes of 400 and 600 ms give 0.1
            // points per ms, so calcScore awards 0.1 × 100 × 1.5 = 15 for a 100 ms sample. A line
            // with no notes divides by 0 and gets positive infinity.
            List<ScoreNote> notes = mScoreCriteria.getNotesInRange(fromT, toTime);
            float noteTotalDuration = 0;
            for (
                    int i = 0;
                    i < notes.size(); i++) {
                ScoreNote note = notes.get(i);
                noteTotalDuration += note.endTime - note.startTime;
            }
            return 100f / noteTotalDuration;
        }

        public class LineInfo {

            public int index;
            public long startTime;
            public long endTime;
            public float scoreRatio;

            @Override
            public String toString() {
                return "LineInfo{" +
                        "line=" + index +
                        ", endTime=" + endTime +
                        '}';
            }
        }

    }

    /**
     * Marker type: notifySoundListeners calls such listeners synchronously on the notifying thread
     * instead of posting them.
     */
    private interface ImmediateSoundListener extends SoundListener {

    }

    /**
     * Records hit segments as "start&&pitch&&end", closed with "!!!" when the hit ends.
     */
    private class HitCalculator implements ImmediateSoundListener {

        private static final String SEPARATOR = "&&";
        private static final String END_MARK = "!!!";
        /**
         * Records change in sequence: onLineStart adds "5000&&20&&", pitch updates write and then
         * overwrite the end, "5000&&20&&5100" then "5000&&20&&5300", and onLineEnd gives
         * "5000&&20&&5400!!!". The pitch is the note's scaled row, so the hit bar overlays that
         * note. The Vector locks each call, and copyRecords clones under the same lock.
         */
        private Vector<String> hitRecords = new Vector<>();

        private void appendEndMark(StringBuilder record) {
            record.append(END_MARK);
        }

        private void appendPitch(StringBuilder record, int pitch) {
            record.append(String.valueOf(pitch));
            record.append(SEPARATOR);
        }

        private void appendStartTime(StringBuilder record, int startTime) {
            record.append(String.valueOf(startTime));
            record.append(SEPARATOR);
        }

        private void clearRecords() {
            hitRecords.clear();
        }

        private List<String> copyRecords() {
            try {
                return (List<String>) hitRecords.clone();
            } catch (Exception e) {
                return null;
            }
        }

        private boolean isRecordComplete(String record) {
            // False only for a record that ends with the separator, that is one with a start and
            // pitch but no end yet.
            return !record.endsWith(SEPARATOR) || record.endsWith(END_MARK);
        }

        private int parsePitch(String record) {
            String[] temp = record.split(SEPARATOR);
            return Integer.parseInt(temp[1]);
        }

        private int parseEndTime(String record) {
            // String.split drops trailing empty strings, so "5000&&20&&" has two parts and gives
            // -1; a closed record has its end mark stripped before parsing.
            String[] temp = record.split(SEPARATOR);
            if (temp.length < 3) {
                return -1;
            }
            if (TextUtils.isEmpty(temp[2])) {
                return -1;
            }
            return Integer.parseInt(temp[2].replace(END_MARK, ""));
        }

        private int parseStartTime(String record) {
            String[] temp = record.split(SEPARATOR);
            return Integer.parseInt(temp[0]);
        }

        private void updateLastEntry(StringBuilder inProgressRecord, int newValue) {
            // Appends after a trailing separator; otherwise replaces everything after the last
            // separator, including any end mark.
            if (inProgressRecord.toString().endsWith(SEPARATOR)) {
                inProgressRecord.append(String.valueOf(newValue));
            } else {
                inProgressRecord.replace(
                        inProgressRecord.lastIndexOf(SEPARATOR) + SEPARATOR.length(),
                        inProgressRecord.length(),
                        String.valueOf(newValue));
            }
        }

        @Override
        public void onLineEnd(int at) {
            try {
                // An empty list or an empty last record leaves nothing to close.
                String recordLastEntryValue = hitRecords.size() == 0 ? "" : hitRecords.get(hitRecords.size() - 1);
                if (TextUtils.isEmpty(recordLastEntryValue)) {
                    return;
                }
                StringBuilder inProgressRecord = new StringBuilder(recordLastEntryValue);
                if (inProgressRecord.length() > 0) {
                    // Writes the final end time and then the mark; called again on a closed
                    // record, it moves that record's end to the new time.
                    updateLastEntry(inProgressRecord, at);
                    appendEndMark(inProgressRecord);
                    hitRecords.set(hitRecords.size() - 1, inProgressRecord.toString());
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onLineStart(int at) {
            // Opens a record only when a note covers this time; findNoteAt also moves the shared
            // cursor forward.
            ScoreNote note = mScoreCriteria.findNoteAt(at);
            if (note == null) {
                return;
            }
            StringBuilder inProgressRecord = new StringBuilder();
            appendStartTime(inProgressRecord, at);
            appendPitch(inProgressRecord, note.getScaledPitch());
            hitRecords.add(inProgressRecord.toString());
        }

        @Override
        public void onPitchUpdated(int at, float pitch) {
            try {
                String recordLastEntryValue = hitRecords.size() == 0 ? "" : hitRecords.get(hitRecords.size() - 1);
                if (TextUtils.isEmpty(recordLastEntryValue)) {
                    return;
                }
                StringBuilder inProgressRecord = new StringBuilder(recordLastEntryValue);
                // Extends only a record that is still open.
                if (!inProgressRecord.toString().endsWith(END_MARK)) {
                    updateLastEntry(inProgressRecord, at);
                    hitRecords.set(hitRecords.size() - 1, inProgressRecord.toString());
                }
                // Drops the oldest record once its end has scrolled more than 1000 ms behind, past
                // the left edge; at most one record goes per sample.
                if (mHitCalculator.parseEndTime(hitRecords.get(0)) < at - TIME_PLAYED_WIDTH
                        && hitRecords.size() > 0) {
                    hitRecords.remove(0);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onReset(int at) {
            hitRecords.clear();
        }

    }

    private interface LineOverListener {

        /**
         * Called by findLine with the index of the line playback has just left.
         */
        void onLineOver(int line);

    }

    interface SoundListener {

        /**
         * Sent with the sample time when a hit on a note stops, and with -1 on reset or seek.
         */
        public void onLineEnd(int at);

        /**
         * Sent when a sample first scores on a note, not when a lyric line starts.
         */
        public void onLineStart(int at);

        /**
         * Sent for every scoring sample with the row value from correctionMicScale.
         */
        public void onPitchUpdated(int at, float pitchHz);

        public void onReset(int at);

    }

    /**
     * Notes kept in file order with a cursor for fast lookups at increasing times; moveCursor and
     * collectNotesInRange walk by index and stop early, which relies on the notes being in
     * ascending time order.
     */
    public static class ScoreCriteria {
        private List<ScoreNote> notes = new ArrayList<>();
        private int cursor = 0;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        private boolean isEmpty() {
            return notes == null || notes.size() == 0;
        }

        /**
         * Null for an empty list; an out-of-range index throws.
         */
        private ScoreNote getNote(int at) {
            if (isEmpty())
                return null;
            return notes.get(at);
        }

        /**
         * Moves only forward, except that negative times reset it to 0 and times past the last
         * note jump to the last note. A time before the current note, as after a backward seek,
         * leaves it in place, which is why run() and buildLines reset it.
         */
        private void moveCursor(int at) {
            if (at < 0) {
                cursor = 0;
                return;
            }
            if (at > notes.get(notes.size() - 1).endTime) {
                this.cursor = notes.size() - 1;
                return;
            }
            ScoreNote currentNote = this.notes.get(this.cursor);
            //如果当前的by时间开始-时间结束区间包含时间,则不需要更改游标
            if (at >= currentNote.startTime && at <= currentNote.endTime) {
                return;
            }
            // Stops at the first note whose end is at or after at. With notes 0-100, 200-300 and
            // 400-500 and the cursor at 0, time 250 moves it to 1 and time 350 to 2. The check
            // above keeps the index inside the list.
            if (at > currentNote.endTime) {
                ScoreNote nextNote;
                do {
                    ++cursor;
                    nextNote = notes.get(cursor);
                } while (cursor <= notes.size() - 1 && at > nextNote.endTime);
                return;
            }
        }

        public void add(ScoreNote note) {
            notes.add(note);
        }

        /**
         * Shares its lock with collectNotesInRange, since the scoring and GL threads both move the
         * cursor. The match is inclusive at both ends; a time before the cursor's note gives null,
         * because the cursor never moves back.
         */
        public synchronized ScoreNote findNoteAt(int at) {
            if (isEmpty())
                return null;
            moveCursor(at);
            if ((at >= this.notes.get(this.cursor).startTime) && (at <= this.notes.get(this.cursor).endTime)) {
                return this.notes.get(this.cursor);
            } else {
                return null;
            }
        }

        public ScoreNote getLastNote() {
            return getNote(notes.size() - 1);
        }

        /**
         * The GL thread asks for a window starting 1000 ms in the past, while the scoring thread
         * has already moved the cursor to the current note; as the cursor cannot move back, the
         * backward pass collects the earlier notes still on screen.
         */
        private synchronized List<ScoreNote> collectNotesInRange(int startTime, int endTime) {
            if (isEmpty())
                return null;
            moveCursor(startTime);
            List<ScoreNote> collect = new ArrayList<>();
            ScoreNote note;
            for (int i = cursor; i < notes.size(); i++) {
                note = notes.get(i);
                // The forward pass stops at the first note starting after the range; the backward
                // pass stops at the first note ending before it.
                if (note.startTime > endTime) {
                    break;
                }
                if (note.startTime < endTime && note.endTime > startTime) {
                    collect.add(note);
                }
            }
            for (int i = cursor; i >= 0; i--) {
                note = notes.get(i);
                if (note.endTime < startTime) {
                    break;
                }
                if (note.startTime < endTime && note.endTime > startTime) {
                    collect.add(note);
                }
            }
            return collect;
        }

        /**
         * Linear scan that ignores the cursor and returns the first note containing the time, ends
         * included.
         */
        public ScoreNote findNoteByTime(float time) {
            for (ScoreNote note : notes) {
                if (time >= note.startTime && time <= note.endTime) {
                    return note;
                }
            }
            return null;
        }

        private ScoreNote getFirstNote() {
            return getNote(0);
        }

        /**
         * Linear scan without the cursor, so callers on the UI thread do not disturb the drawing
         * and scoring lookups.
         */
        public List<ScoreNote> getNotesInRange(int fromTime, int endTime) {
            List<ScoreNote> targtes = new ArrayList<>();
            if (isEmpty())
                return targtes;
            ScoreNote note;
            for (
                    int i = 0;
                    i < notes.size(); i++) {
                note = notes.get(i);
                if (overlaps(fromTime, endTime, note.startTime, note.endTime)) {
                    targtes.add(note);
                }
            }
            return targtes;
        }

        private synchronized void resetCursor() {
            this.cursor = 0;
        }

        @Override
        public String toString() {
            return "MusicScaleScoreCriteria{" +
                    "datas=" + notes +
                    '}';
        }

        public List<ScoreNote> getNotes() {
            return this.notes;
        }

        /**
         * Collision detection between the pitch zone and the lyric zone
         */
        private boolean overlaps(int rangeStart, int rangeEnd, int noteStart, int noteEnd) {
            // Range 1000-2000: a note 500-900 is outside, 1500-2500 is inside, and 2100-2200 is
            // outside because both its ends lie after the range. A note touching an edge, such as
            // one ending at 1000, counts as inside.
            if (
                    noteStart < rangeStart && noteEnd < rangeStart) {
                return false;
            } else {
                return noteStart <= rangeEnd || noteEnd <= rangeEnd;
            }
        }

    }

    /**
     * Times in ms, already shifted by parse; pitch is raw, and the scaled pitch stays 0 until
     * correctionMusicScoreCriteria sets the row.
     */
    public static class ScoreNote {

        private int scaledPitch;
        private int startTime;
        int endTime;
        int pitch;

        public ScoreNote(int startTime, int endTime, int pitch) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.pitch = pitch;
        }

        public int getStartTime() {
            return this.startTime;
        }

        public int getPitch() {
            return pitch;
        }

        public int getScaledPitch() {
            return scaledPitch;
        }

        private void setPitch(int pitch) {
            this.pitch = pitch;
        }

        private void setScaledPitch(int scaledPitch) {
            this.scaledPitch = scaledPitch;
        }

        public int getEndTime() {
            return endTime;
        }

    }

    /**
     * Record the score of each sentence, calculate the combo times and unit score
     */
    class SingleLineScoreRecorder {
        /**
         * Saved JSON kept so reset can load it again.
         */
        private String lastJson;
        /**
         * Line index to points from 0 to 100, kept in insertion order for getScoreDesc.
         */
        private Map<Integer, Float> lineScores = new LinkedHashMap<Integer, Float>();
        /**
         * Level of the last rated line and the number of lines in a row rated at that level.
         */
        private int lastLevel = 0;
        private int comboCount = 0;
        private ScoreListener.Achievement lastAchievement = ScoreListener.Achievement.NULL;
        /**
         * 0 means not computed yet; getTotalScore fills it in on first use.
         */
        private float cachedTotalScore = 0;

        private SingleLineScoreRecorder() {
        }

        private void checkAchievement() {
            ScoreListener.Achievement achievement = calcAchievementByScore(getTotalScore(),
                    getUserScore());
            // Notifies only when the grade rises, but always stores the new grade, so a drop
            // followed by a rise notifies again.
            if (achievement.mIndex > lastAchievement.mIndex) {
                notifyScoreListeners(new ScoreListenerCallback() {
                    @Override
                    public void notifyListener(ScoreListener widget) {
                        widget.onAchievementChanged(achievement);
                    }
                });
            }
            lastAchievement = achievement;
        }

        /**
         * 重置得分
         */
        private void reset() {
            // Clears all scores, then reloads the saved LEFT-line scores; the cached total is
            // cleared so it is computed again.
            lineScores.clear();
            loadJson(lastJson);
            lastAchievement = ScoreListener.Achievement.NULL;
            cachedTotalScore = 0;
            lastLevel = 0;
            comboCount = 0;
        }

        private void seekTo(int time) {
            int line = mLineCalculator.findLine(time);
            Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!line:" + line);
            Iterator<Map.Entry<Integer, Float>> it = lineScores.entrySet().iterator();
            while (it.hasNext()) {
                Integer key = it.next().getKey();
                if (key >= line
                        && mLineCalculator.getPosition(key) == Sentence.Position.RIGHT) {
                    it.remove();
                    Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!移除line:" + key);
                }
            }
            Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!aaa:" + lineScores);
            // This sum is only logged; the totals come from getUserScore.
            float totalScore = 0;
            for (Float v : lineScores.values()) {
                totalScore += v;
            }
            Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!新总分:" + totalScore);
            // Clearing the last grade makes checkAchievement announce the current grade again, if
            // it is above NULL.
            this.lastAchievement = ScoreListener.Achievement.NULL;
            checkAchievement();
        }

        final ScoreListener.SentenceAchievement toSentenceAchievement(int level) {
            // Level 1 is BAD, 2 GOOD, 3 GREAT and 4 PERFECT; any other level gives NULL.
            ScoreListener.SentenceAchievement code = ScoreListener.SentenceAchievement.NULL;
            switch (level) {
                case 1:
                    code = ScoreListener.SentenceAchievement.BAD;
                    break;
                case 2:
                    code = ScoreListener.SentenceAchievement.GOOD;
                    break;
                case 3:
                    code = ScoreListener.SentenceAchievement.GREAT;
                    break;
                case 4:
                    code = ScoreListener.SentenceAchievement.PERFECT;
                    break;
            }
            return code;
        }

        private void loadJson(String json) {
            // Loading happens only when recording. Only LEFT lines take the saved score, and RIGHT
            // lines are scored again live. A missing "score" counts as 0. lastJson is kept so
            // reset can reload it.
            if (!mLineCalculator.recordingEnabled) {
                return;
            }
            Logger.d("合唱去杂:" + json);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            lastJson = json;
            try {
                JSONArray array = new JSONObject(json).getJSONArray("sentence");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    float score = (float) row.optDouble("score", 0);
                    String content = row.optString("content");
                    // A missing index defaults to 0.
                    int index = row.optInt("index");
                    // The index goes straight into the sentence list; an index out of range throws
                    // into the catch below, which ends the loop while keeping the entries already
                    // stored.
                    Sentence sentence = mLyric.getSentences().get(index);
                    boolean isLeft = sentence.getPosition() == Sentence.Position.LEFT;
                    if (isLeft) {
                        lineScores.put(index, score);
                        Logger.d("合唱去杂:line:" + i + ":" + content + "+++++++++++++++++++++++++++" +score);
                    } else {
                        Logger.d("合唱去杂:line:" + i + ":" + content + "---------------------------" +score);
                    }

                }
                Logger.d("合唱去杂,新总分:" + getUserScore());
                Logger.d("合唱去杂.mLyric.sentence:" + mLyric.getSentences().toString());
                Iterator<Map.Entry<Integer, Float>> it = lineScores.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Integer, Float> entry = it.next();
                    Logger.d("合唱去杂:" + entry.getKey() + "===============================================" + entry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public float getTotalScore() {
            if (mLyric == null) {
                return 0;
            }
            // A count of 0 lines leaves the cache at 0, so the count is redone on every call.
            if (cachedTotalScore != 0) {
                return cachedTotalScore;
            }
            int totalLine = 0;
            Logger.d("TotalScore.size----" + mLyric.getSentences().size());
            for (int line = 0; line < mLyric.getSentences().size(); line++) {
                Sentence s = mLyric.getSentences().get(line);
                int startTime = (int) s.getTimeStart();
                // Unlike buildLines, no extra 1000 ms is added to the line end here.
                int endTime = (int) (s.getTimeStart() + s.getLastWord().getTimestamp() + s.getLastWord().getTimespan());
                List<ScoreNote> notes = mScoreCriteria.getNotesInRange(startTime, endTime);
                Logger.d("TotalScore.aaa----" + s.getContent());
                Logger.d("TotalScore.bbb----" + notes.size());
                // A line of 500 ms or more with no notes is left out unless its content starts
                // with "Para"; shorter lines always count. Ten lines with two long note-free ones
                // give 800.
                if (endTime - startTime >= 500
                        && notes.size() <= 0
                        && !s.getContent().startsWith("Para")) {
                    continue;
                }
                totalLine++;
            }
            cachedTotalScore = totalLine * 100;
            Logger.d("TotalScore.mTotalScore----" + cachedTotalScore);
            return cachedTotalScore;
        }

        public float getUserScore() {
            float userScore = 0;
            for (Float value : lineScores.values()) {
                userScore += value;
            }
            // Capped so that saved and live scores together never exceed the total.
            userScore = userScore > getTotalScore() ? getTotalScore() : userScore;
            return userScore;
        }

        public Map<Integer, Float> getLineScores() {
            return this.lineScores;
        }

        private void addScore(int line, float score) {
            Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!加分:" + line + "----" + score);
            // Adds to the line's running sum: 92 + 15 = 107 is stored as 100, and that path
            // returns before the grade check.
            float beforeScore = lineScores.get(line) != null ? lineScores.get(line) : 0;
            score = beforeScore + score;
            if (score > 100) {
                lineScores.put(line, 100f);
                return;
            }
            lineScores.put(line, score);
            checkAchievement();
        }


        private void calcCombo(int line) {
            Logger.d("calcCombo.line=" + line + "---linesScore.size()=" + lineScores.size());
            if (lineScores.size() == 0) {
                return;
            }
            // Lines that never scored are skipped without breaking the current combo run.
            if (lineScores.get(line) == null) {
                return;
            }
            float lineScore = lineScores.get(line);
            if (lineScore > 100) {
                lineScore = 100;
            }
            int level = scoreToLevel(lineScore);
            // Levels 4, 4, 3 give combos 1, 2, 1.
            comboCount = level == lastLevel ? comboCount + 1 : 1;
            final int cc = comboCount;
            this.lastLevel = level;
            if (level > 0) {
                final int codeLevel = level;
                final float pScore = lineScore;
                notifyScoreListeners(new ScoreListenerCallback() {
                    @Override
                    public void notifyListener(ScoreListener widget) {
                        widget.onSentenceScored(toSentenceAchievement(codeLevel), cc, pScore);
                    }
                });
            }
        }


        private int scoreToLevel(float per) {
            int level = 0;
            // Tens of the score: 0-39 BAD, 40-79 GOOD, 80-89 GREAT, 90-100 PERFECT. 85.5 gives 8
            // and level 3; a tens value outside 0..10 gives 0.
            int relative = (int) (per / 10);
            Log.i("devuser", "score:" + per + "---------------------------relativeS:" + relative);
            switch (relative) {
                case 0:
                case 1:
                case 2:
                case 3:
                    level = 1;//"bad";
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    level = 2;//"Good";
                    break;
                case 8:
                    level = 3;//"Great";
                    break;
                case 9:
                case 10:
                    level = 4;//"Perfect";
                    break;
            }
            return level;
        }

    }

    /**
     * Scoring loop for one play session; reset and seekTo stop it through its flag and build a new
     * instance with its own thread.
     */
    class ScoreCalculator implements Runnable, GLScoreView.LineOverListener {

        /**
         * Note of the previous sample; a hit segment ends when the note changes.
         */
        ScoreNote preCriteria;
        /**
         * True while consecutive samples keep scoring, which is a hit in progress.
         */
        private boolean preHit;
        /**
         * Fetcher time of the last scored sample; 0 means no baseline yet.
         */
        private int preCalcTime = 0;
        private boolean mScoreThreadStopped = false;
        /**
         * -1 when no seek is pending.
         */
        private int seekTime = -1;

        private ScoreCalculator() {
        }

        /**
         * 评分规则: 与标准音的音高差(按12取余)小于1.998时按句系数与采样间隔计分, 否则0分
         */
        private float calcScore(int at, ScoreNote note, int calcedInterval, float pitch) {
            // Compares pitch classes only. Note 60 is class 0 and mic 71 is class 11, so d = 11,
            // and the wrap below makes it min(11, 1) = 1.
            float d = Math.abs((note.getPitch() % 12)
                    - (pitch - pitchDelta) % 12);
            d = Math.min(d, 12 - d);
            int line = mLineCalculator.findLine(at);
            double ratio = mLineCalculator.getLineRatio(line);
            // With ratio 0.1 and a 100 ms sample this is 0.1 × 100 × 1.5 = 15 points.
            float score = (float) (ratio * calcedInterval) * 1.5f;
            // A d below 1.998 keeps the full amount; anything larger scores 0.
            if (!(d < SCORE_PRICISION)) {
                if (d < 1.332f || d < 1.998f) {
                    score *= 1.0f;
                } else {
                    score = 0f;
                }
            }
            if (pitch == 0)
                score = 0;
            // Only RIGHT lines add points; LEFT lines still return a score, so hits are still
            // shown there.
            if (score > 0 && mLineCalculator.getPosition(line) == Sentence.Position.RIGHT) {
                mScoreSingleLineRecorder.addScore(line, score);
                final float addedScore = score;
                notifyScoreListeners(new ScoreListenerCallback() {
                    @Override
                    public void notifyListener(ScoreListener widget) {
                        widget.onLineRecorded(addedScore, "");
                    }
                });
            }
            return score;
        }

        /**
         * @param time 当前的时间
         * @param calcedInterval 已经计算过的值
         */
        private void onCalcScore(final int time, final int calcedInterval) {
            // Samples at or before the first note's start are ignored.
            if (time <= mScoreCriteria.getFirstNote().startTime) {
                return;
            }
            float pitch = mFetcher.getPitch();
            final ScoreNote criteria = mScoreCriteria.findNoteAt(time);
            final float correctionVal = correctionMicScale(time, pitch);
            // Pitch goes out before the hit transitions, so HitCalculator extends the open record
            // to this time before any close or open.
            notifySoundListeners(new SoundListenerCallback() {
                @Override
                public void notifyListener(SoundListener widget) {
                    widget.onPitchUpdated(time, correctionVal);
                }
            });
            // Hit segments stay inside one note: leaving a note, changing notes or a zero score
            // closes the segment, and a scoring sample with no open segment opens one.
            if (criteria == null) {//停止计分
                if (preHit == true) {
                    notifySoundListeners(new SoundListenerCallback() {
                        @Override
                        public void notifyListener(SoundListener widget) {
                            widget.onLineEnd(time);
                        }
                    });
                    preHit = false;
                }
                return;
            }
            if (preHit == true && criteria != preCriteria) {
                notifySoundListeners(new SoundListenerCallback() {
                    @Override
                    public void notifyListener(SoundListener widget) {
                        widget.onLineEnd(time);
                    }
                });
                preHit = false;
            }
            preCriteria = criteria;
            // no score for this sample
            if (calcScore(time, criteria, calcedInterval, pitch) == 0f) {
                if (preHit == true) {
                    preHit = false;
                    notifySoundListeners(new SoundListenerCallback() {
                        @Override
                        public void notifyListener(SoundListener widget) {
                            widget.onLineEnd(time);
                        }
                    });
                }
                return;
            }
            if (preHit == true) {
                return;
            }
            preHit = true;
            notifySoundListeners(new SoundListenerCallback() {
                @Override
                public void notifyListener(SoundListener widget) {
                    widget.onLineStart(time);
                }
            });
        }

        private void seekTo(int time) {
            // The loop ignores samples until the fetcher reaches this time.
            seekTime = time;
        }

        private void stopSelf() {
            // The loop sees the flag at its next check, up to 50 ms later if it is sleeping.
            mScoreThreadStopped = true;
        }

        @Override
        public void onLineOver(int line) {
            // Combos are computed only for live-scored lines with a positive ratio.
            if (mLineCalculator.getPosition(line) == Sentence.Position.RIGHT) {
                if (mLineCalculator.getLineRatio(line) > 0) {//最后一行空行
                    mScoreSingleLineRecorder.calcCombo(line);
                }
            }
        }

        @Override
        public void run() {
            // Seeks may have left the cursor past the new position, and it cannot move back on its
            // own.
            if (mScoreCriteria != null)
                mScoreCriteria.resetCursor();
            // Drawing runs continuously while this thread scores, and clearing mEnd lets frames
            // draw notes again.
            mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mEnd = false;
            int elapse;
            int at;
            while (!mScoreThreadStopped) {
                //如果fetcher是空或者数据是空
                if (mFetcher == null || mScoreCriteria == null) {
                    // Loops back at once, without sleeping, until both are present.
                    continue;
                }
                at = mFetcher.getTime();//得到播放的当前进度
                if (seekTime != -1 && at < seekTime) {
                    // The player may still report a time before the seek; the baseline is cleared
                    // so the first sample after the seek starts a new interval.
                    preCalcTime = 0;
                    continue;
                }
                seekTime = -1;
                //如果时间到了最后一条note+1000 则结束
                if (at > (mScoreCriteria.getLastNote().endTime
                        + TIME_PLAYED_WIDTH)) {
                    break;
                }
                elapse = at - preCalcTime;
                // A backward jump in player time gives a negative elapse, so scoring waits until
                // time passes the baseline plus 100 ms.
                if (elapse < TIME_SCORE_SAMPLING) {
                    SystemClock.sleep(TIME_SCORE_SAMPLING / 2);
                    continue;
                }
                // The first sample only sets the baseline: a first sample at 5000 and the next at
                // 5100 score an interval of 100.
                if (preCalcTime == 0) {
                    preCalcTime = at;
                    continue;
                }
                // Called here as well because onCalcScore reaches findLine only when a note is
                // present; this way line-over and combo events also fire during gaps between
                // notes.
                mLineCalculator.findLine(at);
                onCalcScore(at, elapse);
                preCalcTime = at;
            }
        }


    }

}
