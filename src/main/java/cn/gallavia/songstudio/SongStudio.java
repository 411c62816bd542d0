/*
 * Wraps a native audio engine for karaoke recording and live streaming. Most methods forward
 * straight to native calls, while two background threads poll the native side: one reads status
 * codes and hands them to the status listener, and the other reads event codes and hands them to
 * the events listener. Starting a live or local session stops the previous output client, builds a
 * new one from the stored video sizes, restarts the status thread if it has exited, opens the
 * karaoke helper and then calls native record. Live sessions also run a MixDataThread that pulls
 * mixed audio through getMixData. Camera frames reach the client through pushVideoData, which
 * stamps them with the native total time and throttles them.
 */
package cn.gallavia.songstudio;

import android.text.TextUtils;
import android.util.Log;

import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.melnodex.common.util.DensityUtils;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.YuvRotationUtils;
import com.garretra.songstudio.AudioNodeMic;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;
import com.gallavia.ksing.AppContext;
import com.vivo.mediatune.KaraokeMediaHelper;

import java.io.File;
import java.math.BigDecimal;

/**
 * C++录音
 */

public class SongStudio implements Runnable, MixDataThread.GetMixData, SongStudioInterface {
    private static final String TAG = "SongStudio2";
    /**
     * Smallest gap, in totalTime() units, allowed between two pushed video frames in a local
     * session; frames that arrive closer together are dropped by pushVideoData.
     */
    private static long MIN_DELAY_TIME = 28;
    /**
     * Same gap for live sessions, chosen when isLive is set.
     */
    private static long MIN_DELAY_LIVE_TIME = 42;
    /**
     * Bus indices used by setInputVolume: 0 is stored as the song volume and 1 as the recording
     * (mic) volume.
     */
    public static final int songBus = 0;
    public static final int recordBus = 1;
    /**
     * Status codes returned by pollStatus and passed to the status listener; run() reacts to
     * Recording (3) followed by Stopped (5) and ends on any negative code.
     */
    public static final int SongStudioStatus_Inited = 0;  //(STUDIO_STATUS_READY),
    public static final int SongStudioStatus_Attached = 1;  //(STUDIO_STATUS_ATTACHED),
    public static final int SongStudioStatus_Playing = 2;    //(STUDIO_STATUS_PLAYING),
    public static final int SongStudioStatus_Recording = 3;     //(STUDIO_STATUS_RECORDING),
    public static final int SongStudioStatus_Paused = 4;     //(STUDIO_STATUS_PAUSED),
    public static final int SongStudioStatus_Stopped = 5;     //(STUDIO_STATUS_STOPPED),
    public static final int SongStudioStatus_Seeking = 6;     //(STUDIO_STATUS_SEEKING),
    public static final int SongStudioStatus_Saving = 7;       //(STUDIO_STATUS_SAVING),
    public static final int SongStudioStatus_Saved = 8;    //(STUDIO_STATUS_SAVED),
    public static final int SongStudioStatus_Destory = 9;    //(STUDIO_STATUS_INVALID),
    public static final int SongStudioStatus_OnMarker = 10;    //(STUDIO_STATUS_ONMAKER)
    private int mFastFramesPerBuf;
    private int mFastRate;
    /**
     * Status polling thread running run(); a Thread cannot be started twice, so the start methods
     * build a new one once this one has exited.
     */
    Thread mThread = new Thread(this);
    /**
     * Volatile because run() writes it on the status thread while the start methods read it on the
     * caller's thread.
     */
    private volatile boolean mThreadRunning = false;
    /**
     * Created only by startLive; it pulls mixed audio through getMixData and feeds it to the live
     * client.
     */
    MixDataThread mMixDataThread = null;


    public boolean hasCallSaveLocal = false;

    public interface SongStudioStatusChangeListener {
        /**
         * A negative return value ends the status polling loop in run().
         */
        int onStatusChanged(int status);
    }

    public interface SongStudioEventsListener {
        void onEvent(int type);
    }

    /**
     * Latest value from pollStatus, written on the status thread and read by getMixData on the
     * mixing thread.
     */
    public int status;
    SongStudioStatusChangeListener listener = null;
    SongStudioEventsListener eventsListener = null;
    /**
     * Status seen on the previous poll; -1 before the first poll, so the first status read always
     * counts as a change.
     */
    private int mLastStatus = -1;
    Thread mEventThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The loop forwards every code, including the final negative one, to the listener and
            // then lets the thread end.
            int type;
            do {
                type = pollEvents();
                Logger.log("AudioPlayer", "pullEvents: " + type);
                // Reads the listener into a local once, so a concurrent setEventListener(null)
                // between the null check and the call cannot cause a NullPointerException.
                SongStudioEventsListener L = eventsListener;
                if (L != null)
                    L.onEvent(type);
            } while (type >= 0);
        }
    });
    /**
     * Current output client, replaced by each startLive or startLocal after the old one is
     * stopped.
     */
    public RtmpClient mRtmpClient = null;
    /**
     * Video sizes, bitrate and quality kept by initInOutVideo and updateInOutVideo and handed to
     * every new client.
     */
    protected int mOutWidth, mOutHeight, mHeight, mWidth, mBitRate = -1, mQuality = 0;
    /**
     * Timestamp of the last pushed frame; reset to 0 at each session start so the first frame
     * passes the throttle.
     */
    long lastPlayTime = 0;

    public void eventCallback(int event) {
        Logger.log("AudioPlayer", "eventCallback: " + event);
    }

    /**
     * Set by startLive and cleared by startLocal; selects the frame throttle and lets effects be
     * applied without a mic check.
     */
    boolean isLive = false;
    public boolean isSlice = false;
    protected double sliceBegin = 0, sliceEnd = 0;
    /**
     * Intro length subtracted from video timestamps while isSlice is set; setStartDelay also sends
     * it to the native side as a marker.
     */
    public long mStartDelay = 6000;   //便准起唱前奏时长
    /**
     * Reports singing only when both the previous and the current tone reading are positive. The
     * call also updates lastTone, so tones 0 then 5 give false, and a following 5 gives true.
     */
    public boolean isSing() {
        int currentTone = getTone();
        Logger.log(TAG, "tone: " + currentTone);
        boolean isSingger = lastTone > 0 && currentTone > 0;
        lastTone = currentTone;
        return isSingger;
    }

    public boolean isSlice() {
        return isSlice;
    }

    @Override
    public long getTotalPlaybackTime() {
        return totalTime();
    }

    @Override
    public long getCurrentPlaybackTime() {
        return currentTime();
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void setDelay(long time, boolean b) {

    }

    /**
     * Uses a bitrate of 500000 and a quality of 1.
     */
    public void initInOutVideo(int w, int h, int ow, int oh) {
        initInOutVideo(w, h, ow, oh, 500000, 1);
    }

    // Crops a YUV420 frame to outWidth x outHeight, shifted horizontally by offsetPercent of the width,
    // then rotates it for 90 and 270 degrees.
    private byte[] cutYUV420(byte[] data, int width, int height, int outWidth, int outHeight, int rotation, long offsetPercent) {
        // The output buffer holds the Y plane plus half as much again for chroma, as YUV420 needs
        // 12 bits per pixel: 360x480 gives 172800 + 86400 = 259200 bytes.
        int frameSize = height * width;
        int outFrameSize = outWidth * outHeight;
        byte[] outData = new byte[(int) (outFrameSize * 1.5)];
        // Converts the percent to pixels; for example, width 640 and offset 10 give offsetX 64.
        int offsetX = (int) (width * offsetPercent / 100);
        if (rotation != 180 && rotation != 270) {
            for (int line = 0; line < outHeight; line++) {
                System.arraycopy(data, line * width + offsetX, outData, line * outWidth, outWidth);
            }
            // Chroma starts at frameSize, and one chroma row serves two luma rows, so only
            // outHeight / 2 rows are copied.
            for (int line = 0; line < outHeight / 2; line++) {
                System.arraycopy(data, line * width + frameSize + offsetX, outData, line * outWidth + outFrameSize, outWidth);
            }
        } else {
            // For 180 and 270 the crop is measured from the right edge instead and clamped at 0;
            // width 640, outWidth 360 and offsetX 64 give startX 216.
            int startX = width - outWidth - offsetX;
            if (startX < 0) {
                startX = 0;
            }
            for (int line = 0; line < outHeight; line++) {
                System.arraycopy(data, line * width + startX, outData, line * outWidth, outWidth);
            }
            for (int line = 0; line < outHeight / 2; line++) {
                System.arraycopy(data, line * width + frameSize + startX, outData, line * outWidth + outFrameSize, outWidth);
            }
        }
        // Rotation uses the cropped size, so a 90 or 270 turn swaps the output to outHeight x
        // outWidth.
        if (rotation == 90) {
            outData = YuvRotationUtils.rotateYuv420Degree90(outData, outWidth, outHeight);
        } else if (rotation == 270) {
            outData = YuvRotationUtils.rotateYuv420Degree270(outData, outWidth, outHeight);
        }
        return outData;
    }

    private byte[] processVideoData(byte[] data, int width, int height, int rotation, long offsetPercent) {
        // Always crops to a fixed 360x480 before any rotation.
        return cutYUV420(data, width, height, 360, 480, rotation, offsetPercent);
    }

    public void pushVideoData(byte[] buffer, int size, int fmt, int w, int h, long pts, boolean keyFrame) {
        if (mRtmpClient == null)
            return;
        // Copies the first size bytes so the caller can reuse its buffer.
        byte[] bufData = new byte[size];
        System.arraycopy(buffer, 0, bufData, 0, size);
        // The timestamp comes from the native total time, not from the pts argument.
        long currentTime = totalTime();
        if (!isLowLatency) {
            // When low latency is off, frames are stamped 290 earlier.
            currentTime -= 290;
        }
        // In slice mode, frames that fall inside the intro (timestamp below mStartDelay) are
        // discarded.
        if (isSlice) {    //有起唱前奏的时，起唱前奏不走歌
            currentTime -= mStartDelay;
            if (currentTime < 0)
                return;
        }
        long minDelayTime = isLive ? MIN_DELAY_LIVE_TIME : MIN_DELAY_TIME;
        // For example, in live mode with lastPlayTime 1000, a frame at 1040 (gap 40, not above 42)
        // is dropped and a frame at 1043 is pushed.
        if (currentTime - lastPlayTime > minDelayTime) {
            Logger.log(TAG, "push video: " + currentTime);
            mRtmpClient.pushVideo(bufData, currentTime, keyFrame);
            lastPlayTime = currentTime;
        } else {
            Logger.log(TAG, "drop video: " + currentTime);
        }
    }


    static {
        // Loads the native libraries when the class is first used, before any native method below
        // can be called.
        try {
            System.loadLibrary("openh264");
            System.loadLibrary("ffmpeg");
            System.loadLibrary("ffmpeg_jni");
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the native engine; the constructor calls it before every other native call.
     */
    public native void init(int sampleRate, int framesPerBuffer);
    public native void changeURL(String url);

    private native void setUseVoiceRecogntion(boolean use);


    public native int pullMixedData(byte[] buffer, int size);

    @Override
    public int getMixData(byte[] buff, int len) {
        // Returns no data once stopped, so the mixing thread never calls into the native mixer in
        // that state; otherwise it returns the count from pullMixedData.
        if (status == SongStudioStatus_Stopped) {
            return 0;
        } else {
            return pullMixedData(buff, len);
        }
    }

    public native void save(String filename);

    public native void dealloc();

    public native void play();

    public native void pause();

    public native void resume();

    public native void seek(float pos);

    public native void seekToTime(double startTime, long startOffsetMs);

    public native long duration();

    public native long currentTime();

    public native long totalTime();

    public native long playedTime();

    public native void skipTail();

    /**
     * The event thread ends when this returns a negative code.
     */
    public native int pollEvents();

    /**
     * The status thread ends when this returns a negative code.
     */
    public native int pollStatus();

    public native void record(String file, int beforeCountingOffMs, int recordSeconds);

    public native void attachURL(String name);

    public native void retry();

    public native void setMod(int mode);

    public native void stop();

    public native void exitPollStatus();

    @Override
    public native void setVolume(int type, float value);

    public native void setEffectParam(int value);

    @Override
    public native void setHeadSetPlug(boolean isplugin);

    public native void setFlag(boolean mIsPlayMode, boolean mIsBanzou);

    public native void setOriginalUrl(String url);

    public native void adjust(long adjustTime);

    public native void setTempDir(String dir); //设置临时下载路径

    public native void setDelayTime();

    public native void setDelayTime(int delayTime); //设置延时

    //获取声音调
    public native int getTone();

    public native int getRunSyncTime();//获取SyncMarker结束标识

    public native void setMarker(long time);

    public native int getSyncTime(); //获取SyncMarker开始标识

    public native void enableOriginalType(int type);//设置人声通道

    public native double getCurrentPitch();//获取当前频率

    /**
     * Applies the pitch natively through setPitch first, then notifies the pitch listener, if one
     * is set, with the same value.
     */
    public void setPitchJava(int value) {
        setPitch(value);
        if (pitchListener != null) pitchListener.OnChange(value);
    }

    public native void setStartEndTime(double startTime, double endTime);

    /**
     * Rounds both bounds half-up to three decimals, so 12.34567 becomes 12.346. Turning slicing
     * off sends 0, 0 to the native side.
     */
    public void setSlice(boolean flag, double ft, double et) {
        isSlice = flag;
        BigDecimal b1 = new BigDecimal(ft);
        BigDecimal b2 = new BigDecimal(et);
        sliceBegin = b1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        sliceEnd = b2.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
        Logger.log(TAG, "isSlice: " + isSlice + "; begin: " + ft + "; end: " + et + "; begin: " + sliceBegin + "; end: " + sliceEnd);
        if (isSlice) {
            setStartEndTime(sliceBegin, sliceEnd);
        } else {
            setStartEndTime(0, 0);
        }
    }

    public static native boolean isRealTime();

    private native void setInitSkipTime(long time);

    private int mLastEffectName = 0;
    boolean isLowLatency = true;
    boolean enableEffect = true;

    private native void enableEffect(boolean enable);

    /**
     * Natives are set up first (engine, voice recognition, temp dir), and both polling threads
     * start last, so polling begins only after init.
     */
    public SongStudio(int sampleRate, int framesPerBuffer) {
        Logger.log(TAG, "SongStudio2 init");
        init(sampleRate, framesPerBuffer);

        setUseVoiceRecogntion(OpenSLConfig.getInstance().isUseVoiceRecogntion());

        setTempDir(DensityUtils.getTempDir());
        Logger.log(TAG, "SongStudio2 init later");
        mThreadRunning = true;
        mThread.start();
        mEventThread.start();
    }

    @Override
    public void run() {
        // Set again here because run() also runs on the replacement threads that the start methods
        // create.
        mThreadRunning = true;
        Logger.log("EventList", "running start");
        do {
            status = pollStatus();
            Logger.log(TAG, "get status " + status + "; laststatus: " + mLastStatus + "; this: " + this);

            if (status == SongStudioStatus_OnMarker) {
                Logger.log(TAG, "songstudiostatus onmarker");
            }
            //Check Stop
            if (mLastStatus != status && status == SongStudioStatus_Stopped && mLastStatus == SongStudioStatus_Recording) {
                // Fires only on a direct change from Recording to Stopped. With a finish listener
                // set, the loop breaks without calling onStatusChanged and the thread ends;
                // without one, polling carries on.
                Logger.log(TAG, "onFinished: " + mOnFinishListener);
                if (mOnFinishListener != null) {
                    mOnFinishListener.onFinished(null);
                    Logger.log(TAG, "onFinished");
                    break;
                }
            }
            // Stored before the negative check. The loop then keeps going while the status
            // listener returns a value of 0 or more; with no listener, 0 is used and polling
            // continues.
            mLastStatus = status;
            if (status < 0)
                break;

        } while ((listener != null ? listener.onStatusChanged(status) : 0) >= 0);
        Logger.log("EventList", "running exit");

        // Cleared on exit so the start methods know they must build a new status thread.
        mThreadRunning = false;
    }

    @Override
    public boolean isRT() {
        return isLowLatency;
    }

    public void setStatusChangeListener(SongStudioStatusChangeListener l) {
        listener = l;
    }

    public void setEventListener(SongStudioEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public void finalize() {
        Logger.log(TAG, "finalize");
        try {
            dealloc();
            mThread.join();

        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /////////////////////////////Vivo 功能
    private int initPreMode = -1;
    /**
     * Non-null only between a supported startVivoKaraoke and stopVivoKaraoke. While it is null,
     * volumes are stored rather than applied.
     */
    private KaraokeMediaHelper mKaraokeHelper = null;
    /**
     * Initial volumes kept until the helper opens; initPreMode of -1 means no effect preset is
     * applied on open.
     */
    private float initSongVol = 0.7f;
    private float initRecordVol = 0.7f;

    private boolean isVivoKaraoke() {
        return false;
    }

    /**
     * Any open helper is closed first. If the device does not support karaoke, the helper is
     * dropped and nothing else is set.
     */
    private void startVivoKaraoke() {
        Logger.log("luoleivivo","startVivoKaraoke");
        if (mKaraokeHelper != null) {
            stopVivoKaraoke();
        }
        mKaraokeHelper = new KaraokeMediaHelper(AppContext.getContext());
        if (!mKaraokeHelper.isDeviceSupportKaraoke()) {
            mKaraokeHelper = null;
            return;
        }
        Logger.log("luoleivivo","startVivoKaraoke ok");
        // 返听码率：默认2
        mKaraokeHelper.setVoiceOutParam(2);
        //回声方式：默认是NORMAL_PLAY = 0;normal模式：直接将声音通过定制接口输出 ,NORMAL_PLAY_2 = 1;normal2模式：通过mic接口播出 , SPECIFIC_DEVICE = 2;//基于外接设备播出的方式 有线耳机 ,SPECIFIC_DEVICE_BT = 3;//基于外接设备播出的方式 蓝牙耳机
        mKaraokeHelper.setPlayFeedbackParam(1);
        // The stored preset and volumes are applied before the device opens. With the helper now
        // set, only the record volume takes effect: 0.7 becomes (int) 8.4 = 8.
        if (initPreMode >= 0) {
            setEffectParam(initPreMode);
        }
        setInputVolume(1, initRecordVol);
        setInputVolume(0, initSongVol);
        // The device opens only after all its parameters are set.
        mKaraokeHelper.openKTVDevice();
    }

    /**
     * Resets both output parameters to 0 before closing. Clearing the field afterwards makes
     * setInputVolume store volumes again.
     */
    public void stopVivoKaraoke() {
        Logger.log("luoleivivo","stopVivoKaraoke");
        if (mKaraokeHelper == null) {
            return;
        }
        mKaraokeHelper.setVoiceOutParam(0);
        mKaraokeHelper.setPlayFeedbackParam(0);
        mKaraokeHelper.closeKTVDevice();
        mKaraokeHelper = null;
    }

    public int getPitch() {
        return mPitch;
    }
    //////////////////////////////////////////

    public void startLive(String localMusicSource, String liveSource, final LiveSongStudio.SongStudioMod mode, boolean enableScore) {
        // Normal maps to mode 0 and Perform to mode 1. setFlag turns play mode off and the
        // accompaniment flag on before the client is built.
        switch (mode) {
            case Normal: {
                setMod(0);
                break;
            }
            case Perform: {
                setMod(1);
                break;
            }
        }
        isLive = true;
        setFlag(false, true);
        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
        }

        // The client gets the stored video settings, and the mix thread is bound to this object as
        // its data source. A failure in initRtmpClient is only printed and the session carries on.
        mRtmpClient = new LiveRtmpClient(localMusicSource, liveSource, enableScore);
        mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
        mMixDataThread = new MixDataThread(this, mRtmpClient, 0);
        try {
            mRtmpClient.initRtmpClient(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The old thread has already finished; joining it before building a new one avoids two
        // status loops running at once.
        if (!mThreadRunning) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
            mThread = new Thread(this);
            mThreadRunning = true;
            mThread.start();
        }
        // Video and mixing start before lastPlayTime is reset, then the helper opens, and native
        // recording to BaseSongStudio.audioFilePath starts last.
        mRtmpClient.startVideoNode();
        mMixDataThread.start();
        lastPlayTime = 0;

        startVivoKaraoke();
        String filePath = BaseSongStudio.audioFilePath;
        record(filePath, 0, 0);

    }

    /**
     * Sets play mode on, then swaps in a client that writes to BaseSongStudio.videoFilePath. In
     * slice mode pushing starts paused and the client is initialised with false.
     */
    public void startLocal(String localMusicSource, int beforeCountingOffMs, int recordSeconds) {
        setFlag(true, false);
        isLive = false;

        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
        }
        mRtmpClient = new LocalRtmpClient(BaseSongStudio.videoFilePath);
        mRtmpClient.initInOutVideo(mWidth, mHeight, mOutWidth, mOutHeight, mBitRate, mQuality);
        hasCallSaveLocal = false;
        try {
            if (isSlice)
                mRtmpClient.pausePush();
            else
                mRtmpClient.resumePush();
            mRtmpClient.initRtmpClient(isSlice ? false : true);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!mThreadRunning) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
            mThread = new Thread(this);
            mThreadRunning = true;
            mThread.start();
        }

        // The video node starts before native record, and lastPlayTime is reset so the first frame
        // is pushed.
        mRtmpClient.startVideoNode();
        lastPlayTime = 0;
        startVivoKaraoke();
        record(localMusicSource, beforeCountingOffMs, recordSeconds);
    }

    /**
     * Always stops the client and the helper; native stop() is called only when finish is false.
     */
    public void stopLocal(boolean finish) {
        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
            mRtmpClient.stopVideoNode();
        }
        if (!finish) {
            stop();
        }
        stopVivoKaraoke();
    }

    /**
     * Builds no output client: it only makes sure the status thread is running, opens the helper
     * and starts native recording.
     */
    public void startRecord(String localMusicSource, int beforeCountingOffMs, int recordSeconds) {
        Log.d("SongStudio2", "start Record");
        if (!mThreadRunning) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
            }
            mThread = null;
            mThread = new Thread(this);
            mThreadRunning = true;
            mThread.start();
        }

        startVivoKaraoke();
        record(localMusicSource, beforeCountingOffMs, recordSeconds);
    }

    /**
     * Called on the status thread when recording moves to stopped; once called, that status thread
     * exits.
     */
    private com.garretra.songstudio.BaseSongStudio.OnFinishListener mOnFinishListener = null;

    @Override
    public void setOnFinishListener(com.garretra.songstudio.BaseSongStudio.OnFinishListener listener) {
        Logger.log(TAG, "setOnFinishListener " + listener);
        mOnFinishListener = listener;
    }

    @Override
    public void setRecordException(AudioNodeMic.RecordException nodeException) {

    }

    /**
     * Steps run in order: output client, native stop, the status loop exit, the helper, then the
     * mix thread.
     */
    public void stopLive() {
        Logger.log(TAG, "stopLive 001");
        if (mRtmpClient != null) {
            mRtmpClient.stopRtmpClient();
            mRtmpClient.stopVideoNode();

        }
        Logger.log(TAG, "stopLive 002");
        stop();
        Logger.log(TAG, "stopLive 003");
        exitPollStatus(); //用以退出while(1){...},完整退出线程
        Logger.log(TAG, "stopLive 004");
        stopVivoKaraoke();
        Logger.log(TAG, "stopLive 005");
        if (mMixDataThread != null) {
            mMixDataThread.stop();
        }
        Logger.log(TAG, "stopLive 006");

    }

    private int mPitch = 0;

    @Override
    public void setPitch(int pitch) {
        mPitch = pitch;
        setSoundPitch(pitch);
    }

    /**
     * dealloc comes first, then both polling threads are joined, so this blocks until each has
     * exited.
     */
    public void destroy() {
        dealloc();
        try {
            mThread.join();
            mEventThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public native void setSoundPitch(int pitch);

    private int lastTone = 0;

    @Override
    public boolean ChangeSong(Song song) {
        Logger.log(TAG, "changeSong: " + song + "; fileurl: " + (song != null ? song.banzouPath : null));
        // Switches the accompaniment only to a file that exists and is not empty; the method
        // returns true in every case.
        if (song != null && !TextUtils.isEmpty(song.banzouPath)) {
            File f = new File(song.banzouPath);
            Logger.log(TAG, "changesong fileexists: " + f.exists() + "; size: " + f.length() + "; song.size: " + song.size);
            if (f.exists() && f.length() > 0)
                changeURL(song.banzouPath);
        }
        return true;
    }

    protected SongStudioInterface.OnPitchChangeListener pitchListener = null;

    @Override
    public void setPitchListener(SongStudioInterface.OnPitchChangeListener listener) {
        this.pitchListener = listener;
    }

    @Override
    public void setOnInterruptListener(BaseSongStudio.OnInterruptListener l) {

    }

    @Override
    public void setSkipTime(long time) {
        // Passes the time negated to the native side: a skip of 3000 is sent as -3000.
        setInitSkipTime(-time);
        Logger.log(TAG, "setSkipTime: " + time);
    }

    @Override
    public void onValueChanged(String key, Object value) {
        // Only the "headphone" key is handled, and its value must be a non-null Boolean for the
        // unboxing cast to succeed.
        if ("headphone".equals(key)) {
            setHeadSetPlug((Boolean) value);
        }
    }

    @Override
    public void setEffectByName(int name) {
        setEffectByName(name, true);
    }

    /**
     * Always remembers the name, but sends it natively only in live mode, or when echo effects are
     * supported and a mic is present. When updateEffect is false, the enable flag is left
     * unchanged, which setHaveMic relies on.
     */
    private void setEffectByName(int name, boolean updateEffect) {
        mLastEffectName = name;
        if (isLive || (OpenSLConfig.getInstance().isSupportEchoEffect() && mHaveMic)) {
            Logger.log(TAG, "setEffect pname: " + name);
            setEffectParam(mLastEffectName);
        }
        //录制结束时不更新这个参数
        if (updateEffect) {
            enableEffect = true; //名字变化就强制显示特效
        }
        Logger.log(TAG, "setEffectByName: " + mLastEffectName + "; enableEffect: " + enableEffect + "; updateeffect: " + updateEffect + "; support effect: " + OpenSLConfig.getInstance().isSupportEchoEffect());
    }

    private boolean mHaveMic = false;

    @Override
    public void setHaveMic(boolean haveMic) {
        // With a mic, the last effect is reapplied and the stored enable flag is sent; without
        // one, effects are enabled natively.
        mHaveMic = haveMic;
        if (mHaveMic) {
            setEffectByName(mLastEffectName, false);
            enableEffect(enableEffect);
        } else {
            enableEffect(true);
        }
        Logger.log(TAG, "setHaveMic: " + mHaveMic + "; lastEffectName: " + mLastEffectName + "; enableEffect: " + enableEffect);
    }

    @Override
    public void setEffectEnable(boolean enable) {
        enableEffect = enable;
        enableEffect = true; //总是开启特效
        // The native effect switch is sent only while a mic is present.
        if (mHaveMic) {
            enableEffect(enableEffect);
        }
        Logger.log(TAG, "setEffectEnable: " + enableEffect + "; havemic: " + mHaveMic);
    }

    public void setStartDelay(long startDelay) {
        // Keeps a Java copy for the intro cut in pushVideoData and also sends it as the native
        // marker.
        mStartDelay = startDelay;
        setMarker(mStartDelay);
    }

    private native void setLowLatency(boolean lowLatency);

    public void setToLowLatency(boolean b) {
        // Also read by isRT and by pushVideoData, which stamps frames 290 earlier when this is
        // false.
        isLowLatency = b;
        setLowLatency(isLowLatency);
    }

    public void initInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        // Stored for clients built later and applied at once to the current client, if any.
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;
        if (mRtmpClient != null) {
            mRtmpClient.initInOutVideo(width, height, outWidth, outHeight, bitRate, quality);
        }

    }


    public void updateInOutVideo(int width, int height, int outWidth, int outHeight, int bitRate, int quality) {
        // Same storage as initInOutVideo, but the current client gets updateInOutVideo instead of
        // a fresh init.
        mWidth = width;
        mHeight = height;
        mOutWidth = outWidth;
        mOutHeight = outHeight;
        mBitRate = bitRate;
        mQuality = quality;
        if (mRtmpClient != null) {
            mRtmpClient.updateInOutVideo(width, height, outWidth, outHeight, bitRate, quality);
        }
    }

    public void setInputVolume(int type, float value) {
        // With the helper open, only the record bus is used, scaled to an int from 0 to 12: 0.5
        // gives 6. Without it, values are stored for the next startVivoKaraoke, and any other bus
        // is ignored.
        if (mKaraokeHelper != null) {
            if (type == recordBus) {
                mKaraokeHelper.setMicVolParam((int)(12*value));
            }
        } else {
            if (type == songBus) {
                initSongVol = value;
            } else if (type == recordBus) {
                initRecordVol = value;
            }
        }
    }


}
