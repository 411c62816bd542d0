/*
 * Drives the review-and-save screen shown after a video recording: it previews the recorded video
 * on a SurfaceView while a LocalVideoSongStudio plays the audio mix, and it lets the user adjust
 * voice sync, grab a cover frame, re-record, save or upload. The constructor's song and mixSong
 * must be present, because onCreateView runs initViews (which also builds the player), then
 * initStudio, initCoverView and the SyncController, and it finishes the activity when either song
 * is missing. Saving is a chain: saveSong asks the studio to save; startSaving runs SaveVideoTask
 * once, which optimizes the mp4 and fills mixSong; its onPostExecute either stores mixSong at once
 * or hands off to a compression-library check. The fields songStudio, videoPlayer, mixSong,
 * handler and coverFile are shared by the click handler, the surface callback, the lifecycle
 * methods and the background tasks, and onDestroy tears them down.
 */
package com.melnodex.oldboy.sing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.AppContext;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.dialog.SaveProgressDialog;
import com.gallavia.ksing.player.PlayerListener;
import com.gallavia.ksing.utils.AudioDelayUtil;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.ui.utils.ImageSaver;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.ScreenUtil;
import com.melnodex.common.util.ToastUtil;
import com.gallavia.ksing.view.MyLinearLayout;
import com.gallavia.ksing.view.RoundProgressBar;
import com.gallavia.ksing.view.VideoPlayer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.common.util.FileUtil;
import com.melnodex.common.util.StringUtil;
import com.melnodex.componentbase.local.model.LocalItem;
import com.melnodex.ffmpeg.Config;
import com.melnodex.ffmpeg.FfmpegManager;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.base.db.SongDbManager;
import com.melnodex.oldboy.base.logger.SingLogger;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.downso.FfmpegUtils;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;
import com.melnodex.oldboy.sing.lyric.LyricManager;
import com.melnodex.oldboy.sing.lyric.LyricController;
import com.melnodex.oldboy.sing.lyric.view.OneLineLyricView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.view.user.UserLoginActivity;
import com.garretra.songstudio.AudioConvert;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The non-default constructor carries all of the page's data in plain fields, not in fragment
 * arguments. A fragment recreated through the no-arg constructor therefore has null songs, and
 * onCreateView then finishes the activity.
 */
@SuppressLint("ValidFragment")
public class RecordVideoMakeFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "RecordVideoMakeFragment";
    /**
     * Period of the progressUpdater loop. At 50 ms the save progress ring is refreshed about 20
     * times a second.
     */
    private static final long REFRESH_INTERVAL_MS = 50;
    private static final int STATUS_IDLE = 0;
    private static final int STATUS_ACTIVE = 1;

    TextView timeEscapedText = null; // 秒表
    TextView seekBarText = null; // 拖动条上方显示时间的文本
    private TextView titleText = null; // 标题
    private View saveButton = null; // 操作按钮
    private View placeholderView = null;
    private View rerecordButton = null; // 操作按钮(重唱按钮)
    SeekBar progressSeekBar = null;
    /**
     * Only startSaving sets this to true. Once it is set, a second SaveVideoTask cannot start, and
     * saveSong shows a toast instead of saving again.
     */
    private boolean isSaving;

    // to be used by recording
    Song song = null; // 歌曲信息
    /**
     * Read by initStudio to decide whether the title is shown, and copied into mixSong.mRecordType
     * when the recording is saved.
     */
    public int recordType;
    private StreamDescription streamDescription = null;
    /**
     * When true, surfaceCreated sets the voice track volume to 0 and initStudio skips slicing. It
     * must therefore be set before onCreateView runs.
     */
    public boolean isVoiceMuted = false;
    public boolean showLyric = true;
    /**
     * Converted by OpenSLConfig.getDelay into the studio's initial delay in initStudio.
     */
    private long syncTime = 0L;
    /**
     * Supplied through setDuration. It is the seek bar maximum in resetSeekBar and the duration
     * stored into mixSong on save.
     */
    long recordDuration;
    /**
     * Created in initStudio and set to null in onDestroy. Runnables check it for null before
     * reposting, so nothing is queued after teardown.
     */
    private Handler handler;

    long lastPlayPosition = 0;
    // record
    LocalVideoSongStudio songStudio; // 录音功能

    /**
     * Makes syncController.initMoveView run only on the first selection of the move tab, posted 50
     * ms after its layout is made visible.
     */
    private boolean isFirstMoveTab = true;

    /**
     * Acquired in onResume and released in onPause, so the screen is held bright only while the
     * page is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;

    // Tuning tools
    private SyncController syncController;

    private OneLineLyricView lyricView; // 单行歌词
    private ImageView bgFaceView;

    /**
     * Besides holding the seek bar, it marks where the cover frame was taken (see
     * CoverCaptureTask.onPostExecute).
     */
    private MyLinearLayout progressLayout; // 底下拖动线条部分

    // after saving, to be displayed
    Song mixSong;


    /**
     * song must not be null, because its media type is logged at once. A null mixSong is accepted
     * here, but onCreateView then finishes the activity.
     */
    public RecordVideoMakeFragment(Song song, Song mixSong, StreamDescription streamDescription,
                                   long syncTime) {
        Logger.debug(TAG, "song: " + song.getMediaType());
        this.song = song;
        this.mixSong = mixSong;
        this.streamDescription = streamDescription;
        this.syncTime = syncTime;
    }


    @Override
    public void onClick(View v) {
        // Each case both acts and sends an analytics event. The tab cases restyle the two tab
        // labels and swap which panel is visible.
        switch (v.getId()) {
            case R.id.btn_go_record_list: {
                // The current activity is finished before the record list is started, so the save
                // page is not left in the back stack.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), RecordListActivity.class);
                getActivity().startActivity(intent);
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_go_record_list");
                break;
            }
            case R.id.btn_upload: {
                uploadSong();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_new_upload");
                AnalyticsManager.Ins_Analytics.sendEvent("event_upload_sing");
                break;
            }
            case R.id.head_back: {
                // saveSuccessView stays GONE until a save completes. Before that, back asks
                // through the exit dialog; after it, the page just closes.
                if (saveSuccessView.getVisibility() == View.GONE) {
                    showExitDialog();
                } else {
                    getActivity().finish();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_back");
                break;
            }
            case R.id.playmusic_imgbtn_pauseorplay: { // 播放器,暂停
                // Audio preview and video are paused or started together so they stay in step.
                // Which image is shown follows the state the studio reports.
                if (null != songStudio && null != videoPlayer) {
                    if (songStudio.isPlaying()) {
                        playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
                        songStudio.previewPause();
                        videoPlayer.pause();

                    } else {
                        playPauseButton.setImageResource(R.drawable.player_video_playing_v3);
                        songStudio.previewPlay();
                        videoPlayer.start();
                    }
                }
                break;
            }

            case R.id.record_btn_rerecord: {// 重新录制
                Logger.d("重录");
                showRerecordDialog();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_rerecord");
                break;
            }
            case R.id.record_btn_save: {// 储存
                SingLogger.logSaveClick((int) song.bzid);
                this.saveSong();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_save");
                AnalyticsManager.Ins_Analytics.sendEvent("event_save_sing");
                break;
            }
            case R.id.tv_cancel: {
                // This button sits in the save dialog and is made visible only while subtitles are
                // being burned. It cancels the running FFmpeg job.
                FfmpegManager.getInstance().cancel();
                AnalyticsManager.Ins_Analytics.sendEvent("event_cancel_write_subtitle", "video");
                break;
            }
            case R.id.tv_cover: {
                // A capture still in progress blocks a new one, so taps cannot start overlapping
                // tasks.
                if(coverTask != null && coverTask.getStatus() != AsyncTask.Status.FINISHED)return;
                //手动截图
                if (videoPlayer.isStopped()) {
                    // A stopped player has no current frame, so it is started first and the
                    // capture follows 1 s later. true asks for a toast if the capture fails.
                    videoPlayer.start();
                    captureCoverDelayed(true);
                } else {
                    startCoverCapture(true);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "get_cover");
                break;
            }
            case R.id.tv_tab_volum:
                volumeTab.setTextColor(getResources().getColor(R.color.white));
                volumeTab.setTextSize(16);
                moveTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
                moveTab.setTextSize(14);
                delayLayout.setVisibility(View.VISIBLE);
                // The volume tab shows the delay controls and hides the voice-move panel; the move
                // tab does the reverse.
                voiceMoveLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_tab_move:
                volumeTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
                volumeTab.setTextSize(14);
                moveTab.setTextColor(getResources().getColor(R.color.white));
                moveTab.setTextSize(16);
                delayLayout.setVisibility(View.GONE);
                voiceMoveLayout.setVisibility(View.VISIBLE);
                if(isFirstMoveTab){
                    isFirstMoveTab = false;
                    // Posting on the now-visible layout defers initMoveView until after this click
                    // has been handled.
                    voiceMoveLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            syncController.initMoveView();
                        }
                    },50);

                }

                break;
            default:
                break;
        }
    }

    /**
     * Ties playback to the surface's life: surfaceCreated attaches the display and starts the
     * preview, and surfaceDestroyed detaches it and pauses.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(TAG, "surfaceCreated()");
            try {
                // Both objects are missing when onCreateView finished early, and then there is
                // nothing to attach.
                if (null == videoPlayer) {
                    return;
                }

                if (songStudio == null) {
                    return;
                }

                videoPlayer.setDisplay(videoSurfaceView.getHolder());
                // While the studio is Saving, playback is left alone so the save is not disturbed.
                if (null != songStudio && songStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
                    videoPlayer.start();
                    if (isVoiceMuted)  // 纯音乐,听歌被禁音
                    {
                        songStudio.setVolume(SeekChangeListener.TRACK_VOICE, 0f);
                    }
                    // preview() followed at once by previewPause() leaves the audio preview
                    // prepared but paused.
                    songStudio.preview();
                    songStudio.previewPause();

                }
                // The first time the surface appears with no cover yet, a frame is captured
                // automatically after 1 s without a failure toast.
                if(coverFile == null){
                    captureCoverDelayed(false);
                }

            } catch (Exception e) {
            }

        } // end of surfaceCreated

        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        } // end of surfaceChanged

        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.info(TAG, "surfaceDestroyed()");
            if (null != videoPlayer) {
                // The display is detached before the surface goes away, so the player does not
                // keep drawing to a released surface.
                videoPlayer.setDisplay((SurfaceHolder) null);
                // Outside of saving, playback is paused here and started again by surfaceCreated;
                // the player is released only in onDestroy.
                if (null != songStudio && songStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
                    if (songStudio.isPlaying()) {
                        songStudio.previewPause();
                    }
                    videoPlayer.pause();
                }
            }
        } // end of surfaceDestroyed

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.debug(TAG, "RecordMusicActivity onCreate");
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back before a save asks through the exit dialog, back after a save closes the page, and
        // HOME is consumed. All other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && saveSuccessView.getVisibility() == View.GONE) {
            showExitDialog();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_BACK){
            getActivity().finish();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    private ImageView saveStatusIcon;

    /**************************
     * Viewes
     */
    // save success
    View saveSuccessView;

    View headerLayout;

    private ImageView coverImage;


    // 保存成功按钮页
    private TextView saveTextView;

    // 全程显示的按钮
    public TextView coverTextView;



    /**
     * Runs on handler every REFRESH_INTERVAL_MS. During Saving it sets the ring to 100 × saving
     * progress ÷ video duration; for example, progress 30000 with duration 60000 gives 50.
     * onDestroy stops the loop with removeCallbacks and by setting handler to null.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Returning here also skips the repost, which ends the loop.
            if (playerListener == null) {
                return;
            }

            if (null != songStudio && songStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
                double progress = songStudio.getSavingProgress();
                double duration = videoPlayer.getDuration();
                saveProgressBar.setProgress((int) (100 * progress / duration));
            }
            if (handler != null) {
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
            }

        }
    };

    RoundProgressBar saveProgressBar;
    SaveProgressDialog saveDialog;
    long lastUpdateTime = 0;

    /**
     * 拖移旋钮监听器
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new ProgressSeekListener(this);


    long lastSeekTime = 0;
    int lastSeekProgress = 0;
    /**
     * Builds the VideoPlayer on the studio's shared video path. The surface callback is added
     * last, so the display is attached only once the surface exists.
     */
    private void initPlayer(ViewGroup viewGroup) {
        videoPlayer = new VideoPlayer();
        videoPlayer.setPlayerListener(playerListener);
        // The pitch data is cleared on mixSong itself, not on a copy, so it is gone for the rest
        // of the page.
        mixSong.pitchContent = null;
        Logger.d("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!mixSong:"+mixSong);
        videoPlayer.setDataSource(BaseSongStudio.videoFilePath);
        videoSurfaceView = (SurfaceView) viewGroup.findViewById(R.id.record_video_play);
        videoSurfaceView.setVisibility(View.VISIBLE);
        videoSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Keeps the screen on for as long as the video surface is shown.
        videoSurfaceView.getHolder().setKeepScreenOn(true);
        videoSurfaceView.getHolder().addCallback(new SurfaceCallback());
    }

    /**
     * Besides real player events, initStudio calls its onPrepared(null) directly.
     */
    private PlayerListener playerListener = new PlaybackListener(this);
    ImageView playPauseButton;
   private FrameLayout videoContainer;
    /**
     * Screen size is read once, when the class loads. Input and output video are both set to that
     * size, and adjustVideoLayout derives its aspect ratio from it.
     */
    public static final int IN_VIDEO_WIDTH = ScreenUtil.getScreenWidth();
    public static final int IN_VIDEO_HEIGHT = ScreenUtil.getScreenHeight();
    public static final int OUT_VIDEO_WIDTH = ScreenUtil.getScreenWidth();
    public static final int OUT_VIDEO_HEIGHT = ScreenUtil.getScreenHeight();

    /**
     * Must run before initStudio, which writes to titleText and lyricView. It also calls
     * adjustVideoLayout and initPlayer, in that order, once videoContainer is found.
     */
    private void initViews(ViewGroup viewGroup) {
        playerLayout = (RelativeLayout) viewGroup.findViewById(R.id.record_player_layout);
        pauseLayout = (RelativeLayout) viewGroup.findViewById(R.id.playmusic_imgbtn_pauseorplay_layout);
       saveSuccessView = viewGroup.findViewById(R.id.ll_save_success);
        headerLayout = viewGroup.findViewById(R.id.header_layout);
        saveTextView = (TextView) viewGroup.findViewById(R.id.tv_save);

        viewGroup.findViewById(R.id.btn_upload).setOnClickListener(this);
        viewGroup.findViewById(R.id.btn_go_record_list).setOnClickListener(this);

        coverTextView = (TextView) viewGroup.findViewById(R.id.tv_cover);

        delayLayout = viewGroup.findViewById(R.id.btn_tonging_delay_layout);
        voiceMoveLayout = viewGroup.findViewById(R.id.ll_voice_move);

        volumeTab = (TextView) viewGroup.findViewById(R.id.tv_tab_volum);
        volumeTab.getPaint().setFakeBoldText(true);
        volumeTab.setOnClickListener(this);
        effectTab = (TextView) viewGroup.findViewById(R.id.tv_tab_effect);
        effectTab.getPaint().setFakeBoldText(true);

        moveTab = (TextView) viewGroup.findViewById(R.id.tv_tab_move);
        moveTab.getPaint().setFakeBoldText(true);
        moveTab.setOnClickListener(this);
        // The simulated click goes through onClick, which touches moveTab, delayLayout and
        // voiceMoveLayout. It is therefore made only after all of them are assigned, and it
        // selects the volume tab as the default.
        volumeTab.performClick();

        coverImage = (ImageView) viewGroup.findViewById(R.id.iv_cover);

       videoContainer = (FrameLayout) viewGroup.findViewById(R.id.fl_video_view);
        adjustVideoLayout();
        initPlayer(viewGroup);
        ViewGroup.LayoutParams layoutParams = playerLayout.getLayoutParams();
        // Setting the player area's height to the screen width makes it square.
        layoutParams.height = DensityUtils2.getScreenWidth(getActivity());
        playerLayout.setLayoutParams(layoutParams);

        // 返回按钮
        viewGroup.findViewById(R.id.head_back).setOnClickListener(this);

        // 歌名
        titleText = (TextView) viewGroup.findViewById(R.id.head_title);
        titleText.setVisibility(View.VISIBLE);

        timeEscapedText = (TextView) viewGroup.findViewById(R.id.record_time_escaped_text); // 已录制时间文本
        seekBarText = (TextView) viewGroup.findViewById(R.id.seekbar_text); // 播放进度文本

         // 保存按钮
        saveButton = viewGroup.findViewById(R.id.record_btn_save);
        saveButton.setOnClickListener(this);
        // 重唱按钮
        rerecordButton = viewGroup.findViewById(R.id.record_btn_rerecord);
        rerecordButton.setOnClickListener(this);

        // 歌词
        lyricView = (OneLineLyricView) viewGroup.findViewById(R.id.recordmusic_lyricsview_lyric);



        // 拖动条
        progressSeekBar = (SeekBar) viewGroup.findViewById(R.id.record_progressbar);
        progressLayout = (MyLinearLayout) viewGroup.findViewById(R.id.record_progressbar_linearlayout);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener); // 旋钮改变监听器

        playPauseButton = (ImageView) viewGroup.findViewById(R.id.playmusic_imgbtn_pauseorplay);

        playPauseButton.setOnClickListener(this);

        // 面具
        bgFaceView = (ImageView) viewGroup.findViewById(R.id.record_bg_face);
        bgFaceView.setVisibility(View.GONE);

        // 合并动画
        saveDialog = new SaveProgressDialog(getActivity());
        saveDialog.setOnKeyListener(dialogKeyListener);
        saveDialog.setCancelable(false);


        saveProgressBar = (RoundProgressBar) saveDialog.findViewById(R.id.roundProgressBar);

        saveStatusIcon = (ImageView) saveDialog.findViewById(R.id.save_statu);
        cancelButton = saveDialog.findViewById(R.id.tv_cancel);
        // The cancel button and its divider stay hidden until burnSubtitles shows them for the
        // cancellable FFmpeg step.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(this);
        dividerView = saveDialog.findViewById(R.id.v_divide);
        dividerView.setVisibility(View.GONE);
    }

    private View cancelButton;
    private View dividerView;



    public RelativeLayout playerLayout;
    public RelativeLayout pauseLayout;
    VideoPlayer videoPlayer;
    private SurfaceView videoSurfaceView;

    DialogInterface.OnKeyListener dialogKeyListener = new SaveDialogKeyListener(this);

    /**
     * Leaves song and mixSong null, so onCreateView will finish the activity.
     */
    public RecordVideoMakeFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.fragment_post_production_video, null);
        // On this early return no player, studio or sync controller is created. That is why
        // surfaceCreated and onResume check for null.
        if (null == song || null == mixSong) {
            getActivity().finish();
            return viewGroup;
        }
        initViews(viewGroup);
        // 初始化设置
        initStudio();
        initCoverView();
        // The shared audio player is paused so it does not play over this page's preview.
        AudioPlayerImpl.getInstance().pause();

        syncController = new SyncController(this, songStudio, viewGroup);
        syncController.init();
        try {
            // Clones are logged with their lyric, pitch and sentence-score fields cleared, so the
            // log stays short while the real songs keep that data.
            Song songClone = (Song) this.song.clone();
            songClone.lyricContent = null;
            songClone.pitchContent = null;
            songClone.sentenceScore = null;

            Song mixClone = (Song) this.mixSong.clone();
            mixClone.lyricContent = null;
            mixClone.pitchContent = null;
            mixClone.sentenceScore = null;

            Logger.d("mSongStudio.song: " + songClone);
            Logger.d("mSongStudio.mixsong: " + mixClone);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show");

        // Runs off the main thread. It writes the video's first frame to one fixed file in the
        // app's external movies folder, which each visit overwrites, and on success records that
        // path in mixSong.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = RecordVideoMakeFragment.this.getContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "/aaa.jpg";

                File file = new File(path);
                if (ImageSaver.saveImage(getFirstFrame(),file.getPath()))
                    mixSong.firstFrameImagePath = file.getAbsolutePath();
            }
        }).start();

        return viewGroup;
    }

    /**
     * Returns the frame nearest time 0 of the studio's video, or null if reading the file fails.
     * The retriever is released in every case.
     */
    public Bitmap getFirstFrame() {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(BaseSongStudio.videoFilePath);
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            bitmap = retriever.getFrameAtTime(0,
                    MediaMetadataRetriever.OPTION_CLOSEST);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ex) {
            }
        }
        return bitmap;
    }


    @Override
    public void onDestroy() {
        // Teardown order: cancel a running capture, stop and drop the studio, release the player,
        // end the progress loop, then release the sync controller and clear lyric listeners.
        super.onDestroy();

        if (coverTask != null && coverTask.getStatus() != AsyncTask.Status.FINISHED) {
            coverTask.cancel(true);
        }

        Logger.debug(TAG, "onDestroy");

        if (null != songStudio) {
            songStudio.stop();
            songStudio = null;
        }
        if (null != videoPlayer) {
            videoPlayer.release();
        }

        if (null != handler) {
            handler.removeCallbacks(progressUpdater);
        }
        handler = null;

        if (syncController != null) {
            syncController.release();
        }
        syncController = null;
        LyricManager.getInstance().cleanListener();
    } // end of onDestroy

    @Override
    public void onPause() {
        super.onPause();
        // Outside of saving, audio and video are both paused and the pause image is shown. The
        // wake lock below is released even during a save.
        if (null != songStudio && songStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
            playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
            if (songStudio.isPlaying()) {
                songStudio.previewPause();
            }
            if (videoPlayer != null)
                videoPlayer.pause();
        }

        // 释放电源锁
        if (null != wakeLock) {
            wakeLock.release(); // 释放电源锁
            wakeLock = null;
        }
    } // end of onPause

    @Override
    public void onResume() {
        super.onResume();
        // A null controller means onCreateView finished early, so nothing here is set up.
        if (null == syncController) {
            return;
        }
        // Matched by removeRender in onStop, so the lyric view gets updates only while the page is
        // visible.
        LyricController.getInstance().addRender(lyricView);
        // add the phone locker
        if (null == wakeLock) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
            wakeLock.acquire();
        }

        // The move hint is shown once per install, 1 s after resume. The flag is cleared only if
        // the message could actually be posted.
        if (AudioDelayUtil.isFirstShowMoveTip(getActivity())) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        syncController.showTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
                    }
                }, 1000);
                AudioDelayUtil.setFirstShowMoveTip(false, getActivity());
            }
        }
        long delay = AudioDelayUtil.getDelay((Context) getActivity());
        // A stored delay equal to the controller's smart delay triggers a hint. A positive delay
        // picks the first message; zero or negative picks the second. For example, 120 and 120
        // give the first message with 120 ms.
        if (delay == syncController.smartDelay && delay > 0) {
            syncController.showTip("根据智能匹配，人声前移" + delay + "ms");
        } else if (delay == syncController.smartDelay) {
            syncController.showTip("根据智能匹配，人声后移" + delay + "ms");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.debug(TAG, "RecordMusicActivity onStop");
        LyricController.getInstance().removeRender(lyricView);
    } // end of onStop

    private long saveProgress = 0;

    /**
     * 询问是否重唱的对话框
     */
    private void showRerecordDialog() {
        // The confirm and cancel actions live in listener classes that get this fragment.
        new AlertDialogBuilder(getActivity())
                .setMessage("您要重唱这首歌吗？")
                .setPositiveButton("确认", new ConfirmRerecordListener(this))
                .setNegativeButton("取消", new CancelRerecordListener(this))
                .create()
                .show();
    }


    /**
     * synchronized together with isSaving ensures at most one SaveVideoTask ever runs for this
     * fragment, even if called from more than one thread.
     */
    final synchronized void startSaving() {
        if (isSaving) {
            return;
        }
        isSaving = true;
        new SaveVideoTask().execute();
    } // end of startSaving()


    final void saveSong() {
        // prepareSave runs before the already-saved check, so it runs on every save click.
        syncController.prepareSave();
        if (isSaving) {
            ToastUtil.show(getActivity(), "录音已经被保存");
            return;
        }

        if (null == mixSong) {
            return;
        }

        saveDialog.show();

        // The finish listener is registered before save() is called, so the studio's completion
        // cannot be reported before it is in place.
        songStudio.setOnFinishListener(new SaveFinishListener(this));

        songStudio.save();

    } // end of saveSong()

    /**
     * Gives the lyric controller the current lyric and sets its start to the cut start, so lyrics
     * follow the recorded section, not the whole song.
     */
    private void initLyricPlayback() {


        /* Read Lyric */
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());

        LyricController.getInstance().setStartTime(mixSong.cut_start_time);
    }
    private void uploadSong() {
        // The upload item is built from mixSong after saving, so it uses the optimized path, size
        // and cover set by SaveVideoTask.
        SingVideoData data = new SingVideoData();
        data.name = mixSong.name;
        data.path = mixSong.recordPath;
        data.duration = mixSong.recordDuration;
        data.id = mixSong.bzid;
        data.size = mixSong.recordSize;
        data.thumb = mixSong.thumbPath;

        List<LocalItem> items = new ArrayList<>();
        items.add(data);

        // A user who is not logged in is sent to login and this page stays open. Otherwise mixSong
        // is written to the database, the upload page opens, and this page closes.
        if (!UserManager.getInstance().isLogin()) {
            AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show_login");
            UserLoginActivity.startWithUploadPage(getContext(), false);
        } else {
            SongDbManager.getInstance().update(mixSong);
            UploadActivity.startWithDatas(getContext(), items);
            SongDbManager.getInstance().save(mixSong);
            AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "upload");
            getActivity().finish();

        }
    }
    private void showSaveSuccess() {
        // The progress ring is swapped for a success icon in the same dialog.
        saveDialog.setMessage("保存成功");
        saveProgressBar.setVisibility(View.GONE);
        saveStatusIcon.setVisibility(View.VISIBLE);
        saveStatusIcon.setImageResource(R.drawable.savesong_success);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 2000);
    }

    private void showSaveFailed() {
        // The ring is swapped for a failure icon, and saveProgress goes back to 0.
        saveProgress = 0;
        saveDialog.setMessage("保存失败");
        saveProgressBar.setVisibility(View.GONE);
        saveStatusIcon.setVisibility(View.VISIBLE);
        saveStatusIcon.setImageResource(R.drawable.savesong_fail);
    }

    final void resetSeekBar() {
        // Does nothing until the player reports a positive duration. The bar's range is then
        // recordDuration, not the player's duration.
        if (videoPlayer.getDuration() > 0) {
            progressSeekBar.setMax((int) recordDuration);
            progressSeekBar.setProgress(0);
        }
    }

    /**
     * Initializes the audio player according to the current song.
     */
    private void initStudio() {
        if (null == song || null == mixSong) {
            getActivity().finish();
            return;
        }

        // The studio plays this song with the given stream description. Its initial delay comes
        // from syncTime, and the input and output video sizes are both the screen size.
        songStudio = new LocalVideoSongStudio(song, false, streamDescription);
        songStudio.setInitDelayTime(OpenSLConfig.getInstance().getDelay(syncTime));
        Logger.debug(TAG,"syncTime: "+syncTime);
        songStudio.initInOutVideo(IN_VIDEO_WIDTH,IN_VIDEO_HEIGHT,OUT_VIDEO_WIDTH,OUT_VIDEO_HEIGHT);
        lyricView.startTime = mixSong.cut_start_time;
        lyricView.endTime = mixSong.cut_end_time;
        // Only a section with startLine ≥ 0, and only when the voice is not muted, is played as a
        // slice. The slice starts OFFSET_TIME before the cut start and runs in seconds. For
        // example, a cut of 30000–60000 ms with a 3000 ms offset gives 27.0 s to 60.0 s.
        if (mixSong.startLine >= 0 && !isVoiceMuted) {
            songStudio.setSlice(true, (lyricView.startTime - AppContext.OFFSET_TIME) / 1000f,
                    lyricView.endTime / 1000f);
            songStudio.setStartDelay(AppContext.OFFSET_TIME - AppContext.LYRIC_SEEK_TIME);
        }

        // The title shows the song name when the voice is muted or recordType is not 1. Otherwise
        // it is hidden.
        if (isVoiceMuted || recordType != 1) {
            titleText.setText(song.name);
        } else {
            titleText.setVisibility(View.GONE);
        }

        playerListener.onPrepared(null);
        handler = new Handler();
        // Removing any pending updater before posting keeps a second progress loop from starting
        // if this runs again.
        handler.removeCallbacks(progressUpdater);
        handler.postDelayed(progressUpdater, REFRESH_INTERVAL_MS);

        // The controller is registered with the lyric manager before it is fed the current lyric.
        // onDestroy clears these listeners.
        LyricManager.getInstance().addListener(LyricController.getInstance());
        initLyricPlayback();
        lyricView.resetLyci(mixSong.cut_start_time, mixSong.cut_end_time);
    } // end of initStudio()

    public TextView moveTab;
    public TextView volumeTab;
    public TextView effectTab;
    public View delayLayout;
    public View voiceMoveLayout;
    private int currentTab = 0;

    private void initCoverView() {
        // A sliced recording keeps no score, grade or sentence scores.
        if (this.mixSong.isSlice()) {
            mixSong.score = 0;
            mixSong.grade = "";
            mixSong.sentenceScore = "";
        }

        // The cover label gets both a touch listener and the fragment's click handler, and the
        // click reaches the tv_cover case in onClick.
        CoverTouchListener coverTouchListener = new CoverTouchListener(this);
        coverTextView.setOnTouchListener(coverTouchListener);
        coverTextView.setOnClickListener(this);
    }

    /**
     * Posts on a new Handler bound to the calling thread's looper. The flag decides whether a
     * failed capture shows a toast.
     */
    public void captureCoverDelayed(boolean isToastCrop) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startCoverCapture(isToastCrop);
            }
        }, 1000);
    }

    private File coverFile;
    private String coverPath;
    private CoverCaptureTask coverTask;

    /**
     * The new task replaces coverTask. The tv_cover click checks that field to avoid running two
     * captures at once.
     */
    private void startCoverCapture(boolean showError) {
        coverTask = new CoverCaptureTask(showError);
        coverTask.execute();
    }

    /**
     * Fits the video box inside the screen at the video's aspect ratio and centres it. With screen
     * and video both 1080×2340, the ratios are equal, so the else branch gives width
     * 2340×1080/2340 = 1080 and height 2340.
     */
    private void adjustVideoLayout() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoContainer.getLayoutParams();
        int screenWidth =  DensityUtils2.getScreenWidth(getActivity());
        int screenHeight = DensityUtils2.getScreenHeight(getActivity());
        int videoWidth = IN_VIDEO_WIDTH;
        int videoHeight = IN_VIDEO_HEIGHT;
        if ((float)videoWidth / videoHeight > (float)screenWidth / screenHeight) {
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth * videoHeight / videoWidth;
        } else {
            layoutParams.width = screenHeight * videoWidth / videoHeight;
            layoutParams.height = screenHeight;
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * The background step grabs the player's current frame, crops it to a 540:720 shape and saves
     * it under a new name. onPostExecute, on the main thread, publishes it as the cover, marks its
     * position on the progress bar and shows it.
     */
    class CoverCaptureTask extends AsyncTask<Void, Integer, Integer> {

        private boolean showErrorOnFail;
        private File capturedFile;

        CoverCaptureTask(boolean showError) {
            this.showErrorOnFail = showError;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            try {
                if (!isCancelled() && null != videoPlayer) {
                    // The timestamp gives each capture its own file. The delete only matters if a
                    // file with that name already exists.
                    String coverPath = StoragePaths.getPath(3) + "/" + System.currentTimeMillis() + ".jpg";
                    File coverFile = new File(coverPath);
                    if (coverFile.exists()) {
                        coverFile.delete();
                    }
                    Bitmap sourceBitmap = videoPlayer.getCurrentFrame();
                    Bitmap cropBitmap = centerCropBitmap(sourceBitmap,540,720);
                    if (ImageSaver.saveImage(cropBitmap,coverFile.getPath())) {
                        capturedFile = coverFile;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(Integer integer) {
            try {
                if (capturedFile == null) {
                    if (showErrorOnFail) {
                        ToastUtil.show(getActivity(), "截图失败!");
                    }
                } else {
                    // coverFile is set only after a successful save to disk, so SaveVideoTask
                    // picks up the latest cover.
                    coverFile = capturedFile;
                    // 刷新封面
                    if (null != videoSurfaceView && null != progressLayout) {
                        //帧闪图标
                        videoSurfaceView.startAnimation(
                                AnimationUtils.loadAnimation(RecordVideoMakeFragment.this.getActivity(), R.anim.crop_cir_anim));
                        // The seek position at capture time is kept in mixSong and marked on the
                        // progress layout.
                        mixSong.jietu_position = progressSeekBar.getProgress();
                        progressLayout.setCoverPosition(progressSeekBar, mixSong.jietu_position);
                    }
                    coverPath = capturedFile.getPath();
                    coverImage.setVisibility(View.VISIBLE);
                    // Glide bypasses both its memory and disk caches for this load.
                    Glide.with(getContext()).load(capturedFile).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(coverImage);
                }
                // Clearing the task lets the cover button start the next capture.
                coverTask = null;
            } catch (Exception e) {
            }
        }
    }
    /**
     * Cuts the largest centred region with dstWidth:dstHeight proportions, at source resolution,
     * without scaling. For 1080×1920 with 540×720: ratio 1.333, needed width 1440 > 1080, so the
     * height becomes 1440, y = 240, and the region is (0, 240, 1080, 1440). src must not be null.
     * It returns null if createBitmap throws.
     */
    public static Bitmap centerCropBitmap(Bitmap src, float dstWidth, float dstHeight) {
        float srcWidth = src.getWidth();
        float srcHeight = src.getHeight();

        float resultX = 0, resultY = 0, resultWidth = 0, resultHeight = 0;

        if (dstWidth > dstHeight) {
            float ratio = dstWidth / dstHeight;
            resultHeight = srcWidth / ratio;
            if (srcHeight > resultHeight) {
                resultY = (srcHeight - resultHeight) / 2;
                resultWidth = srcWidth;
            } else {
                resultWidth = ratio * srcHeight;
                resultX = (srcWidth - resultWidth) / 2;
                resultHeight = srcHeight;
            }
        } else if (dstWidth < dstHeight) {
            float ratio = dstHeight / dstWidth;
            resultWidth = srcHeight / ratio;
            if (srcWidth > resultWidth) {
                resultX = (srcWidth - resultWidth) / 2;
                resultHeight = srcHeight;
            } else {
                resultHeight = ratio * srcWidth;
                resultY = (srcHeight - resultHeight) / 2;
                resultWidth = srcWidth;
            }
        } else {
            if (srcWidth > srcHeight) {
                resultX = (srcWidth - srcHeight) / 2;
                resultWidth = srcHeight;
                resultHeight = srcHeight;
            } else {
                resultY = (srcHeight - srcWidth) / 2;
                resultWidth = srcWidth;
                resultHeight = srcWidth;
            }
        }
        try {
            return Bitmap.createBitmap(src, (int) resultX, (int) resultY, (int) resultWidth, (int) resultHeight, null, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * doInBackground produces the final mp4 and fills mixSong. onPostExecute then either finishes
     * the save directly or waits for the compression-library check. The callbacks it creates
     * receive this task.
     */
    class SaveVideoTask extends AsyncTask<Void, Void, Void> {

        private SaveVideoTask() {
        }

        /**
         * Lets the callback classes, which are handed this task, reach the outer fragment.
         */
        RecordVideoMakeFragment getFragment() {
            return RecordVideoMakeFragment.this;
        }

        /**
         * Must run after doInBackground, because it reads mixSong.recordPath, which that step
         * points at the optimized copy. It writes the lyrics as SRT and returns quietly when no
         * file is produced.
         */
        final void burnSubtitles() {
            String inputVideoPath = mixSong.recordPath;

            String lyricPath = LyricManager.getInstance().saveSrt(mixSong.name);
            if (StringUtil.isEmpty(lyricPath)) {
                return;
            }

            String outputDirectory = StoragePaths.getPath(20);
            String outputMp4Path = outputDirectory + "/temp.mp4";
            // FFmpeg without -y stops to ask about an existing output, so an old temp.mp4 is
            // deleted first.
            if (FileUtil.exists(outputMp4Path)) {
                FileUtil.delete(outputMp4Path);
            }

            // The subtitles filter renders the SRT into the video using the font name that
            // initFfmpeg maps. The video is re-encoded with a high profile, superfast preset and
            // level 3.1.
            String command = String.format("-i %s -vf subtitles=%s:force_style='FontName=MyFontName' -profile:v high -preset:v superfast -level 3.1 %s",
                    inputVideoPath, lyricPath, outputMp4Path);
            Log.d(TAG, String.format("FFmpeg process started with arguments\n'%s'.", command));
            saveDialog.setMessage("正在加入歌词...");
            // The cancel button is revealed because this step can be stopped through the tv_cancel
            // case in onClick.
            cancelButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            FfmpegManager.getInstance().execute(command, new FfmpegProgressCallback(this, outputMp4Path));
            Config.setStatisticsCallback(new ConfigCallback(this));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Logger.debug(TAG, "StartSaveTask");
            // The timestamp in the file name gives every save a distinct output file.
            String fileName = "我的作品" + System.currentTimeMillis();
            String recordVideoPath = StoragePaths.getPath(20) + "/" + fileName + ".mp4";
            int isOK;
            Logger.debug(TAG, "mixedSong: " + mixSong + "; isinvite: " + mixSong.is_invite);

            Logger.d("mixedSong.recordPath.exist:" + new File(mixSong.recordPath).exists());

            // A return of 0 counts as success. Any other value falls back to moving the recorded
            // file to the target path, if that file exists.
            isOK = AudioConvert.mp4Optimize(mixSong.recordPath, recordVideoPath);
            Logger.debug(TAG, "recordFileUrl: " + mixSong.recordPath);
            Logger.debug(TAG, "mp4Optimize: ret: " + isOK);
            if (isOK != 0) {
                File recordVideo = new File(mixSong.recordPath);
                if (recordVideo.isFile()) {
                    Logger.debug(TAG, "has file mixedSong: " + mixSong.recordPath);
                    recordVideo.renameTo(new File(recordVideoPath));
                } else {
                    Logger.debug(TAG, "no file mixedSong: " + mixSong.recordPath);
                }
            }

            mixSong.uid = mixSong.uuid;
            mixSong.initStatus();
            mixSong.delayTime = syncController.delayTime;
            // recordSize is read from recordPath before it is repointed a few lines below. Moving
            // these statements changes which file is measured.
            mixSong.recordSize = new File(mixSong.recordPath).length();
            if (null != coverFile) {
                mixSong.thumbPath = coverFile.getPath();
            }
            // From here on mixSong refers to the new file, and burnSubtitles and uploadSong read
            // that path.
            mixSong.recordPath = recordVideoPath;
            mixSong.recordate = System.currentTimeMillis();
            mixSong.recordDuration = recordDuration;
            mixSong.mRecordType = recordType;
            mixSong.isVideo = true;
            return null;
        }

        /**
         * Uses the app-private "libs" folder (mode 0) for fonts. It registers the name used in
         * burnSubtitles' force_style and sets FFREPORT so FFmpeg writes its log to ffreport.txt
         * there.
         */
        protected void initFfmpeg() throws IOException {
            File ffmpegDirectory = getActivity().getDir("libs", 0);
            HashMap<String, String> fontDirectoryMap = new HashMap<>();
            fontDirectoryMap.put("MyFontName", "android字体");
            Config.setFontDirectory(getActivity(), ffmpegDirectory.getAbsolutePath(), fontDirectoryMap);
            Config.setEnvironmentVariable("FFREPORT", String.format("file=%s", new File(ffmpegDirectory.getAbsolutePath(), "ffreport.txt").getAbsolutePath()));
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Below Android N the save ends here: the dialog closes, mixSong is stored and the
            // success view appears. Newer versions go on through the compression-library check.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                saveDialog.dismiss();
                SongDbManager.getInstance().save(mixSong);
                if (null != saveSuccessView) {
                    saveSuccessView.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                FfmpegUtils.Ins.checkCompressSoReady(getActivity(), new CompressReadyCallback(this));
            }
        }
    }

    /**
     * 提示是否退出录音界面对话框
     */
    public void showExitDialog() {
        // The dialog is cancelable, so back or a tap outside goes to DialogCancelListener instead
        // of either button.
        Dialog dialog = new AlertDialogBuilder(getActivity()).setCancelable(true)
                .setMessage("您是否保存当前录制视频？")
                .setPositiveButton("保存视频", new SaveVideoClickListener(this))
                .setNegativeButton("直接退出", new ExitWithoutSaveListener(this))
                .create();
        dialog.setOnCancelListener(new DialogCancelListener(this));
        dialog.show();
    }

    /**
     * The value becomes the seek bar maximum in resetSeekBar and is copied into mixSong on save.
     */
    public void setDuration(long duration) {
        this.recordDuration = duration;
    }

    /**
     * Records the selected tab index in currentTab.
     */
    public void setCurrentTab(int tab) {
        this.currentTab = tab;
    }
}
