/*
 * Runs a karaoke recording screen. It downloads the backing track, lyrics and optional original
 * vocal, starts a camera live-push session to a fixed RTMP address, and records the pushed stream
 * to local MP4 segments while the backing track plays through the audio effect panel. Each pause
 * stops the recorder and points recordPath at a new numbered file, and each resume appends that
 * path to segmentPaths. Finishing either renames a single segment or merges several with
 * VideoComposer, then hands the song to SaveActivity. The flags recording, started, countingDown
 * and livePushing decide which clicks, dialogs and lifecycle callbacks act, and each confirmation
 * dialog pauses the running take right after it opens. In audio mode the stream carries captures
 * of the lyric layout set as the pusher's pause image, while in video mode the current lyric line
 * is drawn as a text watermark.
 */
package com.melnodex.oldboy.sing;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.storage.StoragePaths;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.bean.BanzouBean;
import com.melnodex.oldboy.data.bean.LocalSong;
import com.melnodex.oldboy.data.bean.Song;
import com.melnodex.oldboy.media.PlayerEvents.PrepareListener;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.sing.earback.EarbackManager;
import com.melnodex.oldboy.sing.earback.EarphoneUtils;
import com.melnodex.oldboy.sing.lyric.LyricController;
import com.melnodex.oldboy.sing.lyric.LyricManager;
import com.melnodex.oldboy.sing.lyric.LyricRender;
import com.melnodex.oldboy.sing.lyric.Sentence;
import com.melnodex.oldboy.sing.lyric.view.KalaOKLyricView;
import com.melnodex.oldboy.sing.lyric.view.LyricView;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.adapter.LyricSentenceAdapter;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.widget.AudioEffectPanel;
import com.melnodex.oldboy.ui.widget.FlikerProgressBar;
import com.melnodex.oldboy.ui.widget.SimpleRoundProgress;
import com.melnodex.oldboy.utils.PreferenceUtils;
import com.tencent.liteav.audio.TXAudioEffectManager;
import com.melnodex.oldboy.live.common.widget.beauty.BeautyKit;
import com.tencent.liteav.demo.beauty.model.BeautyInfo;
import com.tencent.liteav.demo.beauty.model.ItemInfo;
import com.tencent.liteav.demo.beauty.model.TabInfo;
import com.tencent.liteav.demo.beauty.view.BeautyPanel;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.melnodex.common.util.FileUtils2;
import okhttp3.OkHttpClient;

/**
 * Implements the pusher's push and record callbacks, the music-play observer for the backing
 * track, the record-type radio listener, the audio effect listener and one click handler for all
 * buttons, so most behaviour is dispatched by view id or event code inside this class.
 */
public class SingActivity extends BaseActivity implements ITXLivePushListener,
        TXAudioEffectManager.TXMusicPlayObserver, RadioGroup.OnCheckedChangeListener,
        AudioEffectPanel.AudioEffectListener, View.OnClickListener, TXRecordCommon.ITXVideoRecordListener {

    private static final String TAG = "SingActivity";

    private static final int RECORD_TYPE_VIDEO = 1;
    private static final int RECORD_TYPE_AUDIO = 2;

    private static final int SAMPLE_RATE_16K = 16000;
    private static final int SAMPLE_RATE_48K = 48000;
    /**
     * Key slider position carried between recordings; -1 when none was chosen.
     */
    public static int progress = -1;

    /**
     * Read from the "song" intent extra in initViews; download callbacks update its paths and
     * download flags in place, and the finish paths read them when the recording is saved.
     */
    private Song song;
    /**
     * Elapsed milliseconds of the backing track as last reported by onPlayProgress; it feeds the
     * time label and the five-second minimum checked before the finish dialog.
     */
    private long playPosition;
    private long playDuration;

    private TextView bgmButton;
    /**
     * Radio button id of the mode currently in effect, compared in onCheckedChanged so that
     * callbacks which only repeat or restore the current choice do nothing.
     */
    private int checkedRecordType;

    private BeautyPanel beautyPanel;
    private LyricView lyricView;
    private ImageView recordButton;
    private ImageView countDownView;
    private KalaOKLyricView kalaLyricView;

    private TXCloudVideoView cloudVideoView;
    private ImageView defaultImage;
    private TextView timeText;
    private LinearLayout bottomBar;
    private AudioEffectPanel audioEffectPanel;
    private RecyclerView lyricRecycler;
    private ComposeProgressDialog composeDialog;
    private SimpleRoundProgress roundProgress;
    private View switchCameraView;
    private View beautyButton;

    private RelativeLayout loadFailedLayout;
    private TextView reloadButton;

    /**
     * Beauty style and levels passed to setBeautyFilter on every startLivePush call.
     */
    private int beautyLevel = 5;
    private int beautyStyle = 0;
    private int whitenessLevel = 3;
    private int ruddyLevel = 2;

    /**
     * True while the front camera is in use; startLivePush switches camera after starting the
     * preview when this is false, so a restarted push keeps the user's choice.
     */
    private boolean frontCamera = true;

    /**
     * Passed to setVideoResolution in startLivePush before setPushScene runs; setPushScene(7) then
     * stores 30 here, so the first push uses 1 and any later push uses 30.
     */
    private int videoQuality = 1;
    private TXLivePusher livePusher;
    private TXLivePushConfig pushConfig;

    private OkHttpClient okHttpClient = null;

    /**
     * Set only after startPusher returns something other than -5, and cleared by stopLivePush;
     * clicks that would start a take are refused while it is false.
     */
    private boolean livePushing;
    /**
     * While true, onClick refuses every button with an initialising toast.
     */
    private boolean initializing = false;
    /**
     * Last lyric-line watermark built by the line-change listener in video mode.
     */
    private Bitmap watermarkBitmap;

    private long startTime;

    /**
     * Renderer currently registered with the lyric controller; setupLyric swaps it, onResume adds
     * it again and onDestroy removes it.
     */
    private LyricRender lyricRender;

    private RadioGroup recordTypeGroup;

    private RelativeLayout audioViewLayout;
    private LinearLayout settingLayout;
    private TextView finishButton;

    private PhoneStateListener phoneStateListener = null;

    private TextView originSingText;
    private ImageView originIcon;
    private String lyricText;
    private ImageView watermarkView;
    /**
     * True while a take runs or while its countdown is pending; the record button, onPause and
     * onResume all branch on it, and pauseForSegment does nothing while it is false.
     */
    private boolean recording = false;
    /**
     * File that the next startRecording call writes to and appends to segmentPaths.
     */
    private String recordPath = "";

    private View loadingView;
    /**
     * True once the backing track and original vocal have been loaded for the current take; only
     * pauseRecording clears it, so it separates a fresh start from a resume.
     */
    private boolean started = false;
    private RadioButton videoRadio;
    private RadioButton audioRadio;

    /**
     * Number used for the next segment file name: the first take writes bzid.mp4 and each pause
     * moves on to bzid-2.mp4, bzid-3.mp4 and so on. resetRecording does not lower it, so numbering
     * continues after a re-record.
     */
    private int segmentIndex = 1;
    /**
     * Every path passed to startRecording, in order; finishing merges them when there are two or
     * more and renames the single file when there is one.
     */
    private ArrayList<String> segmentPaths = new ArrayList<>();

    /**
     * Together with audio mode, decides whether push event 1002 pauses the pusher.
     */
    private boolean pauseOnEvent = false;

    /**
     * True while the countdown runnable is pending; onClick and onCheckedChanged both ignore input
     * while it is set.
     */
    private boolean countingDown = false;
    /**
     * Created on the thread that constructs the activity, so the countdown steps posted to it run
     * on the UI thread; handleMessage adds nothing to the default behaviour.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
    /**
     * True while a download started here is in flight; onDestroy cancels the download client only
     * when it is set.
     */
    private FlikerProgressBar downloadProgressBar;
    private boolean downloading = false;

    /**
     * Chooses the karaoke lyric view (video mode) or the plain lyric view (audio mode) when
     * setupLyric picks a renderer.
     */
    private boolean showKalaLyric = true;

    /**
     * Converts the backing-track bean to a Song and passes it under the "song" extra that
     * initViews reads back.
     */
    public static void startSing(FragmentActivity activity, BanzouBean model) {
        Intent intent = new Intent(activity, SingActivity.class);
        intent.putExtra("song", model.toSong());
        activity.startActivity(intent);
    }

    //弹出重录的提示弹窗
    private void showRerecordDialog() {
        AnalyticsManager.Ins_Analytics.sendEvent("sing_rerecord_pop_event", "show");
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setMessage("您要重唱这首歌吗？").setRightButton("重唱", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                // resetRecording deletes every segment and restores the base file name before the
                // countdown starts a fresh take.
                resetRecording();
                startCountDown(false, 3);
                AnalyticsManager.Ins_Analytics.sendEvent("sing_rerecord_pop_event", "click_yes");
            }
        }).setLeftButton("取消", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                startCountDown(false, 3);
                AnalyticsManager.Ins_Analytics.sendEvent("sing_rerecord_pop_event", "click_cancel");
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        // A running take is paused right after the dialog opens. Both buttons restart the countdown to
        // resume, and the re-record button also wipes the take first.
        pauseForSegment();
        // pauseForSegment checks recording itself, so the flag is cleared only after the pause;
        // clearing it first would skip the pause entirely.
        recording = false;
    }

    //重录初始化，清除资源，重新配置生成视频的一些参数
    private void resetRecording() {
        // Stops the backing track, the original vocal and the recorder, and clears started so the
        // next startRecording loads both tracks from the beginning.
        pauseRecording();
        // Deleting all segment files and emptying the list means a later finish only sees takes
        // recorded after this reset.
        if (segmentPaths != null) {
            for (int i = 0; i < segmentPaths.size(); i++) {
                FileUtils2.deleteFile(segmentPaths.get(i));
            }
            segmentPaths.clear();
        }
        // Position returns to zero so the time label and the finish length check start over.
        playPosition = 0;
        timeText.setText("倒计时 " + DurationFormatter.formatElapsed(0) + "/" + DurationFormatter.formatElapsed(playDuration));
        if (lyricView instanceof LyricView) {
            ((LyricView) lyricView).textReset();
        }

        // The cover kept from an earlier take is deleted and forgotten, so onRecordComplete adopts
        // the next take's cover as the thumbnail.
        String thumbPath = song.thumbPath;
        if (thumbPath != null) {
            FileUtils2.deleteFile(thumbPath);
            song.thumbPath = null;
        }

        //设置水印
        Bitmap textBitmap = ImageUtils.createTextBitmap(song.name, (int) DensityUtils2.dpToPx(20),
                getResources().getColor(com.melnodex.oldboy.R.color.theme_color), getResources().getColor(com.melnodex.oldboy.R.color.white));

        // The song name replaces any lyric watermark, centred on a 1080 by 1920 frame and lifted
        // 20 dp from the bottom; for a 400 by 60 px bitmap at 3x density, x = (1080 - 400) / 2 =
        // 340 and y = 1920 - 60 - 60 = 1800.
        int width = 1080;
        int height = 1920;
        int pickViewX = (width - textBitmap.getWidth()) / 2;
        int pickViewY = height - textBitmap.getHeight() - (int) DensityUtils2.dpToPx(20);
        pushConfig.setWatermark(textBitmap, pickViewX, pickViewY);

        livePusher.setConfig(pushConfig);

        // The next take starts again in the base file name, which the deletion loop above has
        // already removed.
        recordPath = StoragePaths.getDirPath(20) + "/" + song.bzid + ".mp4";
    }

    /**
     * Hides the camera and shows the audio layout. After 500 ms it captures that layout as a
     * bitmap, installs it as the pusher's pause image and pauses the pusher, so the stream carries
     * the still picture instead of camera frames. The delay lets the newly visible layout be drawn
     * before the capture.
     */
    private void switchToAudioMode(boolean fullMode) {
        showKalaLyric = false;
        audioRadio.setChecked(true);
        cloudVideoView.setVisibility(View.GONE);
        defaultImage.setVisibility(View.VISIBLE);
        audioViewLayout.setVisibility(View.VISIBLE);
        beautyButton.setVisibility(View.GONE);
        switchCameraView.setVisibility(View.GONE);
        audioViewLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageUtils.captureView(audioViewLayout);
                pushConfig.setPauseImg(bitmap);
                pushConfig.setPauseImg(100000, 5);
                livePusher.setConfig(pushConfig);
                livePusher.pausePusher();
            }
        }, 500);
    }

    /**
     * Resumes the pusher so live camera frames replace the pause image, and brings back the camera
     * and beauty buttons hidden in audio mode.
     */
    private void switchToVideoMode() {
        showKalaLyric = true;
        videoRadio.setChecked(true);
        livePusher.resumePusher();
        cloudVideoView.setVisibility(View.VISIBLE);
        defaultImage.setVisibility(View.GONE);
        audioViewLayout.setVisibility(View.GONE);
        beautyButton.setVisibility(View.VISIBLE);
        switchCameraView.setVisibility(View.VISIBLE);
    }

    //弹出结束录制的确认弹窗
    private void showFinishDialog() {
        // Not cancelable, so the take stays paused until one of the two buttons is chosen; the
        // continue button resumes through a three-second countdown.
        AnalyticsManager.Ins_Analytics.sendEvent("sing_finish_pop_event", "show");
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage(getString(com.melnodex.oldboy.R.string.alert_record_end))
                .setRightButton("确认结束", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        EventLogger.logSingFinish(song.bzid);
                        // Nothing is saved unless the push is live. With two or more segments they
                        // are merged asynchronously; with one, it is renamed to a timestamped name
                        // and handed to SaveActivity; with none, the handler returns here after
                        // the push has already been stopped.
                        if (livePushing) {
                            //停止推流
                            stopLivePush();
                            if (segmentPaths.size() > 1) {
                                composeSegments();
                            } else {
                                if (segmentPaths.size() < 1) {
                                    return;
                                }
                                String recordName = "我的作品" + System.currentTimeMillis();
                                song.recordPath = StoragePaths.getDirPath(20) + "/" + recordName + ".mp4";
                                FileUtil2.renameFile(segmentPaths.get(0), song.recordPath);
                                SaveActivity.launch(SingActivity.this, song);

                                // 删除分段文件
                                FileUtil2.deleteFile(segmentPaths.get(0));

                                finish();
                            }
                        }
                        AnalyticsManager.Ins_Analytics.sendEvent("sing_finish_pop_event", "click_yes");
                    }
                }).setLeftButton("继续演唱", new CommonDialog.DialogClickListener() {
            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                startCountDown(false, 3);
                AnalyticsManager.Ins_Analytics.sendEvent("sing_finish_pop_event", "click_cancel");
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        pauseForSegment();
        recording = false;
    }

    //弹出切换模式的弹窗
    private void showSwitchModeDialog(final int checkedId) {
        // Asks before changing mode mid-take, because the change restarts recording. Confirming
        // wipes the take and stores checkedId before switching, so the radio callback fired by
        // setChecked sees no change; it then rebuilds the lyric renderer for the new mode and
        // counts down again. Cancelling checks the other radio again, which fires onCheckedChanged
        // with the old id; that id still equals checkedRecordType, so the callback does nothing.
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        Dialog dialog = builder.setMessage("切换演唱模式，将重新开始录制")
                .setRightButton("确定切换", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        resetRecording();
                        checkedRecordType = checkedId;
                        if (checkedId == com.melnodex.oldboy.R.id.rb_re_audio) {
                            switchToAudioMode(true);
                            AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_audio");
                        } else if (checkedId == com.melnodex.oldboy.R.id.rb_re_video) {
                            switchToVideoMode();
                            AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_video");
                        }
                        setupLyric();
                        startCountDown(false, 3);
                    }
                }).setLeftButton("取消", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog) {
                        dialog.dismiss();
                        switch (checkedId) {
                            case com.melnodex.oldboy.R.id.rb_re_audio:
                                videoRadio.setChecked(true);
                                break;
                            case com.melnodex.oldboy.R.id.rb_re_video:
                                audioRadio.setChecked(true);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        // Dismissing with back or an outside touch restores the radio in the same way as the
        // cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                switch (checkedId) {
                    case com.melnodex.oldboy.R.id.rb_re_audio:
                        videoRadio.setChecked(true);
                        break;
                    case com.melnodex.oldboy.R.id.rb_re_video:
                        audioRadio.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
        pauseForSegment();
        recording = false;
    }

    /**
     * Writes all segments into one timestamped MP4 through VideoComposer while the non-cancelable
     * progress dialog is shown. The finish callback moves to the UI thread and ignores a closing
     * activity. Success opens SaveActivity, deletes the segment files and closes this screen;
     * failure restarts the push, wipes the take and counts down again for a new attempt.
     */
    private void composeSegments() {
        String recordName = "我的作品" + System.currentTimeMillis();
        song.recordPath = StoragePaths.getDirPath(20) + "/" + recordName + ".mp4";
        AnalyticsManager.Ins_Analytics.sendEvent("event_sing_compose_state", "开始合并");
        VideoComposer videoComposer = new VideoComposer(segmentPaths, song.recordPath);
        composeDialog.show();
        //设置视频合成监听
        videoComposer.setComposeListener(new VideoComposer.ComposeCallback() {
            @Override
            public void onComposeFinished(final boolean succeed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        if (succeed) {
                            composeDialog.dismiss();
                            SaveActivity.launch(SingActivity.this, song);
                            // 删除分段文件
                            for (int i = 0; i < segmentPaths.size(); i++) {
                                FileUtils2.deleteFile(segmentPaths.get(i));
                            }
                            finish();
                            AnalyticsManager.Ins_Analytics.sendEvent("event_sing_compose_state", "成功");
                        } else {
                            composeDialog.dismiss();
                            startLivePush();
                            resetRecording();
                            startCountDown(false, 3);
                            CustomToast.show("很抱歉，保存失败，请您重新演唱");
                            AnalyticsManager.Ins_Analytics.sendEvent("event_sing_compose_state", "失败");
                        }
                    }
                });
            }

            @Override
            public void onComposeProgress(final long ms, long maxMs) {
                if (isFinishing()) {
                    return;
                }
                // Converts elapsed time to a whole percentage for the ring; 30000 of 120000 ms
                // gives 25.
                int progress = (int) (ms * 100 / maxMs);
                roundProgress.setProgress(progress);
            }

        });
        videoComposer.start();
    }

    /**
     * Starts recording to recordPath and appends it to segmentPaths, so pauseForSegment must move
     * recordPath on between calls or the same file would be listed twice. On a fresh start it
     * loads the backing track into track 0 of the effect panel and, when an original-vocal URL
     * exists, queues that vocal in the audio player. On a resume it only continues both players.
     */
    private void startRecording() {
        // onDestroy clears the effect panel; without it nothing is started, including the
        // recorder.
        if (audioEffectPanel == null) {
            return;
        }

        recordButton.setImageResource(com.melnodex.oldboy.R.drawable.ic_recording);
        livePusher.startRecord(recordPath);
        segmentPaths.add(recordPath);

        if (!started) {
            started = true;
            LocalSong bgm = new LocalSong();
            bgm.path = song.banzouPath;
            audioEffectPanel.setTrack(0, bgm);

            // Songs without an original-vocal URL return here after the backing track is set, so
            // the take records with the backing track alone.
            if (StringUtils.isEmpty(song.originUrl)) {
                return;
            }
            CommonBean commonBean = new CommonBean();
            commonBean.mDUrl = song.originUrl;
            commonBean.mFilePath = song.originPath;
            commonBean.mName = "原唱";
            List<CommonBean> beans = new ArrayList<>();
            beans.add(commonBean);
            PlayerManager.getAudioController().playList(null, beans, 0);
            // When the original vocal is ready, the source type follows the toggle label: after a
            // tap on 原唱 the label reads 伴奏 and type 1 is used, otherwise type 0.
            AudioPlayerImpl.getInstance().setPrepareListener(new PrepareListener() {
                @Override
                public void onPrepare() {
                    if ("伴奏".equals(originSingText.getText())) {
                        PlayerManager.getAudioController().setSourceType(1);
                    } else {
                        PlayerManager.getAudioController().setSourceType(0);
                    }
                }
            });

        } else {
            // Resumes the backing track and toggles the original-vocal player back, matching the
            // pausePlayback and togglePlay done in pauseForSegment.
            audioEffectPanel.resumePlayback();
            PlayerManager.getAudioController().togglePlay();
        }

    }

    private boolean startLivePush() {
        String rtmpURL = "rtmp://livepush.example/live/STREAM_NAME?bizid=BIZ_ID&txSecret=TX_SECRET&txTime=TX_TIME";
        if (!TextUtils.isEmpty(rtmpURL)) {
            String[] strArray = rtmpURL.split("###");
            if (strArray.length > 0) {
                rtmpURL = strArray[0];
            }
        }
        if (TextUtils.isEmpty(rtmpURL) || !rtmpURL.trim().toLowerCase().startsWith("rtmp://")) {
            return false;
        }
        cloudVideoView.setVisibility(View.VISIBLE);
        livePusher.setPushListener(this);
        livePusher.setVideoRecordListener(this);
        //  加载默认背景图
        loadDefaultImage(getResources(), com.melnodex.oldboy.R.drawable.default_sing);
        pushConfig.setPauseFlag(1);
        pushConfig.setVideoResolution(videoQuality);

        //  设置美颜参数
        livePusher.setBeautyFilter(beautyStyle, beautyLevel, whitenessLevel, ruddyLevel);

        livePusher.setMute(false);
        livePusher.setMirror(true);
        cloudVideoView.showLog(false);

        //设置水印
        Bitmap textBitmap = ImageUtils.createTextBitmap(song.name, (int) DensityUtils2.dpToPx(20),
                getResources().getColor(com.melnodex.oldboy.R.color.theme_color), getResources().getColor(com.melnodex.oldboy.R.color.white));

        int width = 1080;
        int height = 1920;
        int pickViewX = (width - textBitmap.getWidth()) / 2;
        int pickViewY = height - textBitmap.getHeight() - (int) DensityUtils2.dpToPx(20);
        pushConfig.setWatermark(textBitmap, pickViewX, pickViewY);

        pushConfig.setTouchFocus(false);
        pushConfig.setEnableZoom(false);
        //关闭纯音频推流
        pushConfig.enablePureAudioPush(false);

        livePusher.setConfig(pushConfig);
        setPushScene(7, true);
        livePusher.startCameraPreview(cloudVideoView);
        //未使用前置摄像头时切换摄像头
        if (!frontCamera) {
            livePusher.switchCamera();
        }
        //启动推流
        int ret = livePusher.startPusher(rtmpURL.trim());
        // license 校验失败
        if (ret == -5) {
            // A -5 return shows the retry layout and reports device, OS and network type;
            // livePushing stays false, so no take can start until a reload succeeds.
            loadFailedLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            AnalyticsManager.Ins_Analytics.sendEvent("push_error", "license_fail");
            HashMap<String, String> map = new HashMap<>();
            map.put("reason", "license_fail");
            map.put("device", SystemUtils.getDeviceModel());
            map.put("os", SystemUtils.getOsVersion());
            map.put("net", NetworkUtils.getNetType());
            AnalyticsManager.Ins_Analytics.sendEvent("sing_push_error_detail", map);
            return false;
        }
        // Stereo 48 kHz audio is applied again after the push has started, on the config the
        // pusher now holds.
        TXLivePushConfig txLivePushConfig = livePusher.getConfig();
        txLivePushConfig.setAudioChannels(2);
        txLivePushConfig.setAudioSampleRate(SAMPLE_RATE_48K);
        livePusher.setConfig(txLivePushConfig);

        livePushing = true;
        return true;
    }

    //停止录制
    private void pauseRecording() {
        // Full stop used by resetRecording. Unlike pauseForSegment, it stops the players instead
        // of pausing them and clears started, so the next startRecording loads both tracks from
        // their start.
        audioEffectPanel.stopPlayback();
        PlayerManager.getAudioController().stop();
        started = false;
        recordButton.setImageResource(com.melnodex.oldboy.R.drawable.ic_record_pause);
        timeText.setText("暂停中 " + DurationFormatter.formatElapsed(playPosition) + "/" + DurationFormatter.formatElapsed(playDuration));
        livePusher.stopRecord();
    }

    /**
     * The push listener is cleared before stopPusher, so no further push events reach this
     * activity during teardown. The pause image is dropped, and livePushing is cleared so record
     * buttons are refused until the push restarts.
     */
    private void stopLivePush() {
        livePusher.stopBGM();
        livePusher.stopCameraPreview(true);
        livePusher.setPushListener(null);
        livePusher.stopPusher();
        livePusher.stopRecord();

        cloudVideoView.setVisibility(View.GONE);
        pushConfig.setPauseImg(null);
        livePushing = false;
    }

    /**
     * Shows a countdown image that steps once a second on the handler, and starts recording when
     * it reaches zero. With count 3 the three image appears at once, two after 1 s, one after 2 s,
     * and recording begins after 3 s. With 5 the images run five, four, three, two, one and
     * recording begins after 5 s. countingDown blocks clicks and mode changes for the whole span.
     */
    private void startCountDown(boolean pause, final int count) {
        countingDown = true;
        countDownView.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1f, 0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleX", 1f, 1.2f, 0f).setDuration(500).start();
        ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0f).setDuration(500).start();
        if (count == 5) {
            countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_five);
        } else {
            countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_three);
        }
        handler.postDelayed(new Runnable() {
            // Each run decrements this copy of count, so the same runnable reposts itself until
            // the value reaches zero.
            private int time = count;

            @Override
            public void run() {
                time -= 1;
                if (time == 4) {
                    countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_four);
                    handler.postDelayed(this, 1000);
                } else if (time == 3) {
                    countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_three);
                    handler.postDelayed(this, 1000);
                } else if (time == 2) {
                    countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_two);
                    handler.postDelayed(this, 1000);
                } else if (time == 1) {
                    countDownView.setImageResource(com.melnodex.oldboy.R.drawable.bg_record_one);
                    handler.postDelayed(this, 1000);
                } else {
                    // Cleared before the finishing check, so an activity that is closing does not
                    // keep input blocked.
                    countingDown = false;
                    if (isFinishing()) {
                        return;
                    }
                    countDownView.setVisibility(View.GONE);

                    handler.removeCallbacks(this);
                    //倒计时结束，开始录制
                    startRecording();
                    // Setting recording here as well as in the record button means a countdown
                    // started from a dialog or from onResume also marks the take as running.
                    recording = true;
                }

                // The fade-and-shrink animation is replayed on every tick, including the last one
                // after the view has been hidden.
                ObjectAnimator.ofFloat(countDownView, "alpha", 0.9f, 1f, 0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleX", 1f, 1.2f, 0f).setDuration(500).start();
                ObjectAnimator.ofFloat(countDownView, "scaleY", 1f, 1.2f, 0f).setDuration(500).start();
            }
        }, 1000);
    }

    //取消监听
    private void unlistenPhoneState() {
        // Passing LISTEN_NONE with the same listener object stops the call-state callbacks
        // registered in listenPhoneState.
        TelephonyManager phoneMgr = (TelephonyManager) getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        phoneMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Hands the lyric manager's current lyric to the controller and positions it at time zero, so
     * the first line is shown before playback starts.
     */
    private void refreshLyric() {
        //把当前歌词传给歌词控制器
        LyricController.getInstance().onLyricChangge(
                LyricManager.getInstance().getCurrentLyric());
        //更新第一句歌词
        LyricController.getInstance().updateByTime(0);
    }

    /**
     * Decodes the default picture and installs it both on defaultImage and as the pusher's pause
     * image. Reading the resource's TypedValue first gives its stored density; that density
     * becomes inTargetDensity, so decodeResource returns the bitmap at its stored size rather than
     * scaling it to the screen.
     */
    private void loadDefaultImage(final Resources res, final int id_temp) {
        Bitmap defaultBitmap = null;
        final int id = id_temp;
        final String picPath = "";
        if (TextUtils.isEmpty(picPath)) {
            final TypedValue value = new TypedValue();
            res.openRawResource(id, value);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTargetDensity = value.density;
            defaultBitmap = BitmapFactory.decodeResource(res, id, opts);
        } else {
            String[] nameStr = picPath.split("/");
            String name = nameStr[nameStr.length - 1];
            String filePath = StoragePaths.getDirPath(1) + "/" + name;
            if (FileUtil2.isValidPath(filePath)) {
                final TypedValue value = new TypedValue();
                res.openRawResource(id, value);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inTargetDensity = value.density;
                defaultBitmap = BitmapFactory.decodeFile(filePath, opts);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bmp = null;
                        try {
                            URL url = new URL(picPath);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            bmp = BitmapFactory.decodeStream(is);
                            FileUtil2.saveBitmap(bmp, StoragePaths.getDirPath(1), name, 100);
                        } catch (IOException e) {
                            //下载失败，使用默认图
                            final TypedValue value = new TypedValue();
                            res.openRawResource(id, value);
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inTargetDensity = value.density;
                            bmp = BitmapFactory.decodeResource(res, id, opts);
                        }
                        if (bmp != null) {
                            final Bitmap finalBmp = bmp;
                            defaultImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    defaultImage.setImageBitmap(finalBmp);
                                    pushConfig.setPauseImg(finalBmp);
                                    pushConfig.setPauseImg(100000, 5);
                                    livePusher.setConfig(pushConfig);
                                }
                            });
                        }

                    }
                }).start();
            }
        }
        if (defaultBitmap != null) {
            defaultImage.setImageBitmap(defaultBitmap);
            pushConfig.setPauseImg(defaultBitmap);
            pushConfig.setPauseImg(100000, 5);
            livePusher.setConfig(pushConfig);
        }
    }

    /**
     * Returns true when any file this song needs is not on disk yet: always the backing track, the
     * lyric file when hasLyricx is set, and the original vocal only when both hasLyricx and
     * hasOrigin are set. For example, hasLyricx true, hasOrigin false, isDownBz true and
     * isDownLyric false gives true.
     */
    private boolean needsDownload() {
        if (song.hasLyricx) {
            if (song.hasOrigin) {
                return !song.isDownBz || !song.isDownOrigin || !song.isDownLyric;
            } else {
                return !song.isDownBz || !song.isDownLyric;
            }
        } else {
            return !song.isDownBz;
        }
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
    }

    // 格式化推流状态信息
    private String formatNetStatus(Bundle bundle) {
        // Lays the status bundle out as four fixed-width rows of three, four, three and two
        // columns; each %-Ns left-aligns its value and pads it with spaces to N characters, so
        // "CPU:12%" fills a 14-character column.
        String format = "%-14s %-14s %-12s\n%-8s %-8s %-8s %-8s\n%-14s %-14s %-12s\n%-14s %-14s";
        String netStatus = String.format(format,
                "CPU:" + bundle.getString("CPU_USAGE"),
                "RES:" + bundle.getInt("VIDEO_WIDTH") + "*" + bundle.getInt("VIDEO_HEIGHT"),
                "SPD:" + bundle.getInt("NET_SPEED") + "Kbps",
                "JIT:" + bundle.getInt("NET_JITTER"),
                "FPS:" + bundle.getInt("VIDEO_FPS"),
                "GOP:" + bundle.getInt("VIDEO_GOP") + "s",
                "ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:" + bundle.getInt("AUDIO_CACHE") + "|" + bundle.getInt("VIDEO_CACHE"),
                "DRP:" + bundle.getInt("AUDIO_DROP") + "|" + bundle.getInt("VIDEO_DROP"),
                "VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + bundle.getString("SERVER_IP"),
                "AUDIO:" + bundle.getString("AUDIO_PLAY_INFO"));
        return netStatus;
    }

    /**
     * The reload button shares the activity's click handler, where it restarts the push and
     * returns to the loading view.
     */
    private void bindLoadFailedViews() {
        loadFailedLayout = (RelativeLayout) findViewById(com.melnodex.oldboy.R.id.load_failed_layout);
        reloadButton = (TextView) findViewById(com.melnodex.oldboy.R.id.btn_reload);
        reloadButton.setOnClickListener(this);
    }

    /**
     * The listener captures livePusher when it is built, so this must run after initPusher; it
     * pauses or resumes that pusher on call-state changes.
     */
    private void listenPhoneState() {
        /*
         * 监听电话状态
         */
        phoneStateListener = new PhoneCallPauseListener(livePusher);
        TelephonyManager phoneMgr = (TelephonyManager) getApplicationContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        phoneMgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Rebuilds the lyric display for the current mode and song. It picks the karaoke or plain view
     * as renderer, keeps it hidden while the loading view is visible, and prefers lyric text over
     * the lyric file. It removes every renderer from the controller before adding the chosen one,
     * fills the sentence list, and installs a line-change listener that updates the picture the
     * stream shows. It runs at startup, on each mode switch and when a lyric file finishes
     * downloading.
     */
    private void setupLyric() {
        //将歌词控制器设置为歌词管理器的监听者
        LyricManager.getInstance().addListener(LyricController.getInstance());
        //将最新的歌词刷出来
        refreshLyric();
        lyricText = song.lyric;

        // The views are looked up on the first call and reused by later calls.
        if (lyricView == null) {
            //============================将View和歌词的显示器绑定============================
            lyricView = (LyricView) findViewById(com.melnodex.oldboy.R.id.lyricview);
            kalaLyricView = (KalaOKLyricView) findViewById(com.melnodex.oldboy.R.id.kala_view);
        }
        if (showKalaLyric) {
            lyricRender = kalaLyricView;
            if (loadingView.getVisibility() == View.VISIBLE) {
                kalaLyricView.setVisibility(View.GONE);
            } else {
                kalaLyricView.setVisibility(View.VISIBLE);
            }
            lyricView.setVisibility(View.GONE);
        } else {
            lyricRender = lyricView;
            if (loadingView.getVisibility() == View.VISIBLE) {
                lyricView.setVisibility(View.GONE);
            } else {
                lyricView.setVisibility(View.VISIBLE);
            }

            kalaLyricView.setVisibility(View.GONE);
        }

        //============================设置歌词============================
        LyricManager.getInstance().setCurrentLyric("");
        // The lyric was emptied first, so with neither text nor file the previous lyric does not
        // stay on screen; text wins when both exist.
        if (!TextUtils.isEmpty(lyricText)) {
            //设置歌词文本
            LyricManager.getInstance().setCurrentLyric(lyricText);
        } else if (!TextUtils.isEmpty(song.lyricxPath)) {
            //将歌词文件交给歌词管理者
            LyricManager.getInstance().setCurrentLyric(new File(song.lyricxPath));
        }

        //将歌词管理者包含的歌词给歌词显示器
        LyricController.getInstance().onLyricChangge(
                LyricManager.getInstance().getCurrentLyric());
        //清除所有显示器
        LyricController.getInstance().clearRender();
        //将自定义的歌词显示器加入歌词管理者的显示器群组
        LyricController.getInstance().addRender(lyricRender);
        lyricView.postInvalidate();
        List<Sentence> sentenceList = LyricController.getInstance().getAllSentence();
        // The adapter is replaced only when the lyric has at least one sentence; otherwise the
        // recycler keeps whatever it showed before.
        if (sentenceList != null && sentenceList.size() > 0) {
            LyricSentenceAdapter adapter = new LyricSentenceAdapter(sentenceList);
            lyricRecycler.setLayoutManager(new LinearLayoutManager(this));
            lyricRecycler.setAdapter(adapter);
        }
        lyricRender.setOnLyricLineChangeListener(new LyricRender.LyricLineChangeListener() {
            @Override
            public void onLyricLineChange(int position) {
                // Empty lines leave the stream picture unchanged. In audio mode, detected by
                // defaultImage being visible, a thread waits 400 ms for the lyric view to redraw,
                // captures the audio layout, and briefly resumes the pusher to install the capture
                // as the new pause image before pausing again. In video mode the line becomes a
                // bottom-centred text watermark, placed like the song-name watermark.
                String lyricWords = LyricController.getInstance().getCurrentSentence(position);
                if (StringUtils.isEmpty(lyricWords)) {
                    return;
                }
                if (defaultImage.getVisibility() == View.VISIBLE) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(400);
                            if (audioViewLayout == null) {
                                return;
                            }
                            Bitmap bitmap = ImageUtils.captureView(audioViewLayout);
                            livePusher.resumePusher();
                            pushConfig.setPauseImg(bitmap);
                            pushConfig.setPauseImg(100000, 5);
                            livePusher.setConfig(pushConfig);
                            livePusher.pausePusher();
                        }
                    }).start();
                } else {
                    watermarkBitmap = ImageUtils.createTextBitmap(lyricWords, (int) DensityUtils2.dpToPx(20),
                            getResources().getColor(com.melnodex.oldboy.R.color.theme_color), getResources().getColor(com.melnodex.oldboy.R.color.white));
                    int width = 1080;
                    int height = 1920;
                    int pickViewX = (width - watermarkBitmap.getWidth()) / 2;
                    int pickViewY = height - watermarkBitmap.getHeight() - (int) DensityUtils2.dpToPx(20);
                    pushConfig.setWatermark(watermarkBitmap, pickViewX, pickViewY);
                    livePusher.setConfig(pushConfig);
                }
            }
        });
    }

    /**
     * Binds the pusher overlay and wires both panels to the existing livePusher, so initPusher
     * must run first. The effect panel gets the pusher's audio effect manager and this activity as
     * its music observer and effect listener; the beauty panel drives the pusher through a
     * BeautyKit.
     */
    private void bindPusherViews() {
        cloudVideoView = (TXCloudVideoView) findViewById(com.melnodex.oldboy.R.id.livepusher_tx_cloud_view);
        beautyPanel = (BeautyPanel) findViewById(com.melnodex.oldboy.R.id.livepusher_bp_beauty_pannel);
        bottomBar = (LinearLayout) findViewById(com.melnodex.oldboy.R.id.livepusher_ll_bottom_bar);
        timeText = (TextView) findViewById(com.melnodex.oldboy.R.id.record_time);
        countDownView = (ImageView) findViewById(com.melnodex.oldboy.R.id.record_count_down);
        defaultImage = (ImageView) findViewById(com.melnodex.oldboy.R.id.iv_default);
        audioViewLayout = (RelativeLayout) findViewById(com.melnodex.oldboy.R.id.rl_audio_view);
        watermarkView = (ImageView) findViewById(com.melnodex.oldboy.R.id.iv_watermark);

        // 音效面板控件
        audioEffectPanel = (AudioEffectPanel) findViewById(R.id.livepusher_audio_panel);
        audioEffectPanel.setIsLivePage(false);
        audioEffectPanel.setAudioEffectManager(livePusher.getAudioEffectManager());
        audioEffectPanel.setOnBgmPlayListener(this);
        audioEffectPanel.setBackgroundColor(getResources().getColor(com.melnodex.oldboy.R.color.dialog_bg_color));
        audioEffectPanel.setOnAudioEffectPanelHideListener(new AudioEffectPanel.OnHideListener() {
            @Override
            public void onHide() {
                audioEffectPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        audioEffectPanel.setAudioEffectListener(this);

        // 美颜面板控件
        BeautyKit beautyKit = new BeautyKit(livePusher);
        beautyPanel.setBeautyKit(beautyKit);
        BeautyInfo info = beautyPanel.getDefaultBeautyInfo();
        info.setBeautyBg("#CC000000");
        beautyPanel.setBeautyInfo(info);
        // Only the close action is handled: it hides the panel and brings back the bottom bar,
        // while the tab, item and level callbacks return false.
        beautyPanel.setOnBeautyListener(new BeautyPanel.OnBeautyListener() {
            @Override
            public void onTabChange(TabInfo info, int position) {
            }

            @Override
            public boolean onClick(TabInfo info, int tabPosition, ItemInfo item, int position) {
                return false;
            }

            @Override
            public boolean onLevelChanged(TabInfo info, int tabPosition, ItemInfo item, int position, int level) {
                return false;
            }

            @Override
            public boolean onClose() {
                beautyPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                return true;
            }
        });
    }

    /**
     * Creates the pusher and a config with video GOP 5; later methods share these two objects, and
     * setPushScene swaps pushConfig for the pusher's own config.
     */
    private void initPusher() {
        livePusher = new TXLivePusher(this);
        pushConfig = new TXLivePushConfig();
        pushConfig.setVideoEncodeGop(5);
        livePusher.setConfig(pushConfig);
    }

    /**
     * Registered from initListeners and unregistered in onDestroy.
     */
    private void registerHeadsetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, filter);
    }

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The headset broadcast reports 0 for unplugged and 1 for plugged; -1, the
                // fallback when the extra is missing, is ignored along with any other value.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        // Unplugging turns ear monitoring off in the panel, but returns early once
                        // onDestroy has released the panel.
                        if (audioEffectPanel == null) {
                            return;
                        }
                        audioEffectPanel.setEarMonitor(false);
                        EarbackManager.getInstance().setHeadsetPlugged(false);
                        break;
                    case 1:
                        // Plugging attaches the ear-return manager to this activity and routes its
                        // start and stop events to earbackListener.
                        EarbackManager.getInstance().attach(SingActivity.this);
                        EarbackManager.getInstance().setListener(earbackListener);
                        CustomToast.show("耳机已插入");
                        EarbackManager.getInstance().setHeadsetPlugged(true);
                        break;
                    default:
                }
            }
        }
    };

    /**
     * Not cancelable, and its key listener consumes the first back press, so the merge dialog
     * cannot be dismissed while composeSegments runs.
     */
    private void initComposeDialog() {
        composeDialog = new ComposeProgressDialog(this);
        composeDialog.setOnKeyListener(dialogKeyListener);
        composeDialog.setCancelable(false);
        roundProgress = (SimpleRoundProgress) composeDialog.findViewById(com.melnodex.oldboy.R.id.roundProgressBar);
    }

    /**
     * The download progress bar doubles as the start button: onClick retries when it shows failure
     * and starts singing once it shows finished.
     */
    private void bindLyricViews() {
        lyricRecycler = (RecyclerView) findViewById(com.melnodex.oldboy.R.id.lv_lyric);
        loadingView = findViewById(com.melnodex.oldboy.R.id.loading_view);
        downloadProgressBar = (FlikerProgressBar) findViewById(com.melnodex.oldboy.R.id.fl_download_progress);
        downloadProgressBar.setOnClickListener(this);
    }

    /**
     * Checking the video radio fires onCheckedChanged at once. Because the pusher is not pushing
     * yet, that call only stores the video id in checkedRecordType; it needs initPusher to have
     * created livePusher already.
     */
    private void initTitleAndRecordType() {
        findViewById(R.id.livepusher_btn_return).setOnClickListener(this);
        ((TextView) findViewById(com.melnodex.oldboy.R.id.tv_title)).setText(song.name);
        recordTypeGroup = (RadioGroup) findViewById(com.melnodex.oldboy.R.id.rg_record_type);
        videoRadio = (RadioButton) findViewById(com.melnodex.oldboy.R.id.rb_re_video);
        audioRadio = (RadioButton) findViewById(com.melnodex.oldboy.R.id.rb_re_audio);
        recordTypeGroup.setOnCheckedChangeListener(this);
        //默认选中视频模式
        videoRadio.setChecked(true);
    }

    /**
     * Without an original vocal the toggle is greyed out and gets no click listener, so the source
     * type is never switched for such songs.
     */
    private void bindBottomControls() {
        finishButton = (TextView) findViewById(com.melnodex.oldboy.R.id.record_btn_finish);
        settingLayout = (LinearLayout) findViewById(com.melnodex.oldboy.R.id.ll_setting);
        finishButton.setOnClickListener(this);
        originIcon = (ImageView) findViewById(com.melnodex.oldboy.R.id.iv_origin);
        originSingText = (TextView) findViewById(com.melnodex.oldboy.R.id.tv_origin_sing);
        if (song.hasOrigin) {
            findViewById(com.melnodex.oldboy.R.id.ll_origin).setOnClickListener(this);
            originSingText.setOnClickListener(this);
        } else {
            originIcon.setBackgroundResource(com.melnodex.oldboy.R.drawable.icon_no_origin);
            originSingText.setTextColor(getResources().getColor(com.melnodex.oldboy.R.color.gray));
        }
        recordButton = (ImageView) findViewById(com.melnodex.oldboy.R.id.record_iv_start_a);
        recordButton.setOnClickListener(this);
        switchCameraView = findViewById(com.melnodex.oldboy.R.id.livepusher_btn_switch_camera);
        switchCameraView.setOnClickListener(this);
        beautyButton = findViewById(R.id.livepusher_btn_beauty);
        beautyButton.setOnClickListener(this);
        findViewById(com.melnodex.oldboy.R.id.record_btn_rerecord).setOnClickListener(this);
        bgmButton = (TextView) findViewById(R.id.livepusher_btn_bgm);
        bgmButton.setOnClickListener(this);
        findViewById(com.melnodex.oldboy.R.id.ll_restart).setOnClickListener(this);
        findViewById(com.melnodex.oldboy.R.id.ll_tonging).setOnClickListener(this);
        findViewById(com.melnodex.oldboy.R.id.ll_finish).setOnClickListener(this);
    }

    /**
     * Keeps the screen on and makes the window full screen with hardware acceleration; Android
     * requires requestWindowFeature to run before the content view is set.
     */
    @Override
    protected void preCreate() {
        super.preCreate();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    /**
     * Reads the Song first because later binders use its name and hasOrigin. initPusher comes
     * before every step that captures livePusher: the radio listener, the phone listener and the
     * two panels.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        song = (Song) getIntent().getParcelableExtra("song");
        initPusher();
        initTitleAndRecordType();
        listenPhoneState();
        bindPusherViews();
        bindBottomControls();
        initComposeDialog();
        bindLoadFailedViews();
        bindLyricViews();
        AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "show");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sing;
    }

    protected boolean needsTitleBar() {
        return false;
    }

    /**
     * Starts the push straight away. When needsDownload reports missing files, it downloads either
     * the backing track alone into storage dir 19 or the full song set when a lyric file is
     * expected; otherwise the bar is set straight to 100. Recording controls stay hidden until the
     * progress bar is tapped in its finished state.
     */
    @Override
    protected void initListeners() {
        registerHeadsetReceiver();
        if (!EarphoneUtils.isEarphoneConnected(this)) {
            CustomToast.showRes(R.string.earphone_tips);
        }
        startTime = System.currentTimeMillis();
        startLivePush();

        // The first segment uses the bare bzid name; pauseForSegment adds numbered suffixes for
        // the later ones.
        recordPath = StoragePaths.getDirPath(20) + "/" + song.bzid + ".mp4";
        setupLyric();
        settingLayout.setVisibility(View.GONE);
        timeText.setVisibility(View.GONE);
        switchCameraView.setVisibility(View.GONE);
        beautyButton.setVisibility(View.GONE);
        if (!needsDownload()) {
            downloadProgressBar.setProgress(100);
        } else {
            downloading = true;
            if (!song.hasLyricx) {
                OkHttpUtils.getInstance().downloadFile(song.banzouURL, StoragePaths.getDirPath(19), song.bzid + ".mp3", downloadListener);
            } else {
                OkHttpUtils.getInstance().downloadSongFiles(song, downloadListener);
            }
            AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "start");
        }
    }

    // 合成进度弹窗屏蔽返回键
    DialogInterface.OnKeyListener dialogKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the initial key event, with repeat count 0, is consumed; held-key repeats fall
            // through.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * 暂停一切东西
     */
    private void pauseForSegment() {
        // Only a running take is paused.
        if (!recording) {
            return;
        }
        // Ends the current segment. Both players are paused rather than stopped, so a resume
        // continues at the same position. recordPath moves to a new numbered file, so the next
        // startRecording does not reuse this segment's file. recording itself is left unchanged;
        // callers clear it when the pause should last.
        audioEffectPanel.pausePlayback();
        PlayerManager.getAudioController().togglePlay();
        recordButton.setImageResource(com.melnodex.oldboy.R.drawable.icon_record_continue);
        timeText.setText("暂停中 " + DurationFormatter.formatElapsed(playPosition) + "/" + DurationFormatter.formatElapsed(playDuration));
        segmentIndex++;
        recordPath = StoragePaths.getDirPath(20) + "/" + song.bzid + "-" + segmentIndex + ".mp4";
        livePusher.stopRecord();
    }

    /**
     * 设置推流场景
     *
     * @param scene               标识音视频直播的类型
     * @param enableAdjustBitrate 是否启用动态码率调整
     */
    public void setPushScene(int scene, boolean enableAdjustBitrate) {
        // Each scene number goes straight to setVideoQuality and is paired with its own
        // videoQuality value; for example, scene 7 stores 30, and an unknown scene changes
        // neither. Afterwards pushConfig is taken from the pusher and set to stereo 48 kHz with
        // hardware acceleration.
        Log.i(TAG, "setPushScene: type = " + scene + " enableAdjustBitrate = " + enableAdjustBitrate);
        switch (scene) {
            case 1:
                if (livePusher != null) {
                    livePusher.setVideoQuality(1, enableAdjustBitrate, false);
                    videoQuality = 0;
                }
                break;
            case 2:
                if (livePusher != null) {
                    livePusher.setVideoQuality(2, enableAdjustBitrate, false);
                    videoQuality = 1;
                }
                break;
            case 3:
                if (livePusher != null) {
                    livePusher.setVideoQuality(3, enableAdjustBitrate, false);
                    videoQuality = 2;
                }
                break;
            case 4:
                if (livePusher != null) {
                    livePusher.setVideoQuality(4, enableAdjustBitrate, false);
                    videoQuality = 1;
                }
                break;
            case 5:
                if (livePusher != null) {
                    livePusher.setVideoQuality(5, enableAdjustBitrate, false);
                    videoQuality = 6;
                }
                break;
            case 6:
                if (livePusher != null) {
                    livePusher.setVideoQuality(6, enableAdjustBitrate, false);
                    videoQuality = 0;
                }
                break;
            case 7:
                if (livePusher != null) {
                    livePusher.setVideoQuality(7, enableAdjustBitrate, false);
                    videoQuality = 30;
                }
                break;
        }
        if (livePusher != null) {
            pushConfig = livePusher.getConfig();
            pushConfig.setAudioChannels(2);
            pushConfig.setAudioSampleRate(SAMPLE_RATE_48K);
            pushConfig.setHardwareAcceleration(1);
            livePusher.setConfig(pushConfig);
        }
    }

    /**
     * A touch above the top edge of a visible effect or beauty panel closes it and restores the
     * bottom bar. The touch is then dispatched normally, so the same tap can also reach the
     * control underneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (audioEffectPanel != null) {
            if (audioEffectPanel.getVisibility() != View.GONE && ev.getRawY() < audioEffectPanel.getTop()) {
                audioEffectPanel.setVisibility(View.GONE);
                audioEffectPanel.hide();
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        if (beautyPanel != null) {
            if (beautyPanel.getVisibility() != View.GONE && ev.getRawY() < beautyPanel.getTop()) {
                beautyPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Cancelable. The cancel button resumes through a countdown only if a take has started, while
     * exiting stops a live push and closes the screen without merging or saving the recorded
     * segments.
     */
    public void showExitDialog() {
        AnalyticsManager.Ins_Analytics.sendEvent("sing_exit_pop_event", "show");
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        builder.setCancelable(true).setMessage("您确定要退出吗?").setLeftButton("取消", new CommonDialog.DialogClickListener() {

            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                if (started) {
                    startCountDown(false, 3);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("sing_exit_pop_event", "click_cancel");
            }
        }).setRightButton("退出", new CommonDialog.DialogClickListener() {

            @Override
            public void onClick(CommonDialog dialog) {
                dialog.dismiss();
                if (livePushing) {
                    stopLivePush();
                }
                finish();
                AnalyticsManager.Ins_Analytics.sendEvent("sing_exit_pop_event", "click_yes");
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        pauseForSegment();
        recording = false;
    }

    // 耳返状态监听
    public EarbackManager.EarbackListener earbackListener = new EarbackManager.EarbackListener() {
        // When the ear-return manager starts, ear monitoring follows the sp_open_ear_monitoring
        // preference; when it stops, monitoring is switched off. Both ignore calls after onDestroy
        // has cleared the panel.
        @Override
        public void onEarbackStarted() {
            if (audioEffectPanel == null) {
                return;
            }
            if (PreferenceUtils.getBoolean("sp_open_ear_monitoring", false)) {
                audioEffectPanel.setEarMonitor(true);
            } else {
                audioEffectPanel.stopEarMonitor();
            }
        }

        @Override
        public void onEarbackStopped() {
            if (audioEffectPanel == null) {
                return;
            }
            audioEffectPanel.stopEarMonitor();
        }
    };

    // 耳返设置
    @Override
    public void onEarMonitorChanged(boolean isEarMonitorOpen) {
        // Acts only with a pusher and a connected earphone, and not while the ear-return manager
        // is running. An enabled manager takes the setting; otherwise the pusher's own config
        // toggles ear monitoring and is applied again.
        if (livePusher == null || !EarphoneUtils.isEarphoneConnected(this)) {
            return;
        }
        if (EarbackManager.getInstance().isRunning()) {
            return;
        }

        if (EarbackManager.getInstance().isEnabled()) {
            EarbackManager.getInstance().setMonitorEnabled(isEarMonitorOpen);
        } else {
            livePusher.getConfig().enableAudioEarMonitoring(isEarMonitorOpen);
            livePusher.setConfig(livePusher.getConfig());
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, final int checkedId) {
        //如果正在倒计时 那么不能切换模式
        if (countingDown) {
            return;
        }
        //如果还没开始推流 那么选中什么 之后就是什么
        if (!livePusher.isPushing()) {
            // Before the push is live the choice is only stored; the start click reads the radio
            // state later to set up the matching controls.
            checkedRecordType = checkedId;
            return;
        }
        //选中的模式与当前模式不同
        if (this.checkedRecordType != checkedId) {
            //如果已经开始了 那么应该提醒 如果没开始不提醒
            if (started) {
                showSwitchModeDialog(checkedId);
            } else {
                //没有开始才直接切换模式
                if (checkedId == com.melnodex.oldboy.R.id.rb_re_audio) {
                    switchToAudioMode(true);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_audio");
                } else if (checkedId == com.melnodex.oldboy.R.id.rb_re_video) {
                    switchToVideoMode();
                    AnalyticsManager.Ins_Analytics.sendEvent("event_sing_type", "check_video");
                }
                // The renderer is rebuilt so video mode gets the karaoke view and audio mode the
                // plain view; unlike the dialog path, no countdown follows because no take has
                // started.
                setupLyric();
                this.checkedRecordType = checkedId;
            }
        }
    }

    /**
     * Every button is ignored during a countdown, and refused with a toast while initializing is
     * set.
     */
    @Override
    public void onClick(View v) {
        if (countingDown) {
            return;
        }

        if (initializing) {
            AnalyticsManager.Ins_Analytics.sendEvent("sing_init_not_finish");
            CustomToast.show("唱戏功能还在初始化中，请您稍等");
            return;
        }

        switch (v.getId()) {
            // Tapping reload calls startLivePush again and shows the loading view; a further -5
            // return or a push error event brings the failure layout back.
            case com.melnodex.oldboy.R.id.btn_reload:
                // 重新推流
                startLivePush();
                loadFailedLayout.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);

                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_error_retry");
                break;
            case com.melnodex.oldboy.R.id.fl_download_progress:
                // A failed bar restarts the same download that initListeners chose; a finished bar
                // starts singing, but only once the push is live.
                if (downloadProgressBar.isFailed()) {
                    //点击重新下载
                    downloadProgressBar.setFailed(false);
                    downloading = true;
                    if (!song.hasLyricx) {
                        OkHttpUtils.getInstance().downloadFile(song.banzouURL, StoragePaths.getDirPath(19), song.bzid + ".mp3", downloadListener);
                    } else {
                        OkHttpUtils.getInstance().downloadSongFiles(song, downloadListener);
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_retry_down_bz");
                    AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "start");
                } else if (downloadProgressBar.isFinish()) {
                    if (!livePushing) {
                        AnalyticsManager.Ins_Analytics.sendEvent("sing_init_not_finish");
                        CustomToast.show("唱戏功能还在初始化中，请您稍等");
                        return;
                    }

                    loadingView.setVisibility(View.GONE);
                    settingLayout.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                    // The mode-specific controls and lyric view appear here because initListeners
                    // hid them while loading.
                    if (videoRadio.isChecked()) {
                        switchCameraView.setVisibility(View.VISIBLE);
                        beautyButton.setVisibility(View.VISIBLE);
                        kalaLyricView.setVisibility(View.VISIBLE);
                        lyricView.setVisibility(View.GONE);
                    } else {
                        kalaLyricView.setVisibility(View.GONE);
                        lyricView.setVisibility(View.VISIBLE);
                        switchCameraView.setVisibility(View.GONE);
                        beautyButton.setVisibility(View.GONE);
                    }
                    EventLogger.logSingStart(song.bzid);

                    HashMap<String, String> map = new HashMap<>();
                    if (EarphoneUtils.isEarphoneConnected(this)) {
                        map.put("has_earphone", "yes");
                    } else {
                        map.put("has_earphone", "no");
                    }
                    if (audioRadio.isChecked()) {
                        map.put("type", "audio");
                    } else {
                        map.put("type", "video");
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("event_start_sing", map);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_start_sing");
                    // This first take starts without a countdown, unlike resumes from the record
                    // button or from dialogs.
                    startRecording();
                    recording = true;
                }
                break;
            case R.id.livepusher_btn_beauty:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_beauty");
                if (beautyPanel.isShown()) {
                    beautyPanel.setVisibility(View.GONE);
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    beautyPanel.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            case R.id.livepusher_btn_bgm:
            case com.melnodex.oldboy.R.id.ll_tonging:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_audio_manager");
                if (audioEffectPanel.isShown()) {
                    audioEffectPanel.setVisibility(View.GONE);
                    audioEffectPanel.hide();
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    audioEffectPanel.setVisibility(View.VISIBLE);
                    audioEffectPanel.show();
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            case R.id.livepusher_btn_return:
                // 退出
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_return");
                if (!started) {
                    finish();
                } else {
                    showExitDialog();
                }
                break;
            case R.id.livepusher_btn_switch_camera:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_switch_camera");
                // The view tag remembers the camera in use, starting from front. On the first tap
                // the tag is null, giving false, so frontCamera becomes false; on the second tap
                // the tag is false, giving true. startLivePush reads frontCamera to restore this
                // choice.
                Object tag = v.getTag();
                boolean needOpen = tag != null && !(Boolean) tag;
                v.setTag(needOpen);
                frontCamera = needOpen;
                livePusher.switchCamera();
                break;
            case com.melnodex.oldboy.R.id.ll_finish:
            case com.melnodex.oldboy.R.id.record_btn_finish:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_finish");
                AnalyticsManager.Ins_Analytics.sendEvent("sing_record_duration", (playPosition / 1000) + "");
                // Only a take longer than 5000 ms reaches the finish dialog; at 4800 ms a
                // too-short toast appears instead. playPosition comes from the backing track's
                // progress, not from the recorder.
                if (playPosition > 5 * 1000) {
                    showFinishDialog();
                } else {
                    CustomToast.show("录的有点短哦");
                }
                break;
            case com.melnodex.oldboy.R.id.ll_origin:
            case com.melnodex.oldboy.R.id.tv_origin_sing:
                // Label and source type flip together: while the label reads 原唱, a tap selects
                // type 1 and relabels it 伴奏; otherwise a tap selects type 0 and restores 原唱.
                if ("原唱".equals(originSingText.getText().toString())) {
                    originSingText.setText("伴奏");
                    originIcon.setBackgroundResource(com.melnodex.oldboy.R.drawable.banzou);
                    PlayerManager.getAudioController().setSourceType(1);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "origin_click");
                } else {
                    originIcon.setBackgroundResource(com.melnodex.oldboy.R.drawable.icon_origin_sing);
                    originSingText.setText("原唱");
                    PlayerManager.getAudioController().setSourceType(0);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "bz_click");
                }
                break;
            case com.melnodex.oldboy.R.id.ll_restart:
            case com.melnodex.oldboy.R.id.record_btn_rerecord:
                AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_rerecord");
                // Re-recording is offered only after a take has started.
                if (started) {
                    showRerecordDialog();
                }
                break;
            case com.melnodex.oldboy.R.id.record_iv_start_a:
                // While recording, a tap ends the segment. Otherwise the tap starts a three-second
                // countdown and sets recording at once, so the flag turns true when the countdown
                // begins rather than when it ends.
                if (recording) {
                    pauseForSegment();
                    recording = false;
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_pause");
                } else {
                    if (!livePushing) {
                        AnalyticsManager.Ins_Analytics.sendEvent("sing_init_not_finish");
                        CustomToast.show("唱戏功能还在初始化中，请您稍等");
                        return;
                    }
                    startCountDown(false, 3);
                    AnalyticsManager.Ins_Analytics.sendEvent("sing_page_event", "click_start");
                    recording = true;
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onStart(int code, int subCode) {
    }

    /**
     * Called through the music-play observer when the backing track ends. It saves the work like
     * the finish dialog's confirm button, but without asking and without checking livePushing.
     */
    @Override
    public void onComplete(int code, int subCode) {
        EventLogger.logSingFinish(song.bzid);
        //停止推流
        stopLivePush();
        if (segmentPaths.size() > 1) {
            composeSegments();
        } else {
            String recordName = "我的作品" + System.currentTimeMillis();
            song.recordPath = StoragePaths.getDirPath(20) + "/" + recordName + ".mp4";
            FileUtil2.renameFile(segmentPaths.get(0), song.recordPath);
            SaveActivity.launch(this, song);

            // 删除分段文件
            FileUtil2.deleteFile(segmentPaths.get(0));
            finish();
        }
        AnalyticsManager.Ins_Analytics.sendEvent("sing_complete");
    }

    /**
     * Tears everything down in one pass: stops the push, releases the video view and effect panel,
     * cancels a running download, stops the original-vocal player, and detaches the lyric renderer
     * and ear-return manager. It also drops the phone and headset listeners. The panel is set to
     * null so late callbacks that check it return early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLivePush();
        if (cloudVideoView != null) {
            cloudVideoView.onDestroy();
        }
        if (audioEffectPanel != null) {
            audioEffectPanel.release();
            audioEffectPanel = null;
        }
        if (downloading && song != null) {
            OkHttpUtils.getInstance().cancel();
        }
        PlayerManager.getAudioController().stop();
        LyricController.getInstance().removeRender(lyricRender);
        EarbackManager.getInstance().release();
        unlistenPhoneState();
        unregisterReceiver(headsetReceiver);
    }

    /**
     * Back first closes an open effect or beauty panel. Before any take has started it then leaves
     * directly; after that it asks through the exit dialog. HOME is reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (audioEffectPanel.isShown()) {
                audioEffectPanel.setVisibility(View.GONE);
                audioEffectPanel.hide();
                bottomBar.setVisibility(View.VISIBLE);
                return true;
            } else if (beautyPanel.isShown()) {
                beautyPanel.setVisibility(View.GONE);
                bottomBar.setVisibility(View.VISIBLE);
                return true;
            }
            if (!started) {
                return super.onKeyDown(keyCode, event);
            }
            showExitDialog();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Logs a one-line subset of the status bundle; formatNetStatus builds a fuller multi-line view
     * from the same keys.
     */
    @Override
    public void onNetStatus(Bundle bundle) {
        Log.d(TAG, "Current status, CPU:" + bundle.getString("CPU_USAGE") +
                ", RES:" + bundle.getInt("VIDEO_WIDTH") + "*" + bundle.getInt("VIDEO_HEIGHT") +
                ", SPD:" + bundle.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + bundle.getInt("VIDEO_FPS") +
                ", ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps");
    }

    /**
     * An interrupted take is closed as a segment, and in video mode the pusher is paused too,
     * while audio mode already keeps it paused. recording stays true so onResume knows to count
     * down and continue.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cloudVideoView != null) {
            cloudVideoView.onPause();
        }
        if (livePushing && livePusher != null && recording) {
            pauseForSegment();
            if (videoRadio.isChecked()){
                livePusher.pausePusher();
            }
        }
    }

    /**
     * Backing-track progress drives the lyric position, the time label and playPosition. In audio
     * mode the first tick captures the audio layout as the pause image once; pauseFrameCaptured is
     * not cleared here, so later picture updates come from the lyric line listener.
     */
    @Override
    public void onPlayProgress(int index, long curTs, long duration) {
        Log.d("play_progress", curTs + "===" + duration);
        LyricController.getInstance().updateByTime(curTs);
        this.playPosition = curTs;
        this.playDuration = duration;
        timeText.setText("录制中 " + DurationFormatter.formatElapsed(curTs) + "/" + DurationFormatter.formatElapsed(duration));
        if (defaultImage.getVisibility() == View.VISIBLE) {
            if (!pauseFrameCaptured) {
                pauseFrameCaptured = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ImageUtils.captureView(audioViewLayout);
                        livePusher.resumePusher();
                        pushConfig.setPauseImg(bitmap);
                        pushConfig.setPauseImg(100000, 5);
                        livePusher.setConfig(pushConfig);
                        livePusher.pausePusher();
                    }
                }).start();
            }
        }
    }

    /**
     * Set after the first audio-mode pause frame has been captured from onPlayProgress.
     */
    private boolean pauseFrameCaptured = false;

    private void onPushReady() {

    }

    /**
     * Logs every push event, then acts on specific codes. -1313, -1301 and -1302 stop the push,
     * show the retry layout and are reported as invalid address, camera failure and microphone
     * failure. 1002 pauses the pusher when pauseOnEvent is set or audio mode is checked, and 1103
     * turns hardware acceleration off. 1005 and 1006 only log the new resolution and bitrate, and
     * 1003 turns the flash light off.
     */
    @Override
    public void onPushEvent(int event, Bundle param) {
        String msg = param.getString("EVT_MSG");
        String str = getString(com.melnodex.oldboy.R.string.livepusher_receive_event) + event + ", " + msg;
        Logger.debug(TAG, str);
        if (event == 1002 && (pauseOnEvent || audioRadio.isChecked())) {
            livePusher.pausePusher();
        }
        if (event == -1307) {
            AnalyticsManager.Ins_Analytics.sendEvent("push_error", "no_network");
        }
        if (event == -1313 || event == -1301 || event == -1302) {
            stopLivePush();
            loadFailedLayout.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            String reason = "open_camera_fail";
            if (event == -1313) {
                AnalyticsManager.Ins_Analytics.sendEvent("push_error", "invalid_address");
                reason = "invalid_address";
            } else if (event == -1301) {
                AnalyticsManager.Ins_Analytics.sendEvent("push_error", "open_camera_fail");
            } else {
                AnalyticsManager.Ins_Analytics.sendEvent("push_error", "open_mic_fail");
                reason = "open_mic_fail";
            }

            HashMap<String, String> map = new HashMap<>();
            map.put("reason", reason);
            map.put("device", SystemUtils.getDeviceModel());
            map.put("os", SystemUtils.getOsVersion());
            map.put("net", NetworkUtils.getNetType());
            AnalyticsManager.Ins_Analytics.sendEvent("sing_push_error_detail", map);
        } else if (event == 1103) {
            pushConfig.setHardwareAcceleration(0);
            livePusher.setConfig(pushConfig);
        } else if (event == 1005) {
            Log.d(TAG, "change resolution to " + param.getInt("EVT_PARAM2") + ", bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1006) {
            Log.d(TAG, "change bitrate to" + param.getInt("EVT_PARAM1"));
        } else if (event == 1101) {
            onPushReady();
        } else if (event == 1003) {
            livePusher.turnOnFlashLight(false);
        }
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {
    }

    @Override
    public void onRecordProgress(long milliSecond) {
    }

    /**
     * Keeps the first cover image the recorder produces as the song's thumbnail. Covers from later
     * segments, and any cover when no song is loaded, are deleted. resetRecording clears thumbPath
     * so that the next take's first cover is kept.
     */
    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        if (result == null) {
            return;
        }
        String coverPath = result.coverPath;
        if (song != null) {
            if (TextUtils.isEmpty(song.thumbPath)) {
                song.thumbPath = coverPath;
            } else {
                FileUtil2.deleteFile(coverPath);
            }
        } else {
            FileUtil2.deleteFile(coverPath);
        }
    }

    /**
     * For a take interrupted in onPause, video mode resumes the pusher, and a three-second
     * countdown restarts recording into the segment path prepared by pauseForSegment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (cloudVideoView != null) {
            cloudVideoView.onResume();
        }
        if (livePushing && livePusher != null) {
            if (recording) {
                if (videoRadio.isChecked()){
                    livePusher.resumePusher();
                }
                startCountDown(true, 3);
            }
        }
        LyricController.getInstance().addRender(lyricRender);
        EarbackManager.getInstance().resume();
    }

    /**
     * Forwards the effect panel's reverb choice straight to the pusher.
     */
    @Override
    public void onAudioEffectReverbChanged(int type) {
        if (livePusher != null) {
            livePusher.setReverb(type);
        }
    }

    // 下载歌词与伴奏
    private OkHttpUtils.DownloadListener2 downloadListener = new OkHttpUtils.DownloadListener2() {
        // Each download callback that changes the song or the views posts that work through
        // runOnUiThread, and the file callbacks give up when the activity is finishing. A lyric
        // file arriving on its own is stored on the song and shown at once by rebuilding the
        // lyrics.
        @Override
        public void onTextFile(final File file) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    song.lyricxPath = file.getAbsolutePath();
                    song.isDownLyric = true;

                    setupLyric();
                    Logger.debug("下载==", song.lyricxPath);

                }
            });
        }


        // Single-file download of the backing track: its path becomes banzouPath, and the push
        // starts here if the earlier attempt in initListeners did not leave it running.
        @Override
        public void onFileDownloaded(final File file) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    downloading = false;
                    song.banzouPath = file.getPath();
                    song.isDownBz = true;

                    if (!livePusher.isPushing()) {

                        startLivePush();
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "success");
                }
            });
        }

        // Sorts the downloaded set by path suffix. A file ending in origin.mp3 is the original
        // vocal, one ending in .txt is the lyric and triggers setupLyric, and anything else, such
        // as 123.mp3, is taken as the backing track. The push starts if it is not running yet.
        @Override
        public void onAllDownloaded(final List<File> files) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    downloading = false;
                    for (int i = 0; i < files.size(); i++) {
                        File f = files.get(i);
                        Logger.debug("下载==", f.getAbsolutePath());
                        if (f.getAbsolutePath().endsWith("origin.mp3")) {
                            song.originPath = f.getAbsolutePath();
                        } else if (f.getAbsolutePath().endsWith(".txt")) {
                            song.lyricxPath = f.getAbsolutePath();
                            setupLyric();
                        } else {
                            song.banzouPath = f.getAbsolutePath();
                        }
                    }
                    if (!livePusher.isPushing()) {
                        startLivePush();
                    }
                    AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "success");
                }
            });
        }

        // Marks the progress bar as failed on the UI thread, so the next tap on it retries the
        // download.
        @Override
        public void onError(Exception e) {
            downloading = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (downloadProgressBar != null) {
                        downloadProgressBar.setFailed(true);
                    }
                }
            });
            CustomToast.show("下载失败");
            AnalyticsManager.Ins_Analytics.sendEvent("down_bz_event", "failed");
            if (e != null) {
                AnalyticsManager.Ins_Analytics.sendEvent("down_bz_fail_reason", e.getMessage());
            }
        }

        // Percentage progress is forwarded to the flicker bar on the UI thread.
        @Override
        public void onDownloading(final int progress) {
            Logger.debug(TAG, "downloading=======" + progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadProgressBar.setProgress(progress);
                }
            });
        }
    };

    /**
     * Pauses the pusher while the phone rings or a call is active, and resumes it when the line
     * goes idle. Holding the pusher through a WeakReference means the system-held listener does
     * not keep it reachable, and each callback checks for a cleared reference.
     */
    private static class PhoneCallPauseListener extends PhoneStateListener {

        WeakReference<TXLivePusher> pusherRef;

        public PhoneCallPauseListener(TXLivePusher pusher) {
            pusherRef = new WeakReference<>(pusher);
        }

        /**
         * 电话状态变化
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            TXLivePusher pusher = pusherRef.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    //恢复直播
                    if (pusher != null) {
                        pusher.resumePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //暂停直播
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //暂停直播
                    if (pusher != null) {
                        pusher.pausePusher();
                    }
                    break;
            }
        }
    }

}
