/*
 * Plays a streamer's recorded video with the Tencent TXVodPlayer. It also shows the streamer's
 * name, avatar, praise count and play count, plus a seek bar, play/pause, share and, for the owner
 * only, a delete menu. launch packs the video bean and streamer info into intent extras; initViews
 * reads them and creates the player, and initListeners fills the header and calls startPlayback.
 * Player events then come back through onPlayEvent, which drives the seek bar and the end, error
 * and first-frame handling. The started, paused, seeking and lastSeekTime fields are shared by the
 * click handler, the seek bar listener and the progress events.
 */
package com.melnodex.oldboy.live.audience;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.CountFormatter;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginEvent;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.popup.CustomPopup;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.thirdparty.umeng.ShareHelper;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class StreamerVideoPlayActivity extends BaseActivity implements OnClickListener, ITXVodPlayListener {
    private static final String TAG = StreamerVideoPlayActivity.class.getName();

    private SimpleUserInfo streamerInfo;
    private CommonBean videoInfo;
    private TXCloudVideoView videoView;
    private ImageView playButton;
    private TextView progressTimeView;
    private TextView durationView;
    private TextView membersView;
    private SeekBar seekBar;

    private TextView anchorNameView;
    private TextView praiseCountView;
    private ImageView anchorHeadView;
    private View moreButton;

    private TXVodPlayer player;
    /**
     * Reused across restarts; startPlayback sets its cache options again and hands it to the
     * player before each startPlay.
     */
    private TXVodPlayConfig playConfig = new TXVodPlayConfig();

    /**
     * paused only has meaning while started is true; onClick flips it each time the play button
     * pauses or resumes a running video.
     */
    private boolean paused;
    private boolean started = false;
    /**
     * seeking is true while the user drags the thumb, so progress events don't pull it back.
     * lastSeekTime holds either the last seek or the last applied progress update, and onPlayEvent
     * uses it as a 500 ms throttle.
     */
    private boolean seeking;
    private long lastSeekTime;

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_streamer_video_play;
    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);   // 保持屏幕常亮
        ScreenUtils.setTranslucentStatus(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Keys match those written by launch.
        videoInfo = intent.getParcelableExtra("video_info");
        streamerInfo = intent.getParcelableExtra("streamer_info");
        videoView = (TXCloudVideoView) findViewById(R.id.anchor_video_view);
        videoView.setLogMargin(10.0f, 10.0f, 45.0f, 55.0f);
        // The player is created here, but its view, listener and config are only attached in
        // startPlayback.
        player = new TXVodPlayer(this);

        progressTimeView = (TextView) findViewById(R.id.progress_time);
        durationView = (TextView) findViewById(R.id.progress_duration);
        playButton = (ImageView) findViewById(R.id.play_btn);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        membersView = (TextView) findViewById(R.id.tv_members);
        moreButton = findViewById(R.id.more_iv);
        anchorNameView = (TextView) findViewById(R.id.anchor_name);
        praiseCountView = (TextView) findViewById(R.id.tv_praise_count);
        anchorHeadView = (ImageView) findViewById(R.id.anchor_iv_head_icon);
        findViewById(R.id.btn_back).setOnClickListener(this);
        playButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        findViewById(R.id.share_iv).setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // Without streamer info the header can't be filled, so the screen closes before any
        // playback starts.
        if (streamerInfo == null) {
            CustomToast.show("");
            finish();
            return;
        }
        // The more menu, which offers deletion, is shown only when the streamer's suid equals the
        // signed-in user's suid.
        if (streamerInfo.suid == UserManager.getInstance().getSuid()) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // The loading dialog stays up until onPlayEvent receives the first I-frame event.
        LoadingDialog.showLoading(this);
        anchorNameView.setText(streamerInfo.name);
        ImageLoader2.loadCircle(this, streamerInfo.upic, anchorHeadView, R.drawable.icon_author);
        praiseCountView.setText(String.format("", CountFormatter.formatCount(videoInfo.mPraiseCount)));
        membersView.setText(String.format("", CountFormatter.formatCount(videoInfo.mPlayCount)));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progressTimeView != null) {
                    // Seek bar values are in seconds, matching the progress and duration ints from
                    // the player, so they are scaled by 1000 before formatting; progress 75
                    // becomes 75000.
                    progressTimeView.setText(DurationFormatter.formatClock(progress * 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek position is the bar's value in seconds. Recording the time here makes
                // onPlayEvent drop progress events for the next 500 ms, so the thumb doesn't jump
                // back to a position reported before the seek.
                player.seek(seekBar.getProgress());
                seeking = false;
                lastSeekTime = System.currentTimeMillis();
            }
        });
        startPlayback();
    }

    protected void showErrorDialog(String errorMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.ConfirmDialogStyle);
        builder.setCancelable(true);
        builder.setTitle(errorMsg);
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The positive button dismisses the dialog only when the network is connected;
                // otherwise the dialog stays open. The back key can still cancel it, but taps
                // outside can't.
                if (NetworkUtils.isNetworkConnected(StreamerVideoPlayActivity.this)) {
                    dialogInterface.dismiss();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle param) {
        if (event == TXLiveConstants.PLAY_EVT_PLAY_PROGRESS) {
            // While the user is dragging, player progress is ignored so the thumb follows the
            // finger.
            if (seeking)
                return;
            int progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS);
            int duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION);
            long now = System.currentTimeMillis();
            // Applies at most one update per 500 ms, counted from the last seek or the last
            // applied update. If updates arrive at 0, 250 and 500 ms, the one at 250 is dropped
            // because 250 < 500, and the one at 500 is applied.
            if (Math.abs(now - lastSeekTime) < 500)
                return;
            lastSeekTime = now;
            if (seekBar != null)
                seekBar.setProgress(progress);
            if (durationView != null)
                durationView.setText(DurationFormatter.formatClock(duration * 1000));
            // The max is set in the same seconds unit as the progress, so the bar's range follows
            // the duration the player reports.
            if (seekBar != null)
                seekBar.setMax(duration);
        } else if (event == TXLiveConstants.PLAY_ERR_NET_DISCONNECT) {
            showErrorDialog("");
        } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
            // The last frame is kept on screen. Because started becomes false and paused is reset,
            // the next play tap goes through startPlayback rather than resume.
            stopPlayback(false);
            paused = false;
            if (progressTimeView != null) {
                progressTimeView.setText(String.format(Locale.CHINA, "", "00:00"));
                durationView.setText(String.format(Locale.CHINA, "", "00:00"));
            }
            if (seekBar != null)
                seekBar.setProgress(0);
            if (playButton != null) {
                playButton.setBackgroundResource(R.drawable.play_start);
            }
        } else if (event == TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME) {
            LoadingDialog.dismissLoading();
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // stopPlay runs before the reference is cleared; onPause and onResume check for null,
            // so they do nothing after this.
            player.stopPlay(false);
            player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.resume();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.play_btn: {
                // There are three cases: not started starts playback, started and playing pauses,
                // and started and paused resumes. paused is toggled only in the started cases.
                if (started) {
                    if (paused) {
                        player.resume();
                        if (playButton != null) {
                            playButton.setBackgroundResource(R.drawable.play_pause);
                        }
                    } else {
                        player.pause();
                        if (playButton != null) {
                            playButton.setBackgroundResource(R.drawable.play_start);
                        }
                    }
                    paused = !paused;
                } else {
                    if (playButton != null) {
                        playButton.setBackgroundResource(R.drawable.play_pause);
                    }
                    startPlayback();
                }
            }
            break;
            case R.id.more_iv: {
                showMoreMenu();
                break;
            }
            case R.id.share_iv: {
                ShareHelper.getInstance().shareVideo(this, videoInfo);
                break;
            }
        }
    }

    private void showMoreMenu() {
        View inflate = View.inflate(this, R.layout.item_streamer_record_setting_popup, null);
        CustomPopup popup = new CustomPopup.Builder(this)
                .setContentView(inflate)
                .build();
        TextView delete_tv = (TextView) inflate.findViewById(R.id.delete_tv);
        View cancel_tv = inflate.findViewById(R.id.cancel_tv);
        cancel_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });
        delete_tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // The delete request is sent asynchronously and the screen closes straight away,
                // without waiting for its result.
                requestDeleteVideo();
                finish();
            }
        });
        popup.showPopup();
    }

    private void requestDeleteVideo() {
        JSONObject object = new JSONObject();
        try {
            object.put("videoid", videoInfo.mRid);
        } catch (Exception e) {
        }
        // Posts the video id as encrypted JSON. On success a sticky LoginEvent is posted on the
        // EventBus; the start and error callbacks do nothing.
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(NetworkApi.deleteStreamerRecord(), object, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                EventBus.postSticky(new LoginEvent());
            }

            @Override
            public void onRemoteStart() {
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
            }
        });
    }

    private void stopPlayback(boolean isNeedClearLastImg) {
        if (player != null) {
            // The listener is detached first so that events from the stopping player no longer
            // reach onPlayEvent.
            player.setVodListener(null);
            player.stopPlay(isNeedClearLastImg);
            started = false;
        }
    }

    private void startPlayback() {
        final String rootCacheFolder;
        // The cache folder is set only when external storage is available; otherwise the config
        // keeps whatever folder it already had.
        File file = getExternalFilesDir(null);
        if (file != null) {
            rootCacheFolder = file.getAbsolutePath() + "/lbcrecordcache";
            playConfig.setCacheFolderPath(rootCacheFolder);
        }
        playConfig.setMaxCacheItems(100000);
        player.setPlayerView(videoView);
        player.setRenderRotation(TXLiveConstants.RENDER_ROTATION_PORTRAIT);
        player.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
        player.setVodListener(this);
        player.setConfig(playConfig);
        player.setAutoPlay(true);
        // A return of 0 marks the video as started. Any other value logs, stops the player with
        // the last image cleared and closes the activity.
        final int result = player.startPlay(videoInfo.mDUrl);
        if (result != 0) {
            Intent intent = new Intent();
            if (-1 == result) {
                Logger.d(TAG, "");
                intent.putExtra("activity_result", "");
            } else {
                Logger.d(TAG, "");
                intent.putExtra("activity_result", "");
            }
            stopPlayback(true);
            this.finish();
        } else{
            started = true;
        }
    }

    /**
     * Entry point for this screen; the extra keys must match those read in initViews.
     */
    public static void launch(Context ctx, CommonBean videoInfo, SimpleUserInfo userInfo) {
        Intent intent = new Intent(ctx, StreamerVideoPlayActivity.class);
        intent.putExtra("video_info", videoInfo);
        intent.putExtra("streamer_info", userInfo);
        ctx.startActivity(intent);
    }

}
