/*
 * Records a karaoke take over a song's accompaniment, either audio-only or with the camera, inside
 * a fragment. onCreateView binds the views, loads the lyrics, opens the camera in video mode and
 * starts a download when the song's files are not all local. A tap on the finished progress bar
 * then calls startRecordingWithSong and startRecordFlow, which build the SongStudio, set the lyric
 * slice and start recording: at once for audio, or after a three-second countdown for video. While
 * a take runs, progressRunnable on the shared handler polls the studio's played time every 50 ms
 * to drive the lyrics and the time label, and to stop the take at totalTime. Pause, re-record,
 * exit and mode switches go through dialogs that pause the studio first, and the headset and
 * give-up broadcast receivers live from onResume to onPause.
 */
package com.melnodex.oldboy.sing;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.songstudio.LocalRtmpClient;
import cn.gallavia.songstudio.RtmpClient;
import cn.gallavia.songstudio.SongStudio;

import com.gallavia.ksing.AppContext;
import com.gallavia.ksing.bean.CheckSong;
import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.camera.render.CameraInput;
import com.gallavia.ksing.utils.AlertUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.PrefUtil;
import com.gallavia.ksing.utils.TimeFormatter;
import com.melnodex.common.util.VideoUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.common.util.FileUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.mgr.AppModeManager;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.sing.earback.EarbackManager;
import com.melnodex.oldboy.sing.earback.EarphoneUtils;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.LyricManager;
import com.melnodex.oldboy.sing.lyric.LyricController;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.LyricHelper.LyricSentence;
import com.melnodex.oldboy.sing.lyric.view.KalaOKLyricView;
import com.melnodex.oldboy.sing.lyric.view.LyricView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LyricSentenceAdapter;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.widget.FlikerProgressBar;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import project.android.imageprocessing.FastImageProcessingPipeline;
import project.android.imageprocessing.FastImageProcessingView;
import project.android.imageprocessing.output.ScreenEndpoint;
import project.android.imageprocessing.output.YUVOutput;

/**
 * Serves as click, radio-group and earphone/echo callback for its own views and for the tonging
 * control panel. It also hands itself to many small listener classes: the download callback, the
 * dialog buttons, the camera frame callbacks and the studio status listeners.
 */
public class RecordVideoFragment extends BaseFragment implements View.OnClickListener,
        TongingCtrlView.EchoCallback, RadioGroup.OnCheckedChangeListener,
        EarbackManager.EarphoneCallback {

    private static final String TAG = "RecordVideoFragment";

    /**
     * recordType is compared only with RECORD_SONG here: setOriginalState shows the
     * original/accompaniment button only for that type, and never in add-video mode.
     */
    public static final int RECORD_STORY = 1;
    public static final int RECORD_SONG = 2;

    /**
     * Read once from VideoUtils when the class loads; input and output sizes come from the same
     * calls. The input size sets the YUV render size and the preview aspect in adjustVideoLayout;
     * both sizes go to SongStudio.initInOutVideo.
     */
    public static final int IN_VIDEO_WIDTH = VideoUtils.getVideoWidth();
    public static final int IN_VIDEO_HEIGHT = VideoUtils.getVideoHeight();

    public static final int OUT_VIDEO_WIDTH = VideoUtils.getVideoWidth();
    public static final int OUT_VIDEO_HEIGHT = VideoUtils.getVideoHeight();

    /**
     * Public message codes for the fragment's handler; sendEchoTips posts SHOW_ECHO_TIPS with the
     * display time in arg1 and the text as the message object.
     */
    public static final int SHOW_ECHO_TIPS = 6005;
    public static final int CHANGE_HEAD_STATUS = 6006;
    public static final int SHOW_HEAD_TIPS = 6007;

    /**
     * Private message codes; sendHandlerMessage can post any code like these with no payload.
     */
    private final int msgCountdownStart = 3006;
    private final int msgRecordDone = 3008;
    private final int msgRecordError = 3009;
    private final int msgUpdateLyric = 5005;

    /**
     * One millisecond under ten minutes. It caps video takes in updateProgress and
     * progressRunnable. A reported song duration above it is treated as invalid and replaced by
     * DEFAULT_DURATION_MS.
     */
    private final static int MAX_VIDEO_TIME_MS = 599999;
    private final static int DEFAULT_DURATION_MS = 60 * 1000;
    /**
     * Thirty minutes (1,800,000 ms): the cap for audio takes, both for totalTime in slice mode and
     * for the progress loop.
     */
    private final static int MAX_AUDIO_TIME_MS = 30 * 60000;
    private final static int MAX_TIME_MS = 10 * 60000;
    /**
     * 50 ms between progress updates gives 20 updates per second.
     */
    private final static long PROGRESS_INTERVAL_MS = 50;// 1000/20
    /**
     * Slice bounds in milliseconds on the song's own timeline. They are copied from the song by
     * loadCutSong or loadAddVideoSong, or computed from lyric lines in setSliceRange. Any
     * cutEndTime above zero puts updateProgress and the finish check into slice mode.
     */
    public long cutStartTime;
    boolean cameraReady;
    public long cutEndTime;
    Handler handler;
    private LyricRender currentLyricView;
    private TextView recordTimeView = null;
    /**
     * Played time at the previous pause; pauseRecord adds only the time sung since then to
     * AppModeManager, so resumed takes are not counted twice.
     */
    long lastPlayedTime = 0;
    /**
     * -1 means no line range; setSliceRange and resumeSongStudio treat a negative line as "whole
     * song".
     */
    public int startLine = -1;
    /**
     * Length shown after the slash in the time label, and the point at which updateProgress stops
     * the take. Any value under 1000 ms makes updateProgress fetch the studio's duration again.
     */
    long totalTime = 0;
    private TongingCtrlView ctrlView;
    public int endLine = -1;
    //伴奏类型
    private int songSource = 0;
    private CheckSong checkTask = null;
    private TextView titleView;
    Song song = null;
    private ImageView countdownView;
    private boolean started = false;
    /**
     * Built lazily by prepareStudio, then reused across takes until onDestroyView stops it and
     * sets it to null.
     */
    public SongStudio songStudio = null;
    public boolean isCutMode = false;
    public boolean isVideoMode;
    public boolean isAddVideo;
    /**
     * 录制视频类型
     */
    public int recordType;

    LyricView lyricView;
    private KalaOKLyricView kalaLyricView;
    private ImageView stopBtn;
    private ViewGroup containerView;
    protected String lyricContent;

    private YUVOutput yuvOutput;
    private ScreenEndpoint screenEndpoint;
    private RecordPipelineHelper pipelineHelper;
    private FastImageProcessingPipeline imagePipeline = null;

    int checkedType;

    /**
     * Screen height divided by width, set once in bindViews.
     */
    private float screenRatio = 0;

    BottomSheetDialog bottomSheet;

    /**
     * Strings from detectAudioConfig that prepareStudio passes through Integer.parseInt, so they
     * must hold plain integers before a studio is built.
     */
    String sampleRate = "", bufferSize = "";

    private RadioGroup recordTypeGroup;
    RadioButton audioRadio, videoRadio;
    FlikerProgressBar downloadProgress;

    private View settingLayout;
    private TextView cameraSwitchBtn;
    private TextView filterBtn;
    private View settingContainer;

    /**
     * True from the start of a take until stopRecording; while it is set, back and the page-back
     * button ask for confirmation, and a mode switch shows showSwitchTypeDialog.
     */
    boolean isRecording = false;
    public Song cutSourceSong = null;

    TextView originalButton = null;
    private ImageView defaultImage;
    private ImageView originImage;

    private BeautyDialog beautyDialog;

    /**
     * Stays true until bindViews ends. The setChecked call made while binding fires
     * onCheckedChanged, which then only stores checkedType and does not switch modes.
     */
    private boolean initializing = true;

    /**
     * Set when a download starts; onDestroyView cancels downloads only while it is true.
     */
    boolean downloading = false;

    public boolean destroyed = false;
    /**
     * Blocks a second camera switch while one is running; switchCamera clears it even when the
     * switch throws.
     */
    private boolean switchingCamera;
    private CameraInput cameraController;

    private View loadingView;
    private RecyclerView lyricRecycler;
    MediaPlayer mediaPlayer;
    /**
     * Read through isLowLatency by resumeSongStudio and the control panel; detectAudioConfig
     * resets it each time prepareStudio runs.
     */
    private boolean lowLatency = false;
    private int echoDelayMs = 4000;
    private boolean countingDown = false;

    long songDuration = 0;
    private int seekOffsetMs = 5000;
    private boolean micPlugged = false;
    private boolean echoEnabled = false;
    private boolean earphonePlugged = false;
    /**
     * Preference-backed earback state; prepareStudio reloads it from "record_echo_v2", and
     * onEchoPlugChanged updates it.
     */
    private boolean echoOn = true;

    private boolean haveMic = false;

    private boolean originalOn = false;

    private String statusText = "录制中";

    /**
     * resumed is true between onResume and onPause. The give-up receiver and the countdown's final
     * tick check it, so nothing starts or resumes while the page is hidden.
     */
    protected boolean resumed = true, statusPending = false;
    /**
     * pendingStart is set when a first countdown ends while the page is not resumed; onResume
     * clears it and runs the three-second countdown again.
     */
    boolean pauseed = true, pendingStart = false;

    private long countdownStartTime;

    protected boolean sourceLoaded;
    /**
     * Last non-zero played time; a zero reading from the studio keeps the earlier value.
     */
    long lastProgressTime = 0;

    private OkHttpUtils.DownloadListener2 downloadCallback = new RecordDownloadCallback(this);

    private HeadsetPlugReceiver headsetReceiver;
    private GiveUpReceiver giveUpReceiver = null;

    /**
     * Re-posts itself every PROGRESS_INTERVAL_MS, but updates the UI only when the studio status
     * is 3 or 4. Once played time reaches the cap for the current mode, it returns without
     * re-posting and the loop ends until setupStudioListener or onResume starts it again. For
     * example, an audio take ends the loop at 1,800,000 ms. With no studio, it keeps polling.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (songStudio != null && (songStudio.status == 3 || songStudio.status == 4) ) {
                updateProgress();
            }

            if (songStudio != null) {
                long playedTime = songStudio.playedTime();
                if ((isVideoMode && playedTime >= RecordVideoFragment.MAX_VIDEO_TIME_MS) ||
                        (!isVideoMode && playedTime >= RecordVideoFragment.MAX_AUDIO_TIME_MS)) {
                    return;
                }
            }
            handler.postDelayed(this, RecordVideoFragment.PROGRESS_INTERVAL_MS);
        }
    };


    /**
     * The double negative means resetLyci runs only in cut mode or add-video mode, limiting the
     * lyric view to startLine..endLine; a full song shows every line.
     */
    private void showLyricView() {
        lyricView.setVisibility(View.VISIBLE);
        if (!(!isCutMode && !isAddVideo))
            lyricView.resetLyci(startLine, endLine);
    }

    /**
     * The handler is created here, before any lifecycle callback, because onResume, the countdown
     * and the progress loop all post to it.
     */
    public RecordVideoFragment() {
        handler = new ImplHandler(this);
    }

    /**
     * Takes the slice range and lyric text from the song itself, and marks it local, when the take
     * is added over an existing video.
     */
    private void loadAddVideoSong() {
        if (this.isAddVideo) {
            song.isLocal = true;
            lyricContent = song.lyricContent;
            cutStartTime = song.cut_start_time;
            cutEndTime = song.cut_end_time;
            startLine = song.startLine;
            endLine = song.endLine;
        }
    }

    /**
     * Like loadAddVideoSong but only in cut mode, and without changing isLocal.
     */
    private void loadCutSong() {
        if (isCutMode) {
            lyricContent = song.lyricContent;
            cutStartTime = song.cut_start_time;
            cutEndTime = song.cut_end_time;
            startLine = song.startLine;
            endLine = song.endLine;
        }
    }

    /**
     * Runs once the song's files are ready. The button listeners are attached first. prepareStudio
     * must come before initTongingDialog, because the control panel is built around the current
     * songStudio. Audio takes start immediately; video takes get a three-second countdown.
     */
    final void startRecordFlow() {
        if (getActivity() == null) {
            return;
        }

        settingContainer.setVisibility(View.VISIBLE);

        stopBtn.setOnClickListener(this);
        containerView.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
        containerView.findViewById(R.id.record_btn_finish).setOnClickListener(this);
        containerView.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);

        prepareStudio();

        // 初始化歌词
        showLyricView();

        initTongingDialog();

        if (!isVideoMode) {
            startRecording(0);
        } else {
            startCountdown(false, 3);
        }
    }

    /**
     * detectAudioConfig runs on every call, but the studio is only built the first time, from the
     * sample rate and buffer size it found. Later calls only repeat the video size setup and the
     * headset and mic flags.
     */
    private void prepareStudio() {
        if (getActivity() == null) {
            return;
        }
        detectAudioConfig();
        if (songStudio == null) {
            songStudio = new SongStudio(Integer.parseInt(sampleRate), Integer.parseInt(bufferSize));
            songStudio.setMod(0);

            // An invited video song that is not an add-video take records over the inviter's audio
            // file; every other case uses the local accompaniment path.
            if (song.getMediaType() == WeiBo.MediaType.Video
                    && this.song.is_invite && !isAddVideo) {
                songStudio.attachURL(song.audioFileURL);
            } else {
                songStudio.attachURL(song.banzouPath);
            }
            // 原声可用
            if (song.hasOrigin && songSource == 0) {
                songStudio.setOriginalUrl(song.originPath);
            }
        }

        if (isVideoMode) {
            songStudio.initInOutVideo(IN_VIDEO_WIDTH, IN_VIDEO_HEIGHT, OUT_VIDEO_WIDTH, OUT_VIDEO_HEIGHT);
        }

        //初始化耳背
        echoOn = PrefUtil.getBoolean(getActivity(), "record_echo_v2", OpenSLConfig.getInstance().isSupportEcho());

        // Headset echo starts off on every preparation; applyEchoSetting or onEchoPlugChanged
        // switch it on later.
        songStudio.setHeadSetPlug(false);
        songStudio.setHaveMic(haveMic);
        // 是否低延迟模式
        songStudio.setToLowLatency(lowLatency);
    }

    /**
     * The bottom sheet and control panel are built once and reused; a dim amount of 0 keeps the
     * recording screen fully visible behind the panel.
     */
    private void initTongingDialog() {
        if (bottomSheet == null) {
            bottomSheet = new BottomSheetDialog(getActivity());
            ctrlView = new TongingCtrlView(getActivity(), songStudio, this);
            ctrlView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.c_101637));
            bottomSheet.setContentView(ctrlView);
            bottomSheet.getWindow().setDimAmount(0);
        }
    }

    /**
     * setDataSource and prepare run synchronously here. Any failure is only printed, so
     * mediaPlayer is assigned even when the file could not be opened.
     */
    private void prepareMediaPlayer() {
        this.mediaPlayer = new MediaPlayer();
        try {
            this.mediaPlayer.setDataSource(this.song.banzouPath);
            this.mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.mediaPlayer.setOnPreparedListener(new BanzouPreparedListener(this));
    }

    /**
     * Builds the camera path. The preview view owns a processing pipeline whose root renderer is
     * the camera input. A ScreenEndpoint draws the preview, and a YUVOutput at the input video
     * size hands frames to YuvFrameCallback. cameraReady is set last, because startRecording
     * refuses a video take until it is true.
     */
    final void initCamera() {
        if (getActivity() == null) {
            return;
        }
        FastImageProcessingView cameraView = (FastImageProcessingView) containerView.findViewById(R.id.record_video);
        cameraView.setVisibility(View.VISIBLE);
        imagePipeline = new FastImageProcessingPipeline();
        cameraView.setPipeline(imagePipeline);

        cameraController = new CameraInput(cameraView, getActivity());
        cameraController.setVideoConfig(VideoUtils.getVideoConfig());
        // 监听视频流
        cameraController.setYuvDataListener(new CameraYuvListener(this));

        // -1 means no camera has been saved; a saved id comes from switchCamera and reopens the
        // same camera.
        int cameraId = PrefUtil.getInt(getActivity(), "camera_id", -1);
        if (cameraId >= 0 && cameraController != null) {
            cameraController.setCameraId(cameraId);
        }

        screenEndpoint = new ScreenEndpoint(imagePipeline);
        yuvOutput = new YUVOutput(new YuvFrameCallback(this));

        // Frames are rendered at the input video size, matching what prepareStudio passes to
        // initInOutVideo.
        yuvOutput.setRenderSize(RecordVideoFragment.IN_VIDEO_WIDTH, RecordVideoFragment.IN_VIDEO_HEIGHT);

        pipelineHelper = new RecordPipelineHelper(getActivity(), cameraController, screenEndpoint, yuvOutput);

        imagePipeline.addRootRenderer(cameraController);
        imagePipeline.startRendering();

        song.isUseFace = "";

        adjustVideoLayout();

        cameraReady = true;
    }

    /**
     * Finds every view and sets the mode-dependent visibility. recordTypeGroup's listener is
     * attached before setChecked is called, so the resulting onCheckedChanged sees initializing
     * still true and only stores checkedType.
     */
    private void bindViews() {
        LyricManager.getInstance().addListener(LyricController.getInstance());
        this.titleView = (TextView) containerView.findViewById(R.id.tv_title);
        this.stopBtn = (ImageView) containerView.findViewById(R.id.record_btn_stop);
        this.lyricView = (LyricView) containerView.findViewById(R.id.lyricview);
        this.defaultImage = (ImageView) containerView.findViewById(R.id.iv_default);
        this.kalaLyricView = (KalaOKLyricView) containerView.findViewById(R.id.kala_view);

        recordTypeGroup = (RadioGroup) containerView.findViewById(R.id.rg_record_type);
        recordTypeGroup.setOnCheckedChangeListener(this);
        audioRadio = (RadioButton) containerView.findViewById(R.id.rb_record_audio);
        videoRadio = (RadioButton) containerView.findViewById(R.id.rb_record_video);
        loadingView = containerView.findViewById(R.id.loading_view);
        lyricRecycler = (RecyclerView) containerView.findViewById(R.id.lv_lyric);
        downloadProgress = (FlikerProgressBar) containerView.findViewById(R.id.fl_download_progress);
        downloadProgress.setOnClickListener(this);
        settingLayout = containerView.findViewById(R.id.ll_setting);
        cameraSwitchBtn = (TextView) containerView.findViewById(R.id.btn_camera_switch);
        cameraSwitchBtn.setOnClickListener(this);
        filterBtn = (TextView) containerView.findViewById(R.id.record_btn_filter);
        filterBtn.setOnClickListener(this);
        countdownView = (ImageView) containerView.findViewById(R.id.record_count_down);
        recordTimeView = (TextView)containerView.findViewById(R.id.record_time);
        settingContainer = containerView.findViewById(R.id.rl_record_setting);
        originImage = (ImageView) containerView.findViewById(R.id.iv_origin);

        titleView.setText(song.name);
        if (isVideoMode) {
            containerView.findViewById(R.id.rl_record_video).setVisibility(View.VISIBLE);
            containerView.findViewById(R.id.rl_audio_view).setVisibility(View.GONE);
            cameraSwitchBtn.setVisibility(View.VISIBLE);
            filterBtn.setVisibility(View.VISIBLE);
            videoRadio.setChecked(true);
        } else {
            containerView.findViewById(R.id.rl_record_video).setVisibility(View.GONE);
            containerView.findViewById(R.id.rl_audio_view).setVisibility(View.VISIBLE);
            cameraSwitchBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.GONE);
            audioRadio.setChecked(true);
        }

        containerView.findViewById(R.id.btn_page_back).setOnClickListener(this);
        containerView.findViewById(R.id.ll_tonging).setOnClickListener(this);
        containerView.findViewById(R.id.ll_finish).setOnClickListener(this);
        containerView.findViewById(R.id.ll_rerecord).setOnClickListener(this);

        // For example, a 1080x1920 screen gives 1920/1080 = 1.777…; the float cast keeps the
        // fraction.
        screenRatio = (float) DensityUtils2.getScreenHeight(getActivity())
                / DensityUtils2.getScreenWidth(getActivity());

        initializing = false;
    }

    /**
     * 暂停滚动
     */
    private void pauseLyricView() {
        lyricView.pause();
    }

    /**
     * 恢复滚动
     */
    private void resumeLyricView() {
        lyricView.play();
    }

    /**
     * Reacts to the app's give-up broadcasts only while the page is resumed: "record_give_up_show"
     * pauses the take, "record_give_up_cannel" resumes it.
     */
    private class GiveUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (!resumed)
                return;

            if ("record_give_up_cannel".equals(action)) {
                Logger.log(TAG, "give_up_cannel");
                resumeRecord();
            }

            if ("record_give_up_show".equals(action)) {
                pauseRecord(true);
            }
        }
    }

    /**
     * The null check keeps repeated onResume calls from registering the receiver twice;
     * unregisterGiveUpReceiver clears the field so the next onResume registers again.
     */
    private void registerGiveUpReceiver() {
        // 注册放弃录制的广播接收
        if (giveUpReceiver == null) {
            giveUpReceiver = new GiveUpReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("record_give_up_show");
            intentFilter.addAction("record_give_up_cannel");
            getActivity().registerReceiver(giveUpReceiver, intentFilter);
        }
    }

    private void unregisterGiveUpReceiver() {
        // 取消广播接收
        if (giveUpReceiver != null) {
            getActivity().unregisterReceiver(giveUpReceiver);
            giveUpReceiver = null;
        }
    }

    /**
     * Goes through resumeRecordFlow(false): a paused video take gets a three-second countdown
     * first, while audio resumes at once.
     */
    final void resumeRecord() {
        Logger.log(TAG, "resumeRecord");
        resumeRecordFlow(false);
    }

    /**
     * Changes the UI only when the stop button is selected, which pauseRecord sets. A second call,
     * or a call at the start of a take, leaves the label and icon as they are.
     */
    private void showRecordingMark() {
        if (stopBtn.isSelected()) {
            stopBtn.setSelected(false);
            stopBtn.setImageResource(R.drawable.ic_recording);
            statusText = getString(R.string.recording);

            recordTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark, 0, 0, 0);
        }
    }

    /**
     * Video takes, and audio without low latency, simply resume. A low-latency audio take first
     * seeks the studio to its own playback position. In a line range that position is shifted to
     * song time: 12,345 ms played with cutStartTime 60,000 and OFFSET_TIME 6,000 gives 66,345 ms,
     * which roundSeconds turns into 66.345 s.
     */
    private void resumeSongStudio() {
        if (songStudio != null) {

            int playedTime = 0;
            if (isVideoMode || !isLowLatency()) {
                songStudio.resume();
            } else {
                // 音频演唱切换了暂停
                playedTime = (int) songStudio.getCurrentPlaybackTime();
                if (startLine != -1) {
                    playedTime += cutStartTime - AppContext.OFFSET_TIME;
                }

                double time = roundSeconds(playedTime);
                // 耳背需要调整时间
                songStudio.seekToTime(time, 0);
                songStudio.resume();
            }

            resumeLyricView();

            Logger.log(TAG, "input update: resumeSongStudio");
        }
    }

    /**
     * Handles the platform's ACTION_HEADSET_PLUG broadcast. "state" 0 means unplugged and 1 means
     * plugged; "microphone" 1 means the headset has a mic. A plug-in sets this fragment as
     * EarbackManager's callback and initializes it. The mic flag reaches the studio only when the
     * broadcast carries a state.
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            micPlugged = intent.getIntExtra("microphone", 0) == 1;

            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    earphonePlugged = false;
                    EarbackManager.getInstance().setHeadsetPlugged(false);
                    if (ctrlView != null) {
                        ctrlView.onEarphoneUnplugged();
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    earphonePlugged = true;
                    EarbackManager.getInstance().setCallback(RecordVideoFragment.this);
                    EarbackManager.getInstance().init(getActivity());
                    ToastUtils.showText("耳机已插入");
                    EarbackManager.getInstance().setHeadsetPlugged(true);
                }

                haveMic = micPlugged;
                if (songStudio != null) {
                    songStudio.setHaveMic(haveMic);
                }
            }
        }
    }

    /**
     * Fits the preview into the screen and centers it. When the video is relatively wider than the
     * screen, it fills the width; otherwise it fills the height. For example, a 720x1280 input on
     * a 1080x2400 screen compares 0.5625 with 0.45, so the preview is 1080 wide and 1280*1080/720
     * = 1920 high. Multiplying before dividing keeps the integer result exact.
     */
    private void adjustVideoLayout() {
        if (cameraController == null) {
            return;
        }

        //根据视频的宽高来适配预览区域的宽高
        RelativeLayout cameraLayout = (RelativeLayout) containerView.findViewById(R.id.rl_record_video);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cameraLayout.getLayoutParams();

        int availableWidth = DensityUtils2.getScreenWidth(getActivity());
        int availableHeight = DensityUtils2.getScreenHeight(getActivity());
        if ((float) IN_VIDEO_WIDTH / IN_VIDEO_HEIGHT > (float) availableWidth / availableHeight) {
            //视频过宽
            layoutParams.width = availableWidth;
            layoutParams.height = IN_VIDEO_HEIGHT * availableWidth / IN_VIDEO_WIDTH;
        } else {
            layoutParams.width = IN_VIDEO_WIDTH * availableHeight / IN_VIDEO_HEIGHT;
            layoutParams.height = availableHeight;
        }
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cameraLayout.setLayoutParams(layoutParams);
    }

    /**
     * Non-cancelable, so the take can only end through one of its two buttons. The take is paused
     * right after the dialog is shown.
     */
    private void showEndDialog() {
        new AlertDialogBuilder(getActivity()).setCancelable(false).setMessage(getString(R.string.alert_record_end))
                .setLeftButton("确认结束", new ConfirmEndListener(this))
                .setRightButton("继续演唱", new ContinueSingListener(this))
                .create().show();
        pauseRecord(false);
    }

    /**
     * Same pattern as showEndDialog: a non-cancelable choice, with the take paused while it is on
     * screen.
     */
    private void showRerecordDialog() {
        new AlertDialogBuilder(getActivity()).setCancelable(false).setMessage("您要重唱这首歌吗？")
                .setLeftButton("重唱", new RerecordConfirmListener(this))
                .setRightButton("取消", new RerecordCancelListener(this))
                .create().show();
        pauseRecord(false);
    }

    private void showTongingDialog() {
        initTongingDialog();
        bottomSheet.show();
    }

    /**
     * The camera and filter buttons reappear only when the download bar is gone, that is, after
     * singing has started. Camera opening is posted so that it runs after the current radio
     * callback returns.
     */
    final void switchRecordType() {
        if (isVideoMode) {
            containerView.findViewById(R.id.rl_record_video).setVisibility(View.VISIBLE);
            containerView.findViewById(R.id.rl_audio_view).setVisibility(View.GONE);
            if (downloadProgress.getVisibility() == View.GONE) {
                cameraSwitchBtn.setVisibility(View.VISIBLE);
                filterBtn.setVisibility(View.VISIBLE);
            }

            if (!cameraReady) {
                //打开摄像头
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCamera();
                    }
                });
            }
        } else {
            containerView.findViewById(R.id.rl_record_video).setVisibility(View.GONE);
            containerView.findViewById(R.id.rl_audio_view).setVisibility(View.VISIBLE);
            cameraSwitchBtn.setVisibility(View.GONE);
            filterBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores a re-selection of the current type. During a countdown it undoes the user's choice:
     * it sets checkedType to the button it is about to re-check, so the onCheckedChanged fired by
     * setChecked hits the first check and returns. For example, tapping audio mid-countdown leaves
     * video checked and checkedType on video.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedType == checkedId)
            return;
        if (this.countingDown) {
            switch (checkedId) {
                //音频
                case R.id.rb_record_audio:
                    this.checkedType = R.id.rb_record_video;
                    audioRadio.setChecked(false);
                    videoRadio.setChecked(true);
                    return;
                //视频
                case R.id.rb_record_video:
                    this.checkedType = R.id.rb_record_audio;
                    videoRadio.setChecked(false);
                    audioRadio.setChecked(true);
            }
            return;
        }
        if (this.initializing) {
            this.checkedType = checkedId;
            return;
        }
        // While a take is running, the switch waits for the confirmation dialog; otherwise the
        // mode flips, and the views and lyric renderer are rebuilt for it.
        if (checkedType != checkedId) {
            if (isRecording) {
                showSwitchTypeDialog(checkedId);
                return;
            }
            if (checkedId == R.id.rb_record_audio) {
                isVideoMode = false;
                AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_audio");
            } else if (checkedId == R.id.rb_record_video) {
                isVideoMode = true;
                AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_video");
            }
            switchRecordType();
            loadLyric();
            checkedType = checkedId;
        }
    }

    /**
     * 加载歌词
     */
    final void loadLyric() {
        LyricManager.getInstance().addListener(LyricController.getInstance());
        prepareLyricTimeline();

        lyricContent = song.lyric;

        if (lyricView == null) {
            lyricView = (LyricView) containerView
                    .findViewById(R.id.lyricview);
            kalaLyricView = (KalaOKLyricView) containerView
                    .findViewById(R.id.kala_view);
        }

        if (isVideoMode) {
            this.currentLyricView = this.kalaLyricView;
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.kalaLyricView.setVisibility(View.GONE);
            } else {
                this.kalaLyricView.setVisibility(View.VISIBLE);
            }
            this.lyricView.setVisibility(View.GONE);
        } else {
            this.currentLyricView = this.lyricView;
            if (loadingView.getVisibility() == View.VISIBLE) {
                this.lyricView.setVisibility(View.GONE);
            } else {
                this.lyricView.setVisibility(View.VISIBLE);
            }
            this.kalaLyricView.setVisibility(View.GONE);
        }

        // Clearing first means that a song with neither lyric text nor a lyricx file shows an
        // empty lyric instead of the previous one.
        LyricManager.getInstance().setCurrentLyric("");
        if (!TextUtils.isEmpty(lyricContent)) {
            LyricManager.getInstance().setCurrentLyric(lyricContent);
        } else if (!TextUtils.isEmpty(song.lyricxPath)) {
            LyricManager.getInstance().setCurrentLyric(new File(song.lyricxPath));
        }

        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());

        LyricController.getInstance().clearRender();

        LyricController.getInstance().addRender(this.currentLyricView);

        lyricView.postInvalidate();

        // The sentence list is filled only when the lyric has lines; otherwise the recycler keeps
        // its old adapter.
        List<Sentence> sentences = LyricController.getInstance().getAllSentence();

        if (sentences != null && sentences.size() > 0) {
            LyricSentenceAdapter adapter = new LyricSentenceAdapter(sentences);
            lyricRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
            lyricRecycler.setAdapter(adapter);
        }
        currentLyricView.setOnLyricLineChangeListener(new LyricLineChangeHandler(this));
    }

    /**
     * A no-op before the views are bound. Afterwards it rebinds the controller to the scrolling
     * view and moves it to cutStartTime, which is 0 for a full song.
     */
    private void prepareLyricTimeline() {
        if (lyricView == null) {
            return;
        }
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().clearRender();
        LyricController.getInstance().addRender(lyricView);
        lyricView.postInvalidate();
        LyricController.getInstance().updateByTime(cutStartTime, !lowLatency);
    }

    /**
     * The confirm and cancel listeners get the requested id, so they can carry out or revert the
     * switch. Dismissing by other means goes to the cancel listener, also with the id. The take is
     * paused while the dialog is up.
     */
    private void showSwitchTypeDialog(final int checkedId) {
        final Dialog dialog = new AlertDialogBuilder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.switch_record_type_tip))
                .setLeftButton("确定切换", new SwitchTypeConfirmListener(this, checkedId))
                .setRightButton("取消", new SwitchTypeCancelListener(this, checkedId))
                .create();
        dialog.show();

        dialog.setOnCancelListener(new SwitchTypeDialogCancelListener(this, checkedId));
        pauseRecord(false);
    }

    /**
     * Every click is ignored during a countdown, so nothing can start, stop or switch while it
     * runs.
     */
    @Override
    public void onClick(View v) {
        if (this.countingDown) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_origin:
            case R.id.record_btn_original:
                if (songStudio == null) {
                    return;
                }

                // The original/accompaniment toggle works only in status 3; in any other status
                // the click does nothing and sends no analytics.
                if (songStudio.status != 3) {
                    break;
                }

                this.originalOn = !this.originalOn;
                this.songStudio.enableOriginalType(originalOn ? 1 : 0); // 0 bz; 1 yc
                setOriginalState(this.originalOn ? 1 : 0);

                if (originalOn) {
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "origin_click");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "bz_click");
                }
                break;
            // A failed bar retries the same download as onCreateView. A finished bar reveals the
            // recording controls for the checked mode and starts singing. Any other state ignores
            // the tap.
            case R.id.fl_download_progress:
                if (downloadProgress.isFailed()) {
                    downloadProgress.setFailed(false);
                    downloading = true;
                    if (!song.hasLyricx) {
                        OkHttpUtils.getInstance().download(song.banzouURL, StoragePaths.getDir(19), song.bzid + ".mp3",
                                downloadCallback);
                    } else {
                        OkHttpUtils.getInstance().downloadSong(song, downloadCallback);
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_retry_down_bz");
                    AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "start");
                } else if (downloadProgress.isFinish()) {
                    updateOriginalButton();
                    loadingView.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.VISIBLE);
                    recordTimeView.setVisibility(View.VISIBLE);
                    if (videoRadio.isChecked()) {
                        cameraSwitchBtn.setVisibility(View.VISIBLE);
                        filterBtn.setVisibility(View.VISIBLE);
                        kalaLyricView.setVisibility(View.VISIBLE);
                        lyricView.setVisibility(View.GONE);
                    } else {
                        kalaLyricView.setVisibility(View.GONE);
                        lyricView.setVisibility(View.VISIBLE);
                        cameraSwitchBtn.setVisibility(View.GONE);
                        filterBtn.setVisibility(View.GONE);
                    }
                    downloadProgress.setVisibility(View.GONE);

                    EventLogger.logSingStart((int) song.bzid);

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("has_earphone", EarphoneUtils.isEarphoneConnected(getActivity()) ? "yes" : "no");
                    hashMap.put("type", audioRadio.isChecked() ? "audio" : "video");
                    //记录当前开始唱歌是否带耳机
                    AnalyticsManager.Ins_Analytics.sendEvent("event_start_sing", hashMap);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_start_sing");

                    startRecordingWithSong();
                    startRecordFlow();
                }
                break;

            case R.id.ll_tonging:
            case R.id.record_btn_tonging:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_audio_manager");
                showTongingDialog();
                break;
            case R.id.ll_rerecord:
            case R.id.record_btn_rerecord:
                // Re-record is offered only once a studio exists and its status is not 0; the
                // analytics event is sent either way.
                if (songStudio != null && songStudio.status != 0) {
                    showRerecordDialog();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_rerecord");
                break;
            case R.id.ll_finish:
            case R.id.record_btn_finish:
                // songStudio may still be null here, before singing starts.
                long singTime = songStudio == null ? 0 : (cutEndTime > 0 ? songStudio.playedTime() - AppContext.OFFSET_TIME : songStudio.playedTime());

                if (songStudio == null || singTime <= 5000) {
                    ToastUtils.showText("录的有点短哦");

                } else {
                    showEndDialog();
                }
                break;

            case R.id.record_btn_stop:
                // Status 3 pauses the take, 4 resumes it, and 5 starts a new one; other statuses
                // do nothing.
                final int status = this.songStudio.status;
                if (status == 3) {
                    pauseRecord(true);
                } else if (status == 4) {
                    resumeRecord();
                } else if (status == 5) {
                    startRecording(0);
                }
                break;

            case R.id.record_btn_filter:
                // Filters need the camera pipeline; the beauty dialog is built once, around
                // pipelineHelper, and then reused.
                if (!this.cameraReady) {
                    return;
                }
                if (this.beautyDialog == null) {
                    this.beautyDialog = new BeautyDialog(getActivity(),
                            pipelineHelper);
                }

                this.beautyDialog.show();
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_beauty");
                break;

            case R.id.btn_camera_switch:
                switchCamera();
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_switch_camera");
                break;
            case R.id.btn_page_back:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_return");
                if (!isRecording) {
                    getActivity().finish();
                } else {
                    showExitDialog();
                }
                break;
        }
    }

    public ViewGroup getContainerView() {
        return containerView;
    }

    /**
     * Unlike the other dialogs this one can be cancelled, and a cancel goes to its own listener.
     * The take is paused while the dialog is shown.
     */
    public void showExitDialog() {
        Dialog exitDialog = new AlertDialogBuilder(getActivity())
                .setCancelable(true).setMessage("您确定要退出吗?")
                .setLeftButton("取消", new ExitCancelListener(this))
                .setRightButton("退出", new ExitConfirmListener(this))
                .create();
        exitDialog.setOnCancelListener(new ExitDialogCancelListener(this));

        exitDialog.show();

        pauseRecord(false);
    }

    /**
     * Video takes stop the local writer; audio takes stop the karaoke path and then the studio.
     * The label is reset to 0 over the total.
     */
    public void stopRecording() {
        if (songStudio != null) {
            if (isVideoMode) {
                songStudio.stopLocal(false);
            } else {
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }

            recordTimeView.setText(statusText + " " + TimeFormatter.format(0) + "/" + TimeFormatter.format(totalTime));

            isRecording = false;
        }
    }

    /**
     * Exceptions from the switch are swallowed, so a failed switch leaves the camera as it was and
     * clears the guard. The new id is saved only after a successful switch, so initCamera reopens
     * that camera next time.
     */
    public void switchCamera() {
        if (getActivity() == null) {
            return;
        }
        if (!this.switchingCamera) {
            switchingCamera = true;
            try {
                if (cameraController != null) {
                    cameraController.switchCamera();
                    pipelineHelper.onCameraSwitched();
                    PrefUtil.putInt(getActivity(), "camera_id", cameraController.getCameraId());
                }
            } catch (Exception ignored) {
            }
            switchingCamera = false;
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current headset state
     * at once; the null check stops double registration on repeated resumes.
     */
    private void registerHeadsetReceiver() {
        //注册耳机插拔的监听
        if (headsetReceiver == null) {
            headsetReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            getActivity().registerReceiver(headsetReceiver, filter);
            Logger.log(TAG, "registerReceiver");
        }
    }

    private void unregisterHeadsetReceiver() {
        //取消耳机插拔的监听
        if (headsetReceiver != null) {
            getActivity().unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }
    }

    /**
     * Called every 50 ms by progressRunnable, only while the studio status is 3 or 4. It fixes
     * totalTime, moves the lyrics, updates the time label and stops the take when it reaches its
     * end.
     */
    final void updateProgress() {
        // The duration is fetched only while totalTime is still under one second. Zero, negative,
        // or above MAX_VIDEO_TIME_MS falls back to 60,000 ms.
        if (totalTime < 1000) {
            long songDur = songStudio.getDuration();
            if (songDur <= 0 || songDur > MAX_VIDEO_TIME_MS) {
                songDur = DEFAULT_DURATION_MS;
            }
            songDuration = songDur;
            totalTime = songDur;
            Logger.log(TAG, "totaltime = " + totalTime);
        }

        // In slice mode the lead-in can never exceed the slice start, and the total is the slice
        // length capped for the mode. For example, cut 30,000–75,000 ms gives a total of 45,000
        // ms.
        if (cutEndTime > 0) {
            if (cutStartTime < AppContext.OFFSET_TIME) {
                AppContext.OFFSET_TIME = cutStartTime;
            }

            totalTime = cutEndTime - cutStartTime;
            if (isVideoMode && totalTime > MAX_VIDEO_TIME_MS) {
                totalTime = MAX_VIDEO_TIME_MS;
            } else if (!isVideoMode && totalTime > MAX_AUDIO_TIME_MS) {
                totalTime = MAX_AUDIO_TIME_MS;
            }
        }

        long time = songStudio.playedTime();

        lastProgressTime = time == 0 ? lastProgressTime : time;

        if (cutEndTime > 0) {
            SongStudio studio = songStudio;
            // 截取演唱时到达开始点后开始保存本地文件
            if (studio.isSlice && !studio.hasCallSaveLocal && time - studio.mStartDelay >= 0) {
                studio.hasCallSaveLocal = true;
                RtmpClient rtmpClient = studio.mRtmpClient;
                if (rtmpClient instanceof LocalRtmpClient) {
                    ((LocalRtmpClient) rtmpClient).startLocalFile();
                }
            }
            // Add-video takes hold the lyrics at cutStartTime until LYRIC_SEEK_TIME has played,
            // then advance from there; the label shows raw played time.
            if(isAddVideo){
                if (time - AppContext.LYRIC_SEEK_TIME < 0) {
                    LyricController.getInstance().updateByTime(cutStartTime, !lowLatency);
                } else {
                    LyricController.getInstance().updateByTime(cutStartTime + time - AppContext.LYRIC_SEEK_TIME, !lowLatency);
                }
                recordTimeView.setText(statusText + " " + TimeFormatter.format(time) + "/" + TimeFormatter.format(totalTime));
            }else {
                // During the lead-in, the label stays at 0 and the lyric view gets a seconds-to-go
                // count. For example, OFFSET_TIME 6,000 and time 1,500 give 4,500/1,000 + 1 = 5.
                // After the lead-in, lyrics and label both run from the slice start.
                if (time - AppContext.OFFSET_TIME < 0) {
                    LyricController.getInstance().updateByTime(cutStartTime, !lowLatency);

                    recordTimeView.setText(statusText + " " + TimeFormatter.format(0) + "/" + TimeFormatter.format(totalTime));

                    lyricView.setOnstartDrawWordTime((int) ((AppContext.OFFSET_TIME - time) / 1000 + 1));
                } else {
                    lyricView.setOnstartDrawWordTime(0);
                    LyricController.getInstance().updateByTime(cutStartTime + time - AppContext.OFFSET_TIME, !lowLatency);
                    recordTimeView.setText(statusText + " " + TimeFormatter.format(time - AppContext.OFFSET_TIME) + "/" + TimeFormatter.format(totalTime));
                }

            }
        } else {
            // A full-song take: lyrics and label follow played time directly, with no lead-in.
            lyricView.setOnstartDrawWordTime(0);
            LyricController.getInstance().updateByTime(time, !lowLatency);
            recordTimeView.setText(statusText + " " + TimeFormatter.format(time) + "/" + TimeFormatter.format(totalTime));
        }

        // Add-video and full-song takes measure raw time; a cut slice subtracts the lead-in. For
        // example, with OFFSET_TIME 6,000 and totalTime 45,000, the take stops once played time
        // reaches 51,000 ms.
        long sungTime = (cutEndTime > 0 && !isAddVideo) ? time - AppContext.OFFSET_TIME : time;
        if (sungTime >= totalTime) {
            stopRecording();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        destroyed = false;
        started = false;

        // Without a song there is nothing to record, so the activity is closed and no view is
        // returned.
        if (song == null) {
            ToastUtils.showText("唱戏初始化失败，请重试");
            getActivity().finish();
            return null;
        }

        if (!EarphoneUtils.isEarphoneConnected(getActivity())) {
            ToastUtils.showText(getString(R.string.earphone_tips));
        }

        // 禁止休眠
        VideoUtils.setAllowSleep(false);

        // Inflated without a parent. bindViews must run before loadLyric, which reads loadingView
        // and lyricRecycler.
        containerView = (ViewGroup) inflater.inflate(
                R.layout.fragment_record_music, null);
        bindViews();

        loadLyric();

        if (isVideoMode) {
            initCamera();
        }

        // Recording controls stay hidden until the download bar is tapped in its finished state.
        this.settingContainer.setVisibility(View.GONE);
        this.recordTimeView.setVisibility(View.GONE);
        this.cameraSwitchBtn.setVisibility(View.GONE);
        this.filterBtn.setVisibility(View.GONE);

        // When every required file is already local, the bar is filled to 100 so the first tap
        // starts singing. Otherwise the download runs: the accompaniment alone for songs without
        // lyricx, or the full song set through downloadSong.
        if (!this.needsDownload()) {
            downloadProgress.setProgress(100);
        } else {
            downloading = true;

            if (!song.hasLyricx) {
                OkHttpUtils.getInstance().download(song.banzouURL, StoragePaths.getDir(19), song.bzid + ".mp3",
                        downloadCallback);
            } else {
                OkHttpUtils.getInstance().downloadSong(song, downloadCallback);
            }

            AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "start");
        }

        AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "show");

        return containerView;
    }

    /**
     * The original button is live only when the song has an original track and loadSong picked
     * phase 0. setOriginalState runs first, because it looks up originalButton, which the
     * following lines use.
     */
    private void updateOriginalButton() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (song.hasOrigin && songSource != 1) {
            setOriginalState(0);

            originalButton.setOnClickListener(this);
            containerView.findViewById(R.id.ll_origin).setOnClickListener(this);

        } else {
            setOriginalState(-1);

            originalButton.setEnabled(false);
            containerView.findViewById(R.id.ll_origin).setEnabled(false);
        }
    }

    /**
     * Phase -1 shows the original as unavailable, 0 offers the original while the accompaniment
     * plays, and 1 offers the accompaniment back. Other values only update visibility.
     */
    private void setOriginalState(int phase) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (containerView == null) {
            return;
        }

        if (originalButton == null) {
            originalButton = (TextView) containerView.findViewById(R.id.record_btn_original);
        }

        if (originalButton == null) {
            return;
        }
        if (!isAddVideo && recordType == RECORD_SONG) {
            originalButton.setVisibility(View.VISIBLE);
        }

        switch (phase) {
            // UNAVAILABLE
            case -1:
                originImage.setImageResource(R.drawable.icon_no_origin);
                originalButton.setTextColor(getResources().getColor(
                        R.color.disable_text_color));
                break;

            case 0:
                originalButton.setSelected(false);
                originImage.setImageResource(R.drawable.icon_origin_sing);
                originalButton.setTextColor(getResources().getColor(
                        R.color.white));
                originalButton.setText("原唱");
                break;

            case 1:
                originalButton.setSelected(true);
                originImage.setImageResource(R.drawable.banzou);
                originalButton.setTextColor(getResources().getColor(
                        R.color.white));
                originalButton.setText("伴奏");
                break;
        }
    }

    /**
     * Status 5 starts a take: the status listener comes first, then writing to song.recordPath,
     * through the local video writer or the audio recorder. Any other status installs the stop
     * listener and stops the studio instead. Both paths end by showing the recording mark.
     */
    private void startOrStopRecording() {
        if (songStudio != null) {
            int status = songStudio.status;
            if (status == 5) {
                setupStudioListener();
                isRecording = true;
                if (isVideoMode) {
                    songStudio.startLocal(song.recordPath, 0, 0);
                } else {
                    songStudio.startRecord(song.recordPath, 0, 0);
                }
            } else {
                songStudio.setStatusChangeListener(new StopStatusListener(this));

                if (isVideoMode) {
                    songStudio.stopLocal(false);
                } else {
                    songStudio.stop();
                }
            }
            resumeRecordFlow(true);
        }
    }

    /**
     * Lists the files a take needs. Every song needs the accompaniment. Lyricx songs also need the
     * lyric, and the original when they have one. For example, a lyricx song with an original and
     * only the accompaniment downloaded returns true.
     */
    private boolean needsDownload() {
        if (song.hasLyricx) {
            if (song.hasOrigin) {
                return !song.isDownBz || !song.isDownOrigin || !song.isDownLyric;
            }
            return !song.isDownBz || !song.isDownLyric;
        }
        return !song.isDownBz;
    }

    /**
     * Phase 0 (original allowed) for add-video takes, or when the original file exists on disk;
     * otherwise phase 1.
     */
    final void startRecordingWithSong() {
        if (isAddVideo) {
            loadSong(song, 0);
        } else if (!TextUtils.isEmpty(song.originPath) && FileUtils.exists(song.originPath)) {
            loadSong(song, 0);
        } else {
            loadSong(song, 1);
        }
    }

    /**
     * Asks AudioManager for the device's native output rate and frames per buffer, only on SDK
     * levels above 17 and when OpenSLConfig does not report normal OpenSL. Otherwise, or when the
     * query throws, it uses 44,100 Hz and 1,024 frames. The return value tells whether the device
     * values were read.
     */
    private boolean detectAudioConfig() {
        FragmentActivity activity = getActivity();
        boolean supported = false;
        if (activity == null) {
            return false;
        }
        lowLatency = false;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT > 17 && !OpenSLConfig.getInstance().isNormalOpensl()) {
            try {
                sampleRate = audioManager.getProperty("android.media.property.OUTPUT_SAMPLE_RATE");
                bufferSize = audioManager.getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                supported = true;
                lowLatency = false;
            } catch (Exception e) {
                sampleRate = "44100";
                bufferSize = "1024";
            }
        } else {
            sampleRate = "44100";
            bufferSize = "1024";
        }
        return supported;
    }

    /**
     * Installs the recording status listener and restarts the lyric view. The progress loop is
     * removed before it is posted, so there is never more than one loop.
     */
    final void setupStudioListener() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        songStudio.setStatusChangeListener(new RecordStatusListener(this));
        statusPending = false;
        songStudio.setHaveMic(this.haveMic);
        if (this.ctrlView != null) {
            this.ctrlView.refreshStatus();
        }
        // 渲染歌词
        this.resumeLyricView();
        // 更新进度。
        handler.removeCallbacks(progressRunnable);
        handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the studio the same way as stopRecording and ends its status polling before dropping
     * it. The camera leaves the pipeline, and any running download is cancelled. Removing all
     * handler callbacks also ends the progress loop, countdowns and delayed echo changes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (songStudio != null) {
            if(isVideoMode){
                songStudio.stopLocal(false);
            }else{
                songStudio.stopVivoKaraoke();
                songStudio.stop();
            }
            songStudio.exitPollStatus();
            songStudio = null;
        }

        if (this.checkTask != null) {
            this.checkTask.cancel();
        }

        if (this.imagePipeline != null) {
            imagePipeline.removeRootRenderer(cameraController);
            imagePipeline = null;
        }
        if (this.pipelineHelper != null) {
            pipelineHelper.release();
        }

        if (this.downloading && this.song != null) {
            OkHttpUtils.getInstance().cancel();
        }

        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        LyricManager.getInstance().cleanListener();
        EarbackManager.getInstance().release();
    }

    /**
     * Drops the lyric view from the shared LyricController and clears its seek callback, so the
     * singleton does not keep drawing to a dead view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lyricView != null) {
            lyricView.setSeekToCallback(null);
            LyricController.getInstance().removeRender(lyricView);
        }
        cameraReady = false;
        ctrlView = null;
        songStudio = null;
    }

    /**
     * Stops the progress loop, removes both receivers and pauses a running take, so nothing keeps
     * playing while the page is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        unregisterHeadsetReceiver();
        unregisterGiveUpReceiver();

        pauseRecord(true);
    }

    /**
     * Restarts the progress loop, removes any copy first and re-registers both receivers. A first
     * start that ended while hidden gets a fresh three-second countdown.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        if (this.cameraController != null) {
            this.cameraController.onResume();
        }

        if (this.handler != null) {
            this.handler.removeCallbacks(progressRunnable);
            this.handler.postDelayed(progressRunnable, PROGRESS_INTERVAL_MS);
        }

        registerHeadsetReceiver();
        registerGiveUpReceiver();

        if (pendingStart) {
            pendingStart = false;
            startCountdown(false, 3);
        }
    }

    /**
     * Only 5 gets its own first image; any other count starts on the three image. The runnable
     * decrements i each second, and zero starts or resumes the take. For a count of 3, the ticks
     * show two, one, and then start after about three seconds; a count of 5 takes five.
     */
    private void startCountdown(final boolean isResume, final int countdownSeconds) {
        this.countingDown = true;
        this.countdownView.setVisibility(View.VISIBLE);

        ObjectAnimator.ofFloat(countdownView, "alpha", 0.9f, 1f, 0f)
                .setDuration(500).start();
        ObjectAnimator.ofFloat(countdownView, "scaleX", 1f, 1.2f, 0f)
                .setDuration(500).start();
        ObjectAnimator.ofFloat(countdownView, "scaleY", 1f, 1.2f, 0f)
                .setDuration(500).start();

        if (countdownSeconds == 5) {
            this.countdownView.setImageResource(R.drawable.bg_record_five);
        } else {
            this.countdownView.setImageResource(R.drawable.bg_record_three);
        }

        this.handler.postDelayed(new Runnable() {
            private int i = countdownSeconds;

            @Override
            public void run() {
                this.i--;
                if (this.i == 4) {
                    countdownView.setImageResource(R.drawable.bg_record_four);
                    handler.postDelayed(this, 1000);

                } else if (this.i == 3) {
                    countdownView.setImageResource(R.drawable.bg_record_three);
                    handler.postDelayed(this, 1000);

                } else if (this.i == 2) {
                    countdownView.setImageResource(R.drawable.bg_record_two);
                    handler.postDelayed(this, 1000);

                } else if (this.i == 1) {
                    countdownView.setImageResource(R.drawable.bg_record_one);
                    handler.postDelayed(this, 1000);

                } else {
                    // countingDown is cleared before the activity check, so clicks and radio
                    // changes work again even when the activity is finishing.
                    countingDown = false;
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    countdownView.setVisibility(View.GONE);
                    handler.removeCallbacks(this);

                    // If the fragment is not resumed when the countdown ends, nothing starts; a
                    // first start is counted down again by onResume, a paused take waits for its button.
                    if (!resumed) {
                        pendingStart = !isResume;
                        return;
                    }
                    if (isResume) {
                        // 在中途暂停之后恢复
                        resumeSongStudio();
                        showRecordingMark();
                    } else {
                        countdownStartTime = System.currentTimeMillis();
                        startRecording(0);
                    }
                }

                ObjectAnimator
                        .ofFloat(countdownView, "alpha", 0.9f, 1f, 0f)
                        .setDuration(500).start();
                ObjectAnimator
                        .ofFloat(countdownView, "scaleX", 1f, 1.2f, 0f)
                        .setDuration(500).start();
                ObjectAnimator
                        .ofFloat(countdownView, "scaleY", 1f, 1.2f, 0f)
                        .setDuration(500).start();
            }
        }, 1000);
    }

    /**
     * Does nothing in video mode until the camera is ready. A count of 0 computes the lyric slice
     * and starts at once; any other count defers to a countdown.
     */
    final void startRecording(int countdown) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (isVideoMode && !cameraReady) {
            return;
        }

        prepareStudio();

        if (countdown == 0) {
            //录音的时候取到点
            setSliceRange(this.startLine, this.endLine);
            // In cut mode, the song's stored times override the line-derived slice, again starting
            // OFFSET_TIME early. For example, cut 30,000–75,000 ms with OFFSET_TIME 6,000 gives a
            // slice from 24.0 s to 75.0 s.
            if (isCutMode && this.cutStartTime > 0 && this.cutEndTime > 0) {
                songStudio.setSlice(true, (this.cutStartTime - AppContext.OFFSET_TIME) / 1000F, this.cutEndTime / 1000F);
            }
            startOrStopRecording();
        } else {
            startCountdown(false, countdown);
        }
    }

    /**
     * Acts only in status 3. The stop button's selected state lets the label and icon change once
     * per pause. Time sung since the last pause is added to the app's sing-time total before the
     * studio pauses.
     */
    private void pauseRecord(boolean paused) {
        this.pauseed = paused;
        Logger.log(TAG, "pauseRecord");
        if (songStudio != null && songStudio.status == 3) {
            if (!this.stopBtn.isSelected()) {
                this.stopBtn.setSelected(true);
                stopBtn.setImageResource(R.drawable.icon_record_continue);
                statusText = getString(R.string.pauseing);
                long time = songStudio.playedTime();
                recordTimeView.setText(statusText + " " + TimeFormatter.format(time) + "/" + TimeFormatter.format(totalTime));

                recordTimeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_recording_mark_paused, 0, 0, 0);
            }

            long playTime = songStudio.playedTime() - lastPlayedTime;
            Logger.record("SPLASH_AD_IS_OLD_USER", "sing_time = " + songStudio.playedTime());
            AppModeManager.addSingTime(playTime);
            lastPlayedTime = songStudio.playedTime();
            pauseLyricView();
            songStudio.pause();
        }
    }

    /**
     * Plain entry point: a full-song take of the given song.
     */
    public static RecordVideoFragment newInstance(Song song) {
        RecordVideoFragment recordMusicFragment = new RecordVideoFragment();
        recordMusicFragment.song = song;
        return recordMusicFragment;
    }

    /**
     * Records the invite song with the second song's media type, line range and cut times. The
     * second song is kept as cutSourceSong so loadSong can copy the same values onto the song
     * again.
     */
    public static RecordVideoFragment newInstance(Song inviteSong, Song song, boolean isCutMode) {
        RecordVideoFragment recordMusicFragment = new RecordVideoFragment();
        recordMusicFragment.song = inviteSong;
        recordMusicFragment.cutSourceSong = song;
        recordMusicFragment.song.setMediaType(song.getMediaType());
        recordMusicFragment.song.startLine = song.startLine;
        recordMusicFragment.song.endLine = song.endLine;
        recordMusicFragment.song.cut_start_time = song.cut_start_time;
        recordMusicFragment.song.cut_end_time = song.cut_end_time;
        recordMusicFragment.isCutMode = isCutMode;
        return recordMusicFragment;
    }

    /**
     * Each call re-applies the cut source and stores the phase. Everything else runs only on the
     * first call, guarded by started. In the first branch isCutMode is false, so only
     * loadAddVideoSong can copy a range there.
     */
    private void loadSong(Song song, int phase) {
        if (getActivity() == null) {
            return;
        }

        this.song = song;

        if (this.cutSourceSong != null) {
            this.song.setMediaType(this.cutSourceSong.getMediaType());
            this.song.startLine = this.cutSourceSong.startLine;
            this.song.endLine = this.cutSourceSong.endLine;
            this.song.cut_start_time = this.cutSourceSong.cut_start_time;
            this.song.cut_end_time = this.cutSourceSong.cut_end_time;
        }

        this.songSource = phase;
        if (!started) {
            started = true;
            sourceLoaded = false;


            if (!isCutMode && isVideoMode) {
                loadCutSong();
                loadAddVideoSong();

            } else {
                loadCutSong();
            }
            if (isVideoMode && !cameraReady) {
                cameraReady = false;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        initCamera();
                    }
                });
            }

            // 加载并准备播放
            prepareMediaPlayer();
        }
    }

    @Override
    public boolean isEarphonePlugged() {
        return this.earphonePlugged;
    }

    @Override
    public boolean isEchoOn() {
        return this.echoOn;
    }

    /**
     * A new take only shows the recording mark. A paused video take (status 4) gets a three-second
     * countdown before resuming; everything else resumes at once.
     */
    private void resumeRecordFlow(final boolean fromCountdown) {
        this.pauseed = true;

        if (fromCountdown) {
            // 录音刚开始
            showRecordingMark();
        } else {
            if (isVideoMode && songStudio != null && songStudio.status == 4) {
                startCountdown(true, 3);
            } else {
                // 在中途暂停之后恢复
                resumeSongStudio();
                showRecordingMark();
            }
        }
    }

    /**
     * Stamps the song with the current mode's media type; null is returned unchanged.
     */
    private Song applyMediaType(Song song) {
        if (song == null) {
            return song;
        }
        song.setMediaType(isVideoMode ? WeiBo.MediaType.Video : WeiBo.MediaType.Audio);
        return song;
    }

    public void sendHandlerMessage(int signal) {
        Message message = handler.obtainMessage();
        message.what = signal;
        handler.sendMessage(message);

    }

    /**
     * Turns echo on in the studio only if the device supports it, an earphone is plugged in and
     * the saved preference is on. Add-video takes never get it. Without a studio the flag is reset
     * to off.
     */
    @Override
    public void applyEchoSetting() {
        //开启耳背
        if (OpenSLConfig.getInstance().isSupportEcho()) {
            this.echoEnabled = earphonePlugged;
            if (echoEnabled) {
                echoEnabled = PrefUtil.getBoolean(getActivity(), "record_echo_v2", false);
            }
            if (isAddVideo) {
                echoEnabled = false;
            }
            if (songStudio != null) {
                songStudio.setHeadSetPlug(echoEnabled);
            } else {
                this.echoEnabled = false;
            }
        }
    }

    /**
     * Frames that arrive before a studio exists, or after it is released, are dropped; the byte
     * count is taken from the array.
     */
    public void pushVideoFrame(byte[] data,
                               int width,
                               int height,
                               int rotation,
                               long timeStamp,
                               boolean isUsePbo) {
        if (songStudio != null) {
            songStudio.pushVideoData(data, data.length, width, height, rotation, timeStamp, isUsePbo);
        }
    }

    /**
     * Applies only when OpenSL support is reported and an earphone is plugged in. A forbidden
     * earback returns without saving the choice. System earback is switched directly. Otherwise
     * the studio receives the new state after a one-second delay, and the choice is saved under
     * "record_echo_v2" in both non-forbidden paths.
     */
    @Override
    public void onEchoPlugChanged(boolean isCheck) {
        if (OpenSLConfig.getInstance().isSupport() && earphonePlugged) {
            if (EarbackManager.getInstance().isForbidden()) {
                return;
            }
            if (EarbackManager.getInstance().isSystemEarback()) {
                EarbackManager.getInstance().setEarbackOn(isCheck);
            } else {
                //三星低延迟提示
                if (OpenSLConfig.getInstance().isSamsung() && !OpenSLConfig.getInstance().isSamsungLowLatency() && !OpenSLConfig.getInstance().hasSetSamsungLowLatency()) {
                    AlertUtils.showTip(getActivity(), R.string.samsung_low_lacenty);
                }
                this.echoEnabled = isCheck;
                echoOn = echoEnabled;
                if (isAddVideo) {
                    echoEnabled = false;
                }
                if (this.songStudio != null) {
                    final boolean checked = isCheck;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            songStudio.setHeadSetPlug(checked);
                        }
                    }, 1000);
                }
            }
            PrefUtil.putBoolean(getActivity(), "record_echo_v2", isCheck);
        }
    }

    /**
     * The control panel is told to refresh only when the saved echo preference is on.
     */
    @Override
    public void refreshEchoStatus() {
        if (ctrlView != null && PrefUtil.getBoolean(getActivity(), "record_echo_v2", false)) {
            ctrlView.setEchoStatus();
        }
    }

    /**
     * 是否低延迟
     */
    @Override
    public boolean isLowLatency() {
        return this.lowLatency;
    }

    /**
     * Turns a lyric line range into a studio slice with a lead-in and a tail. Add-video takes keep
     * their stored range. An endLine beyond the lyric's lines leaves everything unchanged, and a
     * negative line or missing lyric slices nothing. Exceptions are only logged.
     */
    public void setSliceRange(int startLine, int endLine) {

        Logger.log(TAG, "setSlice: startLine: " + startLine + "; isAddVideo: " + isAddVideo);
        if (isAddVideo) {
            return;
        }
        try {

            Logger.log(TAG, "startLine: " + startLine + "; endLine: " + endLine + "; getCurrentLyric: " + LyricManager.getInstance().getCurrentLyric());

            if (startLine >= 0 && endLine >= 0 && LyricManager.getInstance().getCurrentLyric() != null) {
                final List<LyricSentence> rLyric = lyricView
                        .getAllRealSentences();
                if (rLyric == null || rLyric.size() <= endLine) {
                    return;
                }
                //标签时间代入到时间中
                this.cutStartTime = rLyric.get(startLine).getTimeStart();
                if (rLyric.get(endLine).getLastWord() == null) {
                    this.cutEndTime = rLyric.get(endLine).getTimeStart();
                } else {
                    this.cutEndTime = rLyric.get(endLine).getLastWord().getTimeBegin() + rLyric.get(endLine).getLastWord().getTimespan();
                }

                // The lead-in is 6,000 ms, or the slice start if that is sooner: a start at 2,000
                // ms gives a 2,000 ms lead-in, and the slice begins at 0. LYRIC_SEEK_TIME is then
                // held at or below the lead-in.
                AppContext.OFFSET_TIME = 6000;
                if (this.cutStartTime < AppContext.OFFSET_TIME) {
                    AppContext.OFFSET_TIME = this.cutStartTime;
                } else {
                    AppContext.OFFSET_TIME = 6000;
                }
                if (AppContext.LYRIC_SEEK_TIME > AppContext.OFFSET_TIME) {
                    AppContext.LYRIC_SEEK_TIME = AppContext.OFFSET_TIME;
                }

                // When lines follow endLine, the tail is the rest of the song, clamped between 0
                // and 3,000 ms; after the last line it is a flat 3,000 ms. For example, cutEndTime
                // 72,000 in a 180,000 ms song becomes 75,000, and the slice runs from (cutStart −
                // lead-in)/1000 to 75.0 s.
                long time = 3000;

                if (endLine + 1 < rLyric.size()) {
                    rLyric.get(endLine + 1).getTimeStart();
                    time = this.songDuration - this.cutEndTime;
                }
                if (time > 3000) {
                    time = 3000;
                }
                if (time < 0) {
                    time = 0;
                }
                this.cutEndTime += time;
                songStudio.setSlice(true, (this.cutStartTime - AppContext.OFFSET_TIME) / 1000F, this.cutEndTime / 1000F);
                Logger.log(TAG, "endTime = " + this.cutEndTime);
                songStudio.setStartDelay(AppContext.OFFSET_TIME - AppContext.LYRIC_SEEK_TIME);
                lyricView.resetLyci(startLine, endLine);
            } else {
                songStudio.setSlice(false, this.cutStartTime, this.cutEndTime);
                lyricView.resetLyci(startLine, endLine);
            }
        } catch (Exception e) {
            Logger.log(TAG, "exception: ", e);
        }
    }

    /**
     * While a take runs, back opens the exit dialog and is consumed. HOME is always consumed.
     * Other keys go to the base class.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isRecording) {
                showExitDialog();
                return true;
            }
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * For example, 12,345 ms gives 12.345 s. The float is rounded half-up to three decimals, so
     * the seek target has millisecond precision.
     */
    private double roundSeconds(long timeInMs) {
        float seconds = timeInMs / 1000F;
        BigDecimal decimal = new BigDecimal(seconds);
        return decimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * The display time travels in arg1 and is truncated to int; the text goes as the message
     * object.
     */
    private void sendEchoTips(String text, long showTime) {
        handler.obtainMessage(SHOW_ECHO_TIPS, (int) showTime, 0, text).sendToTarget();
    }
}
