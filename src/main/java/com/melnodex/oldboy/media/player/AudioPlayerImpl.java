/*
 * Plays audio tracks through one shared instance. setPlaylist stops the current track, takes the
 * current item from the audio controller's playlist, sets the global buffer thresholds and posts
 * MSG_PLAY; the handler for that message then starts a background thread that hands a local or
 * remote address to the system player. From there the player callbacks drive the flow: on prepare
 * the duration is settled and a one-second progress timer starts, on completion the next track is
 * requested or a seek is retried, and on error the track is stopped, replayed or skipped. The
 * player, the current bean and the retry counters are plain fields shared by the handler, the play
 * thread, the timer and these callbacks, and stop() must run before a new start so that resetState
 * clears the start guard.
 */
package com.melnodex.oldboy.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.media.player.Player;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.media.PlayerEvents.PlaybackStateListener;
import com.melnodex.oldboy.media.PlayerEvents.PlaybackToggleListener;
import com.melnodex.oldboy.media.PlayerEvents.PlayerListener;
import com.melnodex.oldboy.media.PlayerEvents.PrepareListener;
import com.melnodex.oldboy.media.SystemMediaPlayer;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.common.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单例的音频播放控制：准备播放器、处理出错重试和切歌，并把播放状态通知给监听者
 */
public class AudioPlayerImpl implements PlayController {

    private long lastPlayTime;
    /**
     * Track length in milliseconds, first taken from the bean and replaced by the player's value
     * on prepare; 0 means unknown, which turns off the byte estimate in the timer and the
     * skip-at-end case in seekTo.
     */
    private int mTotalDuration;
    /**
     * Estimated byte offset matching the play position, recomputed by the progress timer.
     */
    private int mDownloadProgress = 0;
    private long mResumePosition = 0L;
    /**
     * The active player, or null after stop(); every query below returns a default (0 or false)
     * while it is null.
     */
    private Player mPlayer;
    /**
     * Set together with mPlayer in initPlayer, so both refer to the same shared SystemMediaPlayer.
     */
    private Player mPreparedPlayer;
    private Player mNextPlayer;
    private PlayerListener mPlayerListener = null;
    private PlaybackStateListener mBufferListener = null;
    private PrepareListener mPrepareListener = null;
    private PlaybackToggleListener mStateListener = null;
    private Timer mTimer;
    /**
     * Created eagerly, so the handler field below is built when this class is initialised.
     */
    private static AudioPlayerImpl instance = new AudioPlayerImpl();
    private CommonBean mPlayBean;
    private static int MSG_PLAY = 0;
    /**
     * Start guard: the handler starts a play thread only while this is false, and only resetState
     * sets it back, so a second MSG_PLAY before the next stop starts nothing.
     */
    private boolean playThreadStart;
    /**
     * Set by setPlaylist just before MSG_PLAY is posted and cleared by stop(), so a stop that
     * lands between the post and its handling cancels the start.
     */
    private boolean needReplay;
    private String mFilePath;
    private String mUrl;
    private long mTotalBytes;
    private long mDownLoadedBytes;
    private Handler handler;
    /**
     * Position to seek to once prepared; resetState sets it to 0, which means no seek.
     */
    private int mSeekPos;
    private long lastBufferPos = 0L;
    /**
     * Count of errors with what == 31 inside the current five-second window that begins at
     * firstErrListenerTime.
     */
    int errListenerCount = 0;
    long lastErrListenerTime = 0L;
    /**
     * Generic-error replays made for the current track; after two of them the error listener calls
     * next().
     */
    int errRetryCount = 0;
    // 播放线程出错后改用更大的起始缓冲
    private boolean useLargeBuffer = false;
    //---------------------------------
    private static final String DOWNLOAD_FAIL_TAG = "DownloadFail";
    private static final String START_EXCEPTION_TAG = "StartException";
    private static final String PLAYING_ERROR_TAG = "PlayingError";
    private static final String ASL_FAIL_TAG = "AslFail";
    private static final String ASL_FAIL_NO_NET_TAG = "AslFailNoNet";

    private static final String TAG = "AudioPlayerImpl";

    public AudioPlayerImpl() {
        Logger.e(TAG, "PlayController()");
    }

    /**
     * Writes the three global buffer thresholds from a bit rate in kbps, using bitRate * 128 as
     * bytes per second. For mp3 at 128 the start length is 128 * 5 * 128 = 81920 bytes (163840
     * with useLargeBuffer), pause is 49152 and resume 81920. These are static fields, so they
     * apply to whatever reads Constants next.
     */
    private void setLargeBuffer(int bitRate, String AudioCodec) {

        if (useLargeBuffer) {
            Constants.BUFFER_START_LEN = bitRate * 10 * 128;
        } else {
            Constants.BUFFER_START_LEN = bitRate * 5 * 128;
        }
        Constants.BUFFER_PAUSE_LEN = bitRate * 3 * 128;
        Constants.BUFFER_RESUME_LEN = bitRate * 5 * 128;

        // For wma, each computed value is raised to a minimum floor; values already above it stay
        // as they are.
        if (AudioCodec.equals("wma")) {
            Constants.BUFFER_START_LEN = Math.max(Constants.BUFFER_START_LEN, 200 * 1000);
            Constants.BUFFER_PAUSE_LEN = Math.max(Constants.BUFFER_PAUSE_LEN, 100 * 1000);
            Constants.BUFFER_RESUME_LEN = Math.max(Constants.BUFFER_RESUME_LEN, 200 * 1000);

        } else if (AudioCodec.equals("aac")) {
            if (useLargeBuffer) {
                Constants.BUFFER_START_LEN = 5237760L;
            } else {
                Constants.BUFFER_START_LEN = 130944L;
            }
            Constants.BUFFER_PAUSE_LEN = Math.max(Constants.BUFFER_PAUSE_LEN, 20 * 1024);
        }
        Logger.e(TAG, "start: "+Constants.BUFFER_START_LEN+", pause: "+Constants.BUFFER_PAUSE_LEN + ", resume: "+Constants.BUFFER_RESUME_LEN);
        Logger.e(TAG, "bitrate: "+ bitRate +" kbps");
    }

    public static AudioPlayerImpl getInstance() {
        return instance;
    }

    /**
     * Built with no explicit Looper, so it runs its messages on the thread that creates the
     * singleton; it both starts the play thread and posts the delayed notification updates.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // All three conditions are needed: the right message, no play thread started yet,
                // and a start still requested by setPlaylist.
                if (msg.what == MSG_PLAY && !playThreadStart && needReplay) {
                    // Makes the resume offset the byte count reached so far, which resetState has
                    // just set to 0 on a fresh start.
                    mResumePosition = mDownLoadedBytes;
                    playThreadStart = true;
                    needReplay = false;
                    Logger.info(TAG, "再Check里启动播放线程");
                    Thread t = new Thread(new PlayRunnable());
                    t.setName("PlayRunnable");
                    t.start();
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Runs on the Timer's own thread, first after one second and then every second, reading
     * mPlayer without locking; stop() cancels it and sets it to null.
     */
    private void startProgressTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        int curPos = mPlayer.getCurrentPosition();
                        if (mTotalDuration != 0) {
                            // The multiplication is done in long because mTotalBytes is long. With
                            // 4000000 bytes, position 30000 ms and duration 240000 ms the estimate
                            // is 4000000 * 30000 / 240000 = 500000.
                            mDownloadProgress = (int) (mTotalBytes * curPos / mTotalDuration);
                        }
                        notifyProgress(curPos);
                    }
                } catch (Exception e) {

                }
            }
        }, 1000, 1000);
    }

    /**
     * Despite its name it also resumes a paused player that is not seeking. It returns true when
     * it paused, when the player is in any other state, or when an exception is thrown; it returns
     * false when there is no player or when it resumed.
     */
    public boolean pauseIfPlaying() {
        try {
            if (mPlayer == null) {
                return false;
            }
            else if (mPlayer.isPlaying()) {
                mPlayer.pause();
                notifyPlayState(true);
                return true;
            } else if (mPlayer.isPaused() && !seeking) {
                mPlayer.resume();
                notifyPlayState(false);
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    public void setPrepareListener(PrepareListener prepareListener) {
        this.mPrepareListener = prepareListener;
    }

    public void setStateListener(PlaybackToggleListener stateListener) {
        this.mStateListener = stateListener;
    }

    public int getCurrentPosition() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mPlayer == null) {
            return 0;
        }
        return mPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer == null) {
            return false;
        }
        return mPlayer.isPlaying();
    }

    /**
     * A player that is neither playing nor paused gets start(), and unlike the other two branches
     * this one sends no play-state notice.
     */
    @Override
    public void togglePlayPause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyPlayState(true);
        } else {
            if (mPlayer.isPaused()) {
                mPlayer.resume();
                notifyPlayState(false);
            } else {
                mPlayer.start();
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyPlayState(true);
        }
    }

    @Override
    public void resume() {
        // Calls resume and sends the not-paused notice whatever state the player is in.
        if (mPlayer != null) {
            mPlayer.resume();
            notifyPlayState(false);
        }
    }

    /**
     * Passes the paused flag to the listener's onMuteChanged, then refreshes the system
     * notification.
     */
    void notifyPlayState(boolean bPause) {
        if (mPlayerListener != null) {
            mPlayerListener.onMuteChanged(bPause);
        }
        // The refresh runs 500 ms later on mainHandler and is skipped when the current item's name
        // is "原唱".
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mPlayBean != null && !"原唱".equals(mPlayBean.mName)) {
                    NotificationUtils.getInstance().updateNotification(true);
                }
            }
        }, 500);
    }

    void notifyBufferState() {
        if (mBufferListener != null) {
            mBufferListener.onStateOff();
        }
    }

    void notifyDuration(long duration) {
        if (mPlayerListener != null) {
            mPlayerListener.onSeek(false, duration);
        }
    }

    /**
     * The error listener uses errorType 4 for missing storage, too little space, no network, and
     * repeated what == 31 errors, passing the item's rid as what.
     */
    void notifyError(int what, int extra, int errorType) {
        if (mPlayerListener != null) {
            mPlayerListener.onVideoSize(false, what, extra, errorType);
        }
    }

    void notifyPlayStart() {
        if (mPlayerListener != null) {
            mPlayerListener.onStart();
        }
    }

    void notifySeekPosition(long position) {
        if (mPlayerListener != null) {
            mPlayerListener.onLoading(false, position);
        }
    }

    void notifyLoading(boolean loading) {
        if (mPlayerListener != null) {
            mPlayerListener.onPaused(loading);
        }
    }

    void notifyBufferFull() {
        if (mBufferListener != null) {
            mBufferListener.onStateOn();
        }
    }

    void notifyPrepared() {
        if (mPlayerListener != null) {
            mPlayerListener.onStop();
        }
    }

    void notifyPlayEnd() {
        if (mPlayerListener != null) {
            mPlayerListener.onItemStarted(false, mPlayBean);
        }
    }

    void notifyProgress(long progress) {
        if (mPlayerListener != null) {
            mPlayerListener.onTimeUpdate(false, progress);
        }
    }

    void notifyOnPrepare() {
        if (mPrepareListener != null) {
            mPrepareListener.onPrepare();
        }
    }

    /**
     * The rid argument is not passed on; the listener receives the current bean through
     * onItemEnded.
     */
    void notifyRid(int rid) {
        if (mPlayerListener != null) {
            mPlayerListener.onItemEnded(false, mPlayBean);
        }
    }

    void notifyPosition(long position) {
        if (mPlayerListener != null) {
            mPlayerListener.onBuffer(false, position);
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    /** Same as setPlayerListener: the player keeps one listener. */
    public void addListener(PlayerListener listener) {
        setPlayerListener(listener);
    }

    /** Clears the listener only while it is still the given one. */
    public void removeListener(PlayerListener listener) {
        if (mPlayerListener == listener) {
            mPlayerListener = null;
        }
    }

    /** Same as getCurrentPosition. */
    public int getProgress() {
        return getCurrentPosition();
    }

    /**
     * Applies the same value to the left and right channels.
     */
    public void setVolume(int vol) {
        if (mPlayer != null) {
            mPlayer.setVolume(vol, vol);
        }
    }

    int retryCount = 0;
    int playMode = 1;
    boolean retrySeekFlag = false;

    private boolean seeking;

    public void onStart() {
        notifyPlayStart();
    }

    @Override
    public synchronized void setPlaylist(CurPlaylist playlist) {

        Constants.RESTART_APP = false;
        // Stopping first releases the old player and clears the start guard through resetState;
        // without this the handler would refuse to start a new play thread.
        stop();
        notifyLoading(true);

        CurPlaylist tmpList = PlayerManager.getAudioController().getPlaylist();
        if (tmpList == null || tmpList.size() == 0) {
            CustomToast.showWarning("该音频无法播放");
            return;
        }

        // A bean with an empty download address stops here with a warning, leaving the player
        // stopped.
        mPlayBean = tmpList.getCurBean();
        if (StringUtils.isEmpty(mPlayBean.mDUrl)) {
            CustomToast.showWarning("该音频无法播放");
            return;
        }
        mTotalDuration = mPlayBean.mDuration;
        // Sends the duration only when the bean knows it; otherwise it arrives from onPrepared.
        if (mTotalDuration != 0) {
            notifyDuration(mTotalDuration);
        }
        notifyRid(mPlayBean.mRid);

        mUrl = mPlayBean.mDUrl;
        // 地址中不含 mp3 的按 aac 处理
        if (mUrl != null && mUrl.indexOf("mp3") != -1)
            setLargeBuffer(128, "mp3");
        else
            setLargeBuffer(48, "aac");
        // The play thread is not started here; it starts when mainHandler handles MSG_PLAY on its
        // own thread, which returns this call quickly.
        needReplay = true;
        mainHandler.sendEmptyMessage(MSG_PLAY);
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Clears the state of one playback attempt. It leaves mPlayBean, mTotalDuration,
     * errListenerCount, firstErrListenerTime and useLargeBuffer untouched, so the what == 31
     * window keeps counting across the replays that setPlaylist makes; stop() clears errRetryCount
     * separately.
     */
    private void resetState() {
        mFilePath = "";
        mUrl = "";
        mTotalBytes = 0;
        mDownLoadedBytes = 0;
        playThreadStart = false;
        seeking = false;
        mSeekPos = 0;
        lastErrListenerTime = 0;
        retrySeekFlag = false;
        playMode = 1;
        retryAttempts = 0;
        handler = null;
        lastPlayTime = 0;
        mResumePosition = 0;
        mDownloadProgress = 0;
        lastBufferPos = 0;
    }

    /**
     * Resets the error window and large-buffer flag, stops, and when getPrev returns an item,
     * plays whatever getCurBean then returns. It returns true in every case.
     */
    @Override
    public boolean playPrevious() {
        useLargeBuffer = false;
        errListenerCount = 0;
        Logger.info(TAG, "上一首");
        stop();

        CurPlaylist tmpList = PlayerManager.getAudioController().getPlaylist();
        if (tmpList != null) {
            if (tmpList.getPrev() == null) {
                CustomToast.show("没有上一首了");
            } else {
                setPlaylist(null);
            }
        }
        return true;
    }

    @Override
    public boolean next() {
        useLargeBuffer = false;
        errListenerCount = 0;
        Logger.info(TAG, "下一首");
        stop();

        CurPlaylist tmpList = PlayerManager.getAudioController().getPlaylist();
        if (tmpList != null) {
            if (tmpList.getNext() == null) {
                CustomToast.show("没有下一首了");
            } else {
                setPlaylist(null);
                notifyPrepared();
            }
        }
        return true;
    }

    @Override
    public boolean seekTo(int pos) {
        try {
            // A seek to exactly the known duration counts as reaching the end: with duration
            // 240000, seekTo(240000) calls next() and returns true.
            if (pos == mTotalDuration && mTotalDuration != 0) {
                next();
                return true;
            }

            if (mPlayer == null) {
                return false;
            }

            if (!mPlayer.isPrepared()) {
                return false;
            }

            // Returns false for a prepared player that is neither playing nor paused, and also
            // when an exception is thrown.
            if (mPlayer.isPlaying() || mPlayer.isPaused()) {
                mPlayer.seekTo(pos);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    @Override
    public void stop() {
        // Retry counters are cleared on every stop, including the stop inside play(); the error
        // listener carries errRetryCount over that stop, so a failing track gets two retries
        // before next() is called.
        retryCount = 0;
        errRetryCount = 0;
        try {
            needReplay = false;
            // The player is released before the timer is cancelled; a timer tick in between sees
            // mPlayer as null and does nothing.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            if (mTimer != null) {
                mTimer.purge();
                mTimer.cancel();
                mTimer = null;
            }
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Refreshes the notification right away, except for items named "原唱".
        if (mPlayBean != null && !"原唱".equals(mPlayBean.mName)) {
            NotificationUtils.getInstance().updateNotification(true);
        }
    }

    @Override
    public void reset() {
        stop();
    }

    /**
     * Plays the current item of the playlist, as setPlaylist does.
     */
    @Override
    public void play() {
        setPlaylist(null);
    }

    /**
     * A player that is still preparing counts as buffering.
     */
    @Override
    public boolean isBuffering() {
        return mPlayer != null && !mPlayer.isPrepared();
    }

    /**
     * Same conditions as seekTo: a prepared player and a position within a known duration.
     */
    @Override
    public boolean isSeekable(int position) {
        return mPlayer != null && mPlayer.isPrepared() && (mTotalDuration == 0 || position <= mTotalDuration);
    }

    /** Karaoke: 0 plays the original vocal, 1 leaves only the accompaniment (vocal muted). */
    public void setSourceType(int sourceType) {
        float volume = sourceType == 1 ? 0f : 1f;
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setMediaType(int mediaType) {
        PlayerManager.setMediaType(mediaType);
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        // Returns null in every case; playback goes through the Player field, not a MediaPlayer
        // handed out here.
        return null;
    }

    public boolean isVideo() {
        return false;
    }

    private void reportBug(String tag) {
        // Puts TAG in front of the tag, so the event name is, for example,
        // "AudioPlayerImplDownloadFail".
        AnalyticsManager.Ins_Analytics.sendBugEvent(TAG + tag);
    }

    private void reportBugWithError(String tag, Exception e) {
        AnalyticsManager.Ins_Analytics.sendBugEvent(TAG + tag, e);
    }

    // 把一段文字追加写入播放日志文件
    private synchronized void saveLog(String text) {
        // mkdir creates only the last level of this path, so the parent directory has to exist
        // already.
        File dir = new File(StoragePaths.getDirPath(12));
        if (!dir.exists()) {
            dir.mkdir();
        }
        try {
            File logFile = new File(dir, "playController_log.txt");
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Appends by reading the whole file line by line into a string, adding the text and
            // writing everything back; any existing line endings become "\n".
            BufferedReader reader = new BufferedReader(new FileReader(logFile));
            new String();
            String content = new String();
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                content = content + line + "\n";
            }
            reader.close();
            String newContent = content + text;
            AppLog.print(TAG, "savedfile==" + logFile);
            logFile.createNewFile();
            FileOutputStream stream = new FileOutputStream(logFile);
            stream.write(newContent.getBytes());
            stream.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onIdle() {
    }

    private class PlayRunnable implements Runnable {

        /**
         * Reuses the shared SystemMediaPlayer and registers all four callbacks again before each
         * play, so the callbacks always refer to this controller.
         */
        private void initPlayer() {
            mPreparedPlayer = SystemMediaPlayer.getInstance();
            mPlayer = mPreparedPlayer;
            mPlayer.setErrorListener(errorListener);
            mPlayer.setCompletionListener(completionListener);
            mPlayer.setPreparedListener(preparedListener);
            mPlayer.setSeekListener(seekListener);
        }

        @Override
        public void run() {
            try {
                Logger.info(TAG, "PlayRunnable.run()");
                notifyLoading(true);

                initPlayer();

                // For a downloaded item the full path is tried first, and the safe path is used
                // when no file exists there.
                if (DownloadManager2.getInstance().contains(mPlayBean)) {
                    String path = DownloadManager2.getFullPath(mPlayBean);
                    if (!FileUtil2.isFileExists(path)) {
                        path = DownloadManager2.getSafeFilePath(mPlayBean);
                    }
                    // The local path replaces the URL only when it sits under the app's package
                    // directory or storage permission has been granted; otherwise streaming from
                    // the URL continues.
                    if (path.contains(App.pkgName) || PermissionUtils2.hasStoragePermissionsGranted()) {
                        mUrl = path;
                    }
                } else if (DownloadManager2.getInstance().isCompleted(mPlayBean.mRid)) {
                    DownloadManager2.getInstance().updateProgress(mPlayBean.mPid, mPlayBean.mRid);
                }
                if ("原唱".equals(mPlayBean.mName)) {
                    mUrl = mPlayBean.mFilePath;
                }
                mPlayer.play(mUrl);
            } catch (Exception e) {
                try {
                    // 出错后加大缓冲并切到下一首
                    useLargeBuffer = true;
                    next();
                } catch (Exception e1) {

                }
            }
        }
    }

    /**
     * Counts seeks made after a completion that was not normal; resetState sets it back to 0 on
     * every stop.
     */
    int retryAttempts = 0;
    long firstErrListenerTime = 0L;
    private Player.CompletionListener completionListener = new Player.CompletionListener() {

        // Calls notifyPlayEnd for every completion before deciding between a normal end and a
        // retry.
        @Override
        public void onCompletion(Player player) {
            Logger.e(TAG, "收到播放器完成播放消息");
            notifyPlayEnd();
            if (player.isCompletedNormally()) {
                Logger.e(TAG, "完成播放");
                // A normal end clears every retry and error counter and the large-buffer flag
                // before moving on, so the next track starts with none of them.
                retryCount = 0;
                errRetryCount = 0;
                errListenerCount = 0;
                useLargeBuffer = false;
                firstErrListenerTime = 0;
                next();

            } else {
                // 没有真正播完时，最多重试三次从当前位置继续
                if (mPlayer != null && retryAttempts < 3) {
                    retryAttempts++;
                    AppLog.print(TAG, "不是真完成了，移动到：" + mPlayer.getCurrentPosition());
                    // Seeks to the current position to carry on from where playback broke off;
                    // with retryAttempts at 3 the branch below takes over.
                    mPlayer.seekTo(mPlayer.getCurrentPosition());
                } else if (retryAttempts >= 3) {
                    AppLog.print(TAG, "重试了三次了也不成");
                    // After three retries the completion is handled as an error with what and
                    // extra both 0, which ends in the generic replay-or-skip branch.
                    errorListener.onError(player, 0, 0);
                }
            }

        }
    };

    /**
     * Checks run in order: storage, free space and network each stop playback with a toast. Some
     * codes are then swallowed, what == 31 has its own time window, two what == 1 cases replay
     * right away, and every other code is replayed twice and then skipped. It returns true on
     * every path.
     */
    private Player.ErrorListener errorListener = new Player.ErrorListener() {
        @Override
        public boolean onError(Player player, int what, int extra) {
            if (!SystemUtils.isSdcardAvailable()) {
                notifyLoading(false);
                notifyError(mPlayBean.mRid, 0, 4);
                stop();
                CustomToast.show(Constants.Tips.TIP_NO_SDCARD_PLAY);
                return true;
            }
            // A free-space value of 10 or less stops playback; the unit comes from
            // SystemUtils.getFreeSpace.
            if (SystemUtils.getFreeSpace() <= 10) {
                notifyLoading(false);
                notifyError(mPlayBean.mRid, 0, 4);
                stop();
                CustomToast.show(Constants.Tips.TIP_NO_SPACE);
                return true;
            }

            // Being offline only counts when the item is not downloaded, since a downloaded item
            // can still play from its file.
            if (!NetworkUtils.isConnected() && !DownloadManager2.getInstance().contains(mPlayBean)) {
                notifyLoading(false);
                notifyError(mPlayBean.mRid, 0, 4);
                stop();
                CustomToast.show(Constants.Tips.TIP_CHECK_NETWORK);
                return true;
            }
            // These codes, and what == -1 with extra == 0, return true with no stop, replay or
            // notice, so playback carries on as the player leaves it.
            if (what == -38) {
                return true;
            }
            if (what == 100) {
                return true;
            }
            if (what == Integer.MIN_VALUE) {
                return true;
            }
            if (what == 44) {
                return true;
            }
            if (what == -1 && extra == 0) {
                return true;
            }

            //错误监听统计
            lastErrListenerTime = System.currentTimeMillis();
            if (what == 31) {
                Logger.e(TAG, "错误 what == 31");
                int count = errListenerCount;
                if (count == 0) {
                    firstErrListenerTime = lastErrListenerTime;
                }
                long t = lastErrListenerTime;
                // 5 秒内连续出错超过 5 次则切到下一首，否则重新播放
                if (t - firstErrListenerTime <= 5000) {
                    errListenerCount = count + 1;
                    if (errListenerCount > 5) {
                        notifyError(mPlayBean.mRid, 0, 4);
                        errListenerCount = 0;
                        firstErrListenerTime = 0;
                        next();
                    } else {
                        setPlaylist(null);
                    }
                    return true;
                } else {
                    // An error that arrives more than five seconds after the window opened starts
                    // a new window counting itself as 1 and replays the track.
                    errListenerCount = 1;
                    firstErrListenerTime = t;
                    setPlaylist(null);
                    return true;
                }
            }

            // These what == 1 cases replay with no limit and do not touch errRetryCount.
            if (what == 1 && extra == 31) {
                setPlaylist(null);
                return true;
            } else if (what == 1 && (extra == MediaPlayer.MEDIA_ERROR_IO || extra == Integer.MIN_VALUE)) {
                setPlaylist(null);
                return true;
            } else {
                // The count is read before setPlaylist because the stop inside it sets
                // errRetryCount to 0. Trace: first error 0 to 1, second 1 to 2, third error calls
                // next().
                if (errRetryCount < 2) {
                    int retries = errRetryCount;
                    setPlaylist(null);
                    errRetryCount = retries + 1;
                } else {
                    next();
                }
            }
            return true;
        }
    };

    private Player.SeekListener seekListener = new Player.SeekListener() {

        @Override
        public void onSeek(Player player, int percent, int currentPosition) {
            // Any seek that completes is reported as not paused, which also refreshes the
            // notification.
            notifyPlayState(false);
        }
    };

    private Player.PreparedListener preparedListener = new Player.PreparedListener() {

        @Override
        public void onPrepared(Player player) {
            // Reports the paused flag as true on prepare, before the duration and timer are set.
            notifyPlayState(true);
            if (mPlayer == null) {
                return;
            }
            // In effect mTotalDuration takes the player's duration: with 200000 from the playlist
            // and 205000 from the player, 205000 - 200000 = 5000 is within 120000, so 205000 is
            // stored and sent.
            if (mPlayer.getDuration() - mTotalDuration <= 120000 || mTotalDuration - mPlayer.getDuration() <= 120000 || mTotalDuration == 0) {
                mTotalDuration = mPlayer.getDuration();
            }
            Logger.e(TAG, "播放器发送音频总时间: " + mTotalDuration);
            notifyDuration(mTotalDuration);

            // The seek happens only when mSeekPos is not 0; a fresh start leaves it at 0 through
            // resetState.
            if (mSeekPos != 0) {
                seekTo(mSeekPos);
            }
            // Each prepare creates a new Timer; the previous one was cancelled by the stop that
            // setPlaylist runs first.
            startProgressTimer();
            // Items named "原唱" get the prepare listener callback in place of a notification
            // update.
            if (mPlayBean != null && !mPlayBean.mName.equals("原唱")) {
                NotificationUtils.getInstance().updateNotification(true);
            } else {
                notifyOnPrepare();
            }
        }
    };

    public void release() {
    }
}
