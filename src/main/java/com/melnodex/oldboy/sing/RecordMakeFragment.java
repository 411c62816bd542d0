/*
 * Post-recording screen that plays back a finished vocal take over its accompaniment, lets the
 * user adjust it through an AudioEditPanel, and saves, re-records, exits or uploads it.
 * onCreateView checks both songs, binds views, then builds a SongStudio2 preview and starts a
 * Handler loop that every 50 ms moves the seek bar, fills the round save-progress bar while the
 * studio is saving, and reports playback time to the playback callback. saveRecord sets the
 * recording's duration and starts the studio's save. MixSaveTask uses ffmpeg on a worker thread to
 * pull out the audio, loop a bundled sample clip into a silent video, mux the two and grab a
 * thumbnail; on the main thread it may then burn lyric subtitles before storing the record through
 * RecordDbHelper and showing the success layout. The lyric renderer, the wake lock and the studio
 * follow the resume, pause, stop and destroy callbacks, and the Song objects passed in are changed
 * in place.
 */
package com.melnodex.oldboy.sing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.AppContext;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.gallavia.ksing.bean.Song;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.dialog.SaveProgressDialog;
import com.gallavia.ksing.player.PlaybackCallback;
import com.gallavia.ksing.utils.AudioDelayUtil;
import com.gallavia.ksing.utils.ByteFileSaver;
import com.melnodex.ui.utils.ImageSaver;
import com.melnodex.oldboy.log.Logger;
import com.gallavia.ksing.utils.ReportMenu;
import com.melnodex.common.util.ToastUtil;
import com.gallavia.ksing.view.RoundProgressBar;
import com.melnodex.common.util.FileUtil;
import com.melnodex.common.util.StringUtil;
import com.melnodex.componentbase.local.model.LocalMediaItem;
import com.melnodex.ffmpeg.Config;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.base.db.RecordDbHelper;
import com.melnodex.oldboy.base.logger.SingLogger;
import com.melnodex.oldboy.data.bean.SingVideoData;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.download.downso.FfmpegUtils;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;
import com.melnodex.oldboy.sing.lyric.LyricManager;
import com.melnodex.oldboy.sing.lyric.LyricController;
import com.melnodex.oldboy.sing.lyric.view.LyricView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.common.util.MediaUtil;
import com.melnodex.oldboy.ui.view.user.UploadActivity;
import com.melnodex.oldboy.ui.view.user.UserLoginActivity;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.SongStudio2;
import com.garretra.songstudio.StreamDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because the second constructor hands state over directly
 * instead of through arguments. If the system recreates the fragment through the empty
 * constructor, mSong and mRecordSong stay null and onCreateView finishes the activity.
 */
@SuppressLint("ValidFragment")
public class RecordMakeFragment extends BaseFragment implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    TextView mRecordTimeText = null;
    TextView mSeekBarText = null;
    private TextView mTitleText = null;
    private View mSaveButton = null;
    private View mRerecordButton = null;
    /**
     * Compared with 2 in setupSongStudio to pick the title, and copied into the saved song by
     * MixSaveTask. Because the title is chosen during onCreateView, it must be set before the view
     * is created to change the title.
     */
    public int mRecordType = 0;
    private SeekBar mSeekBar = null;
    /**
     * Accompaniment song: its bzid goes to the save log, its name can become the title, and its
     * cut_start_time sets the lyric start time.
     */
    Song mSong = null;
    private StreamDescription mStreamDescription = null;
    /**
     * 录音
     */
    SongStudio2 mSongStudio;
    public boolean mDirty = false;
    private long mSyncTime = 0;
    /**
     * The recording being edited. MixSaveTask and the upload path change its paths, duration,
     * thumbnail and dates in place before it is written to the record database.
     */
    Song mRecordSong;
    /**
     * Cleared in onCreateView when the recording already carries a record date.
     */
    private boolean mFirstRecord = true;
    private static final String TAG = "RecordMakeActivity";
    /**
     * 播放
     */
    private Handler mHandler;
    /**
     * Period of the progress loop: 50 ms gives about 20 refreshes per second.
     */
    private static final long REFRESH_DELAY_MS = 50;
    /**
     * 封面
     */
    private File mThumbFile;
    /**
     * Acquired in onResume and released and nulled in onPause, so each resume creates a fresh
     * lock.
     */
    private PowerManager.WakeLock mWakeLock;
    // 控制组件
    LyricView mLyricView;
    public RelativeLayout mPlayerLayout;
    public RelativeLayout mPlayPauseLayout;
    ImageView mPlayPauseButton;
    SaveProgressDialog mProgressDialog;// 进度对话框
    /**
     * Edit panel built on the same SongStudio2. Its delayTime is stored with the saved song, and
     * its autoDelayTime is compared in onResume to choose the alignment tip.
     */
    private AudioEditPanel mController;
    /**
     * Lives inside the save dialog and shows the save as a 0–100 percentage computed by the
     * progress loop.
     */
    RoundProgressBar mRoundProgressBar;

    /**
     * When true, saveRecord only shows a toast and does not start another save.
     */
    private boolean mSaved;
    private ViewGroup mRootView;
    /**
     * Visibility of the success layout decides whether back leaves at once or asks about saving
     * first.
     */
    View mSaveSuccessLayout, mHeaderLayout;

    /**
     * Shared ffmpeg runner: blocking execute calls in MixSaveTask.doInBackground, an asynchronous
     * execute with a callback for subtitle burning, and cancel from the dialog's cancel text.
     */
    com.melnodex.ffmpeg.FfmpegManager mFfmpeg;

    /**
     * Cancel control inside the save dialog. bindViews hides it, and burnSubtitles shows it
     * together with the divider.
     */
    private TextView mCancelText;
    private View mDividerView;

    /**
     * Used when the system recreates the fragment. It leaves both songs null, which onCreateView
     * treats as a reason to finish.
     */
    public RecordMakeFragment() {

    }

    /**
     * mixedSong becomes mRecordSong, the take that is edited and saved. syncTime is kept only for
     * logging in setupSongStudio.
     */
    public RecordMakeFragment(Song song, Song mixedSong, StreamDescription streamDescription,
                              long syncTime) {
        mSong = song;
        mRecordSong = mixedSong;
        mStreamDescription = streamDescription;
        mSyncTime = syncTime;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Logger.d(TAG, "onCreate");
    }

    /**
     * bindViews must run before setupSongStudio, because the latter writes mTitleText and starts
     * the loop that moves mSeekBar. AudioEditPanel is built last because it needs the created
     * SongStudio2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from XML are not applied until
        // the fragment manager attaches it.
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_post_production_audio, null);
        // Both songs are needed by every later step, so a missing one finishes the host activity
        // and returns the bare inflated view.
        if (mSong == null || mRecordSong == null) {
            getActivity().finish();
            return mRootView;
        }
        bindViews(mRootView);
        setupSongStudio();
        initFfmpeg();

        // A positive record date means this take was saved before. The rerecord label becomes
        // "sing once more" and the save label becomes "upload".
        if (mRecordSong.recordate > 0) {
            mFirstRecord = false;
            TextView reTv = (TextView) mRootView.findViewById(R.id.tv_rerecord);
            reTv.setText("再唱一次");
            mSaveText.setText("上传");
        }

        // Pauses the app-wide audio player so it does not sound over the studio preview.
        AudioPlayerImpl.getInstance().pause();

        mController = new AudioEditPanel(this, mSongStudio, mRootView);
        mController.init();

        return mRootView;
    }

    /**
     * Stops and destroys the studio first. It then drops pending progress callbacks and nulls
     * mHandler; the updater reposts itself only while mHandler is non-null, so a pass already
     * running cannot restart the loop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.d(TAG, "onDestroy");
        /**
         * 停止歌曲播放
         */
        if (mSongStudio != null) {
            mSongStudio.stop(true);
            mSongStudio.destroy();
            mSongStudio = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mProgressUpdater);
        }
        mHandler = null;

        if (mController != null) {
            mController.release();
        }

        mController = null;
        /**
         * 关闭对话框
         */
        if (mProgressDialog != null) {
            // Cancelling the save dialog here keeps it from outliving the fragment's window.
            mProgressDialog.cancel();
        }
        /**
         * 释放当前LyricView与Timeline
         */
        LyricManager.getInstance().cleanListener();

        Logger.d(TAG, "onDestroy end");
    }

    /**
     * Preview playback is paused when leaving the screen, but not while the studio status is
     * Saving, so a save in progress continues in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mSongStudio != null) {
            if (mSongStudio.status != BaseSongStudio.SongStudioStatus.Saving) {
                if (mSongStudio.isPlaying()) {
                    mSongStudio.previewPause();
                }
            }
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Registers the lyric view with LyricController, paired with removeRender in onStop, and keeps
     * the screen bright until onPause releases the lock.
     */
    @Override
    public void onResume() {
        super.onResume();
        /**
         * 初始化LyricView,Timeline
         */
        LyricController.getInstance().addRender(mLyricView);
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordMusic");
            mWakeLock.acquire();
        }

        // The drag-to-align hint is shown at most once: it is posted one second later and the
        // stored flag is cleared straight away. Nothing is posted when mHandler is null.
        if (AudioDelayUtil.isShowMoveTip(getActivity())) {
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mController.showTip("如果伴奏和人声没有对准，可以左右拖拽移动人声");
                    }
                }, 1000);
                AudioDelayUtil.setShowMoveTip(false, getActivity());
            }
        }
        // The tip appears only when the stored automatic delay equals the panel's autoDelayTime. A
        // value above zero uses the "vocals moved forward" text; zero or below uses the "moved
        // back" text, e.g. 120 gives forward 120ms and -80 gives back -80ms.
        long time = AudioDelayUtil.getAutoDelayTime(getActivity());
        if (time == mController.autoDelayTime) {
            if (time > 0) {
                mController.showTip("根据智能匹配，人声前移" + time + "ms");
            } else {
                mController.showTip("根据智能匹配，人声后移" + time + "ms");
            }
        }
    }

    /**
     * Undoes the addRender from onResume so the lyric controller stops drawing into this view
     * while hidden.
     */
    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop");
        LyricController.getInstance().removeRender(mLyricView);
    }

    /**
     * 进度刷新是否暂停
     */
    boolean mPaused = false;

    /**
     * Tab headers for the edit panel. The selected tab is drawn white at 16sp and the other at
     * 14sp by the onClick branches.
     */
    private TextView mVolumeTab;
    private TextView mEffectTab;
    private TextView mMoveTab;
    /**
     * Panels switched by the volume and move tabs; AudioEditPanel can reach them because they are
     * public.
     */
    public View mVolumeLayout;
    public View mMoveLayout;

    /**
     * 回调
     */
    private Runnable mProgressUpdater = new Runnable() {
        // Runs on the main thread through mHandler. Each pass reads the studio's record pointer
        // and length, updates the seek bar and playback callback, then reschedules itself after
        // REFRESH_DELAY_MS.
        @Override
        public void run() {
            // While paused the loop keeps rescheduling but skips all UI updates, so resuming needs
            // no fresh post.
            if (mPaused == true) {
                if (mHandler != null) {
                    mHandler.postDelayed(this, REFRESH_DELAY_MS);
                }
                return;
            }
            // mPlaybackListener is set when the field is initialised and is not cleared in this
            // class, so in practice rescheduling depends only on mHandler being non-null.
            if (mPlaybackListener != null) {
                long currentPosition = 0;
                long totlePosition = 0;
                if (mSongStudio != null) {
                    if (mSongStudio.status == BaseSongStudio.SongStudioStatus.Saving) {
                        // Marks the first tick at which the studio was seen saving; it is written
                        // only while still zero.
                        if (mSaveStartTime == 0) {
                            mSaveStartTime = System.currentTimeMillis();
                        }
                        currentPosition = mSongStudio.getRecordRosPointer();
                        totlePosition = mSongStudio.getRecordRosLength();
                        // A zero length is replaced by 1000 so the percentage below cannot divide
                        // by zero.
                        totlePosition = totlePosition == 0 ? 1000 : totlePosition;
                        // Multiplying before dividing keeps integer precision in long arithmetic,
                        // e.g. pointer 500 of length 2000 gives 500*100/2000 = 25%.
                        int pro = (int) (currentPosition * 100 / totlePosition);
                        mRoundProgressBar.setProgress(pro);
                    } else {
                        currentPosition = mSongStudio.getRecordRosPointer();
                        totlePosition = mSongStudio.getRecordRosLength();
                    }
                    // Progress is in the same record-length units that resetSeekBar uses as the
                    // maximum.
                    mSeekBar.setProgress((int) currentPosition);
                    mPlaybackListener.onProgress((int) mSongStudio.getCurrentPlaybackTime());
                }
                if (mHandler != null) {
                    mHandler.postDelayed(this, REFRESH_DELAY_MS);
                }
            }
        }
    };

    /**
     * This listener, not the fragment's own empty SeekBar callbacks, is the one bindViews
     * registers on mSeekBar.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new RecordSeekBarListener(this);

    /**
     * 播放器回调
     */
    PlaybackCallback mPlaybackListener = new RecordPlaybackCallback(this);
    /**
     * Attached to the non-cancelable save dialog in bindViews to handle key presses while it is
     * showing.
     */
    DialogInterface.OnKeyListener mDialogKeyListener = new SaveDialogKeyListener(this);

    /**
     * Dispatches on view id. Each branch does its action first and then sends its analytics event.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_btn_save:
                SingLogger.logSaveClick((int) mSong.bzid);
                saveRecord();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_save");
                break;
            case R.id.record_btn_rerecord:
                showRerecordDialog();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_rerecord");
                break;
            case R.id.head_back:
                // A visible success layout means the save has finished, so back just closes.
                // Otherwise the exit dialog offers to save first.
                if (mSaveSuccessLayout.getVisibility() == View.VISIBLE) {
                    getActivity().finish();
                } else {
                    showExitDialog();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_back");
                break;
            case R.id.playmusic_imgbtn_pauseorplay:
                // The icon is swapped before toggling, based on whether the studio was playing at
                // the moment of the click.
                if (mSongStudio != null) {
                    if (mSongStudio.isPlaying()) {
                        mPlayPauseButton.setImageResource(R.drawable.player_video_pause_v3);
                        mSongStudio.previewPause();
                    } else {
                        mPlayPauseButton.setImageResource(R.drawable.player_video_playing_v3);
                        mSongStudio.previewPlay();
                    }
                }
                break;
            case R.id.btn_upload:
                uploadRecord();
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_new_upload");
                AnalyticsManager.Ins_Analytics.sendEvent("event_upload_sing");
                break;
            case R.id.btn_go_record_list:
                getActivity().finish();
                Intent intent = new Intent(getActivity(), RecordListActivity.class);
                getActivity().startActivity(intent);
                AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_go_record_list");
                break;
            // This text sits in the save dialog and is shown only during subtitle burning; cancel
            // stops the running ffmpeg job.
            case R.id.tv_cancel:
                if (mFfmpeg != null) {
                    mFfmpeg.cancel();
                }
                AnalyticsManager.Ins_Analytics.sendEvent("event_cancel_write_subtitle", "audio");
                break;
            case R.id.tv_tab_volum:
                mVolumeTab.setTextColor(getResources().getColor(R.color.white));
                mVolumeTab.setTextSize(16);
                mMoveTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
                mMoveTab.setTextSize(14);
                mVolumeLayout.setVisibility(View.VISIBLE);
                mMoveLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_tab_move:
                mVolumeTab.setTextColor(getResources().getColor(R.color.color_stutio_controller_text));
                mVolumeTab.setTextSize(14);
                mMoveTab.setTextColor(getResources().getColor(R.color.white));
                mMoveTab.setTextSize(16);
                mVolumeLayout.setVisibility(View.GONE);
                mMoveLayout.setVisibility(View.VISIBLE);
                // The move guide appears only the first time the move tab is opened in this
                // fragment. It is posted 50 ms later so it runs after the newly visible layout.
                if (mShowMoveTip == true) {
                    mShowMoveTip = false;
                    mMoveLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mController.showMoveGuide();
                        }
                    }, 50);
                }

                break;
            case R.id.tv_report:
                final ArrayList<ReportMenu.Item> infoList = new ArrayList<ReportMenu.Item>() {
                    {
                        add(new ReportMenu.Item(0, "音准器、伴奏、歌词对不齐", 0));
                        add(new ReportMenu.Item(1, "伴奏质量差", 0));
                        add(new ReportMenu.Item(2, "歌词错误", 0));
                        add(new ReportMenu.Item(3, "歌词错拍", 0));
                        add(new ReportMenu.Item(4, "其他", 0));
                        add(null);
                        add(new ReportMenu.Item(5, "取消", 0));
                    }
                };

                break;
        }
    }

    /**
     * Back follows the same rule as the header back button. Home is reported as consumed.
     */
    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSaveSuccessLayout.getVisibility() == View.GONE) {
                showExitDialog();
                return true;
            } else {
                getActivity().finish();
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }

        return super.handleKeyEvent(keyCode, event);
    }

    private long mSaveStartTime = 0;

    /**
     * Sets the seek bar's range to the record length and rewinds it. A zero length leaves the bar
     * untouched, so its maximum never becomes zero.
     */
    final void resetSeekBar() {
        if (mSongStudio.getRecordRosLength() > 0) {
            mSeekBar.setMax((int) mSongStudio.getRecordRosLength());
            mSeekBar.setProgress(0);
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Synchronized on the fragment. It asks FfmpegUtils whether its compressed native libraries
     * are ready and passes the answer to FfmpegSoReadyCallback.
     */
    final synchronized void ensureFfmpegReady() {
        FfmpegUtils.Ins.checkCompressSoReady(getActivity(), new FfmpegSoReadyCallback(this));
    }

    private boolean mShowMoveTip = true;

    /**
     * Pushes the manager's current lyric into the controller, then offsets the lyric timeline by
     * the accompaniment's cut start time so lines match the sliced section.
     */
    private void syncLyricTimeline() {
        LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
        LyricController.getInstance().setStartTime(mSong.cut_start_time);
    }

    /**
     * doInBackground runs the blocking ffmpeg steps off the main thread. onPostExecute, back on
     * the main thread, either stores the record directly or starts asynchronous subtitle burning.
     */
    class MixSaveTask extends AsyncTask<Void, Void, Void> {

        /**
         * Returns the enclosing fragment for objects that hold only the task, such as the subtitle
         * and log callbacks created in burnSubtitles.
         */
        RecordMakeFragment getFragment() {
            return RecordMakeFragment.this;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Step one copies the recording's audio stream, with no video, into an .aac file named
            // after a timestamp. If that fails, an existing recording file is renamed to the bare
            // work name and an analytics event is sent; the task goes on either way.
            Logger.d(TAG, "StartSaveTask");
            /**
             * 合成视频
             */
            String filename = "我的作品" + System.currentTimeMillis();
            String audioPath = StoragePaths.getDir(20) + "/" + filename + ".aac";
            mRecordSong.audioFileURL = audioPath;
            Logger.d(TAG, "mixedSong: " + mRecordSong + "; isinvite: " + mRecordSong.is_invite);
            // 提取音频
            String cmd = String.format("-i %s -acodec copy -vn %s", mRecordSong.recordPath, audioPath);
            int res = mFfmpeg.execute(cmd);
            Logger.d(TAG, "recordFileUrl: " + mRecordSong.recordPath);
            Logger.d(TAG, "mp4Optimize: ret: " + res);
            if (res != 0) {
                File fileTmp = new File(mRecordSong.recordPath);
                if (fileTmp.isFile()) {
                    Logger.d(TAG, "has file mixedSong: " + mRecordSong.recordPath);
                    File fileMp4Save = new File(filename);
                    fileTmp.renameTo(fileMp4Save);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_audio_error", "record_to_audio");
                } else {
                    Logger.d(TAG, "no file mixedSong: " + mRecordSong.recordPath);
                }
            }

            // Step two: the bundled sample clip is copied from assets once and reused. Its
            // duration sets how many times it is listed in files.txt, which is rewritten each run
            // so old entries never remain.
            String samplePic = StoragePaths.getRootDir() + "/" + "sample.mp4";
            if (!FileUtil.exists(samplePic)) {
                ByteFileSaver.copyAsset(getActivity(), "sample.mp4", samplePic);
            }
            long smapleDuration = MediaUtil.getDuration(samplePic);
            String filePath = StoragePaths.getRootDir() + "/files.txt";
            if (FileUtil.exists(filePath)) {
                FileUtil.delete(filePath);
            }
            // Integer division plus one makes the looped video at least as long as the audio, e.g.
            // duration 95000 with a 10000 sample gives 9+1 = 10 copies covering 100000. A zero
            // sample duration makes the long division throw ArithmeticException.
            int videoNum = (int) (mRecordSong.duration / smapleDuration) + 1;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < videoNum; i++) {
                // The entries are relative, and ffmpeg's concat demuxer resolves them against the
                // list file's folder, which is the same root folder that holds sample.mp4.
                sb.append("file 'sample.mp4'\n");
            }
            FileUtil.writeText(filePath, sb.toString());

            File fileMp4Save = new File(StoragePaths.getDir(20), filename + ".mp4");
            // temp.mp4 is removed first so ffmpeg never meets an existing output file. The
            // subtitle step later reuses the same name.
            String tmpOut = StoragePaths.getDir(20) + "/temp.mp4";
            if (FileUtil.exists(tmpOut)) {
                FileUtil.delete(tmpOut);
            }
            // "-safe 0" lets the concat demuxer accept any path. "-an" drops audio, and the video
            // stream is copied without re-encoding.
            cmd = String.format("-f concat -safe 0 -i %s -an -vcodec copy %s", filePath, tmpOut);
            Logger.d("RecordMakeActivity", "ffmpeg_cmd : " + cmd);
            res = mFfmpeg.execute(cmd);
            if (res == 0) {
                // Step three muxes the silent looped video with the extracted audio into the final
                // mp4, copying both streams. The .aac is deleted afterwards whether or not the mux
                // succeeded.
                cmd = String.format("-i %s -i %s -codec copy %s", tmpOut, audioPath, fileMp4Save.getPath());
                Logger.d("RecordMakeActivity", "ffmpeg_cmd : " + cmd);
                res = mFfmpeg.execute(cmd);
                if (res != 0) {
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_audio_error", "mix_audio_video");
                }

                if (FileUtil.exists(audioPath)) {
                    FileUtil.delete(audioPath);
                }
            } else {
                AnalyticsManager.Ins_Analytics.sendEvent("sing_audio_error", "generate_video");
            }
            // recordPath points at the final mp4 even when an earlier step failed. File.length
            // returns 0 for a missing file, which then becomes the stored size.
            mRecordSong.recordPath = fileMp4Save.getPath();
            mRecordSong.isVideo = true;
            mRecordSong.size = String.valueOf(new File(mRecordSong.recordPath).length());
            mRecordSong.uid = mRecordSong.uuid;
            mRecordSong.initStatus();
            mRecordSong.delayTime = mController.delayTime;

            // The previous thumbnail path is kept as a fallback in case no frame can be grabbed
            // below.
            if (mThumbFile != null) {
                mRecordSong.thumbPath = mThumbFile.getPath();
            }
            mRecordSong.recordate = System.currentTimeMillis();
            mRecordSong.recordDuration = MediaUtil.getDuration(mRecordSong.recordPath);
            mRecordSong.mRecordType = mRecordType;
            mRecordSong.isVideo = false;
            // If no frame can be grabbed, an event is sent and the task ends, leaving thumbPath as
            // set above. Otherwise the frame is center-cropped to 540x720 and saved under a
            // timestamped jpg name; thumbPath is replaced only if that save succeeds.
            Bitmap bm = MediaUtil.getFrame(mRecordSong.recordPath, 640);
            if (bm == null) {
                AnalyticsManager.Ins_Analytics.sendEvent("sing_audio_error", "generate_thumb");
                return null;
            } else {
                String thumbPath = StoragePaths.getDir(20) + "/" + System.currentTimeMillis() + ".jpg";
                File thumbFile = new File(thumbPath);
                if (thumbFile.exists()) {
                    thumbFile.delete();
                }
                Bitmap newBit = RecordVideoMakeFragment.centerCropBitmap(bm, 540 * 1.0F, 720 * 1.0F);
                if (ImageSaver.saveImage(newBit, thumbFile.getPath())) {
                    mThumbFile = thumbFile;
                    mRecordSong.thumbPath = mThumbFile.getAbsolutePath();
                }
            }
            Logger.d(TAG, "doInback end");
            return null;
        }

        /**
         * Below API 24 (Android 7.0) subtitles are skipped. The dialog closes, the record is added
         * to the database and the success views are shown. The same fallback runs when
         * initFfmpegConfig throws.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (Build.VERSION.SDK_INT < 24) {
                mProgressDialog.dismiss();
                /**
                 * 添加录音到数据库
                 */
                RecordDbHelper.getInstance().addRecord(mRecordSong);
                if (mSaveSuccessLayout != null) {
                    mSaveSuccessLayout.setVisibility(View.VISIBLE);
                    mHeaderLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            try {
                AnalyticsManager.Ins_Analytics.sendEvent("event_start_write_subtitle", "audio");
                initFfmpegConfig();
            } catch (Exception e) {
                mProgressDialog.dismiss();
                /**
                 * 添加录音到数据库
                 */
                RecordDbHelper.getInstance().addRecord(mRecordSong);
                if (mSaveSuccessLayout != null) {
                    mSaveSuccessLayout.setVisibility(View.VISIBLE);
                    mHeaderLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
            burnSubtitles();
        }

        /**
         * saveSrt writes the lyric as a subtitle file for the song name. An empty path means
         * nothing to burn, so the plain save is finished at once.
         */
        private void burnSubtitles() {
            String lyricPath = LyricManager.getInstance().saveSrt(mRecordSong.name);
            if (!StringUtil.isEmpty(lyricPath)) {
                String outPath = StoragePaths.getDir(20) + "/temp.mp4";
                if (FileUtil.exists(outPath)) {
                    FileUtil.delete(outPath);
                }
                // force_style picks the font registered under "MyFontName" in initFfmpegConfig.
                // Unlike the earlier stream copies, the subtitles filter makes ffmpeg re-encode
                // the video.
                String cmd = String.format("-i %s -vf subtitles=%s:force_style='FontName=MyFontName' %s", mRecordSong.recordPath, lyricPath, outPath);
                Log.d(TAG, String.format("FFmpeg process started with arguments\n'%s'.", cmd));
                mProgressDialog.setMessage("正在加入歌词...");
                mCancelText.setVisibility(View.VISIBLE);
                mDividerView.setVisibility(View.VISIBLE);
                mCancelText.setOnClickListener(RecordMakeFragment.this);
                // Runs asynchronously; SubtitleBurnCallback receives the output path to act on the
                // result. The dialog's cancel text is wired to onClick first so the job can be
                // stopped.
                mFfmpeg.execute(cmd, new SubtitleBurnCallback(this, outPath));
                Config.enableLogCallback(new FfmpegLogCallback(this));
            } else {
                mProgressDialog.dismiss();
                /**
                 * 添加录音到数据库
                 */
                RecordDbHelper.getInstance().addRecord(mRecordSong);
                if (mSaveSuccessLayout != null) {
                    mSaveSuccessLayout.setVisibility(View.VISIBLE);
                    mHeaderLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Registers the app's private "libs" folder as the font folder, mapping "MyFontName" to a
         * system font family. It sets FFREPORT so ffmpeg writes its report to ffreport.txt there.
         * An IOException falls through to onPostExecute's catch, which saves without subtitles.
         */
        protected void initFfmpegConfig() throws IOException {
            File libsDir = getActivity().getDir("libs", Context.MODE_PRIVATE);
            HashMap<String, String> fontDirectories = new HashMap<String, String>();
            fontDirectories.put("MyFontName", "宋体");
            Config.setFontDirectory(getActivity(), libsDir.getAbsolutePath(), fontDirectories);
            Config.setEnvironmentVariable("FFREPORT", String.format("file=%s", new File(libsDir.getAbsolutePath(), "ffreport.txt").getAbsolutePath()));
        }
    }

    private void initFfmpeg() {
        mFfmpeg = com.melnodex.ffmpeg.FfmpegManager.getInstance();
    }

    /**
     * Confirm and cancel are handled by RerecordConfirmListener and RerecordCancelListener; the
     * dialog only asks.
     */
    private void showRerecordDialog() {
        Dialog prompt = new AlertDialogBuilder(getActivity())
                .setMessage("您要重唱这首歌吗？")
                .setPositiveButton("确定", new RerecordConfirmListener(this))
                .setNegativeButton("取消", new RerecordCancelListener(this)).create();

        prompt.show();
    }

    /**
     * Edit views are hidden first. A repeated save or a missing recording stops before the
     * progress dialog appears.
     */
    final void saveRecord() {
        mController.hideEditViews();// 隐藏所有编辑view
        if (mSaved) {
            ToastUtil.show(getActivity(), "录音已经被保存");
            return;
        }
        if (mRecordSong == null) {
            return;
        }

        mProgressDialog.show();
        // The finish listener is registered before save() starts, so the studio's completion is
        // always caught.
        mSongStudio.setOnFinishListener(new SaveFinishListener(this));
        // 保存文件
        mRecordSong.duration = mSongStudio.getMillsByByte(mSongStudio.getRecordRosLength());
        mSongStudio.save();

        Logger.d(TAG, "begin save");

    }

    /**
     * Wraps the saved take in a one-item list for the upload screen. Logged-out users go to the
     * login page instead and stay on this screen.
     */
    private void uploadRecord() {
        SingVideoData accompanySong = new SingVideoData();
        accompanySong.name = mRecordSong.name;
        accompanySong.path = mRecordSong.recordPath;
        accompanySong.duration = mRecordSong.recordDuration;
        accompanySong.id = mRecordSong.bzid;
        accompanySong.size = mRecordSong.recordSize;
        accompanySong.thumb = mRecordSong.thumbPath;
        List<LocalMediaItem> list = new ArrayList<>();
        list.add(accompanySong);
        if (!UserManager.getInstance().isLogin()) {
            AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "show_login");
            UserLoginActivity.startWithUploadPage(getContext(), false);
        } else {
            // The record is updated, the upload screen is opened and addRecord is called, then
            // this activity finishes.
            RecordDbHelper.getInstance().updateRecord(mRecordSong);
            UploadActivity.startWithDatas(getContext(), list);
            /**
             * 添加录音到数据库
             */
            RecordDbHelper.getInstance().addRecord(mRecordSong);
            AnalyticsManager.Ins_Analytics.sendEvent("record_save_page", "click_upload");
            getActivity().finish();
        }
    }

    /**
     * Read only by setupSongStudio when the studio is created, so setPitch must be called before
     * onCreateView to change playback pitch.
     */
    private int mPitch = 0;

    public void setPitch(int pitch) {
        mPitch = pitch;
    }

    /**
     * For the VideoHeMissVideo media type, a clone whose banzouPath is the recording's
     * audioFileURL is given to the studio, so the original keeps its accompaniment path. If
     * cloning throws, the original song is used unchanged.
     */
    private void setupSongStudio() {
        if (mSong == null || mRecordSong == null) {
            getActivity().finish();
            return;
        }
        Song cloneSong = mRecordSong;
        if (cloneSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo) {
            try {
                cloneSong = (Song) mRecordSong.clone();
                cloneSong.banzouPath = cloneSong.audioFileURL;
            } catch (Exception e) {
            }
        }

        Logger.print("cloneSong:" + cloneSong);
        mSongStudio = new SongStudio2(cloneSong, false, mStreamDescription);

        Logger.d(TAG, "syncTime: " + mSyncTime);
        mSongStudio.setInitDelayTime(0);
        Logger.d(TAG, "syncTime: " + mSyncTime);
        mSongStudio.setPitch(mPitch);
        Song tmp = mRecordSong;
        // A non-negative startLine marks a sliced take. Playback runs from (cut_start_time −
        // OFFSET_TIME)/1000 to cut_end_time/1000 seconds, e.g. a 60000 end gives 60.0 s, and the
        // start delay makes up for the earlier start.
        if (tmp.startLine >= 0) {
            mSongStudio.setSlice(true, (tmp.cut_start_time - AppContext.OFFSET_TIME) / 1000.f, tmp.cut_end_time / 1000.f);
            mSongStudio.setStartDelay(AppContext.OFFSET_TIME - AppContext.LYRIC_SEEK_TIME);
        }
        if (mRecordType == 2) {
            mTitleText.setText(mSong.name);
        } else {
            mTitleText.setText("新的故事");
        }

        Logger.d(TAG, "mSong.banzouPath = " + mSong.banzouPath);
        // Starts the preview and reports it ready to the playback callback. The Handler is created
        // on the calling main thread, so the progress loop updates views on that thread.
        mSongStudio.preview();
        mPlaybackListener.onPrepared(null);

        mHandler = new Handler();

        /**
         * 进度
         */
        mHandler.removeCallbacks(mProgressUpdater);
        // Pending updater posts were removed on the line above, so only one loop runs even if this
        // method is entered again.
        mHandler.postDelayed(mProgressUpdater, REFRESH_DELAY_MS);

        /**
         * 歌词同步
         */
        LyricManager.getInstance().addListener(LyricController.getInstance());
        // The controller is added as a manager listener on the line above before the current lyric
        // is pushed, so later lyric changes also reach it.
        syncLyricTimeline();
    }

    private TextView mSaveText;

    /**
     * Cancelable, so back or a tap outside goes to ExitCancelListener rather than either button.
     */
    public void showExitDialog() {
        Dialog prompt = new AlertDialogBuilder(getActivity())
                .setCancelable(true)
                .setMessage("您是否保存当前演唱视频？")
                .setPositiveButton("保存视频", new ExitSaveListener(this))
                .setNegativeButton("直接退出", new ExitDirectlyListener(this))
                .create();
        prompt.setOnCancelListener(new ExitCancelListener(
                this));
        prompt.show();
    }

    /**
     * Finds and wires every view, including those inside the save dialog. It must run before
     * setupSongStudio and AudioEditPanel use them.
     */
    private void bindViews(ViewGroup rootView) {
        // 保存按钮
        mSaveText = (TextView) rootView.findViewById(R.id.tv_save);
        mPlayerLayout = (RelativeLayout) rootView.findViewById(R.id.record_player_layout);
        mPlayPauseLayout = (RelativeLayout) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay_layout);
        mSaveSuccessLayout = rootView.findViewById(R.id.ll_save_success);
        mHeaderLayout = rootView.findViewById(R.id.header_layout);
        rootView.findViewById(R.id.btn_upload).setOnClickListener(this);
        rootView.findViewById(R.id.btn_go_record_list).setOnClickListener(this);

        Logger.print("RecordMakeFragment.Song:" + mRecordSong.grade);
        Logger.print("RecordMakeFragment.Song:" + mRecordSong);
        // A sliced take has its score, grade and sentence scores cleared before anything is shown.
        if (mRecordSong.isSlice()) {
            mRecordSong.score = 0.0f;
            mRecordSong.grade = "";
            mRecordSong.sentenceScore = "";
        }

        // 返回按钮
        rootView.findViewById(R.id.head_back).setOnClickListener(this);

        // A color of 0 is fully transparent ARGB.
        int color = 0;
        rootView.findViewById(R.id.toning_linearlayout).setBackgroundColor(color);

        mVolumeLayout = rootView.findViewById(R.id.btn_tonging_delay_layout);
        mMoveLayout = rootView.findViewById(R.id.ll_voice_move);
        mEffectTab = (TextView) rootView.findViewById(R.id.tv_tab_effect);
        mEffectTab.getPaint().setFakeBoldText(true);
        mVolumeTab = (TextView) rootView.findViewById(R.id.tv_tab_volum);
        mVolumeTab.getPaint().setFakeBoldText(true);
        mVolumeTab.setOnClickListener(this);
        mMoveTab = (TextView) rootView.findViewById(R.id.tv_tab_move);
        mMoveTab.getPaint().setFakeBoldText(true);
        mMoveTab.setOnClickListener(this);
        // Runs the volume-tab branch of onClick to set the first tab styles and panel visibility.
        // That is why both panels and both tabs are bound just above.
        mVolumeTab.performClick();

        // 标题
        mTitleText = (TextView) rootView.findViewById(R.id.head_title);
        mTitleText.setVisibility(View.VISIBLE);
        /**
         * 底部控制栏
         */
        mRecordTimeText = (TextView) rootView.findViewById(R.id.record_time_escaped_text);
        mSeekBarText = (TextView) rootView.findViewById(R.id.seekbar_text);

        mSaveButton = rootView.findViewById(R.id.record_btn_save);
        mSaveButton.setOnClickListener(this);
        mRerecordButton = rootView.findViewById(R.id.record_btn_rerecord);
        mRerecordButton.setOnClickListener(this);
        mLyricView = (LyricView) rootView.findViewById(R.id.recordmusic_lyricsview_lyric);
        mSeekBar = (SeekBar) rootView.findViewById(R.id.record_progressbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mPlayPauseButton = (ImageView) rootView.findViewById(R.id.playmusic_imgbtn_pauseorplay);
        mPlayPauseButton.setOnClickListener(this);
        // 进度对话框
        mProgressDialog = new SaveProgressDialog(getActivity());

        // Non-cancelable so back cannot dismiss the dialog during a save; key presses go to
        // mDialogKeyListener. The round bar, cancel text, divider and status icon are looked up
        // inside the dialog.
        mProgressDialog.setOnKeyListener(mDialogKeyListener);
        mProgressDialog.setCancelable(false);
        mRoundProgressBar = (RoundProgressBar) mProgressDialog.findViewById(R.id.roundProgressBar);
        mCancelText = (TextView) mProgressDialog.findViewById(R.id.tv_cancel);
        // Hidden until burnSubtitles shows it, so the cancel option appears only during subtitle
        // burning.
        mCancelText.setVisibility(View.GONE);
        mDividerView = mProgressDialog.findViewById(R.id.v_divide);
        mDividerView.setVisibility(View.GONE);
        mSaveStatusView = (ImageView) mProgressDialog.findViewById(R.id.save_statu);
    }

    private ImageView mSaveStatusView;

    /**
     * Left empty: bindViews registers mSeekListener on the seek bar instead of this fragment.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
