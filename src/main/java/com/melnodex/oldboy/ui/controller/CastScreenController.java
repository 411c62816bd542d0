/*
 * Drives the on-screen panel that shows and controls casting the current video to a DLNA renderer,
 * and keeps the local VideoPlayerView in step with the remote playback. startCast resets the
 * state, registers this object for renderer callbacks and cache messages, and shows the panel and
 * starts casting once the ad step calls back. castOrCache either casts the media directly or, for
 * a downloaded video, asks VideoCacheManager for a local URI, which comes back through
 * mvCacheObserver. Renderer callbacks are posted onto the panel's view so that all view and field
 * updates run on the UI thread. A one-second timer polls position and transport state while
 * connected; destroy clears every view reference, so runnables that are already queued see null
 * and do nothing.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.base.messagemgr.MessageID;
import com.melnodex.oldboy.base.messagemgr.MessageManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.device.dlna.DLNAManager;
import com.melnodex.oldboy.device.dlna.dmc.DMC;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.callback.MvCacheListener;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.video.mgr.VideoCacheManager;
import com.melnodex.oldboy.video.player.VideoPlayerView;

import com.melnodex.common.util.Callback;

import java.util.List;

import org.fourthline.cling.support.model.TransportState;

public class CastScreenController implements KwTimer.TickListener, DMC.Listener {
    /**
     * Ticks drive polling of the renderer; the timer is started only after a successful START
     * event and cancelled on a new cast, a stop, or detach.
     */
    KwTimer timer = new KwTimer(this);
    private Activity activity;
    private VideoPlayerView player = null;
    private View rootView;

    // 投屏相关
    private TextView deviceTitleView;
    private TextView statusView;
    private Button quitButton;
    private Button changeDeviceButton;
    private Button retryButton;
    /**
     * Last nonzero position that the renderer reported; together with duration it decides whether
     * a STOPPED state means the video finished or the connection dropped.
     */
    private int progress;
    private int duration;
    /**
     * Counts automatic restarts after a failed START event. It is reset on each new cast and after
     * a success, and it is capped at 3.
     */
    private int retryCount = 0;
    /**
     * Position to resume from once the cast starts; a seek is issued only when it is above 1000.
     */
    private int startPosition;
    /**
     * Quality key that is passed to VideoCacheManager.getPlayUri when a cached copy is resolved.
     */
    public static final String mvQuality = "MP4";
    private MvCacheListener mvCacheObserver = new MvCacheListener() {
        @Override
        public void onCodeResult(int result) {
        }

        @Override
        public void onUriDone(Uri uri) {
            // A finished cache lookup is always cast from its local file path.
            castUri(uri, true);
        }

        @Override
        public void onUriReady(Uri uri) {
        }

        @Override
        public void onUriChecked(Uri uri, boolean isNewest) {
            // A cached file that is not the newest is not played locally; castUri then falls back
            // to casting the media itself.
            castUri(uri, isNewest);
        }
    };

    public CastScreenController(Activity activity, VideoPlayerView videoPlayerView, View rootView) {
        this.activity = activity;
        player = videoPlayerView;
        this.rootView = rootView;
        bindViews();
    }

    /**
     * Takes the bean at the time the URI arrives rather than when it was requested, so a change of
     * video in between would cast the new bean with the old path.
     */
    private void castUri(Uri uri, boolean isNewest) {
        CommonBean data = PlayerManager.getVideoController().getCurrentBean();
        if (isNewest)
            DLNAManager.getInstance().castPath(data, uri.getPath());
        else
            DLNAManager.getInstance().castMedia(data);
    }

    private void bindViews() {
        deviceTitleView = rootView.findViewById(R.id.tv_device_title);
        statusView = rootView.findViewById(R.id.tv_cast_screen_status);
        quitButton = rootView.findViewById(R.id.bt_quit_cast_screen);
        changeDeviceButton = rootView.findViewById(R.id.bt_change_device);
        retryButton = rootView.findViewById(R.id.bt_retry_cast_screen);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving cast mode is delegated to the player's full-screen switch; this listener
                // does not disconnect the renderer itself.
                player.setFullScreen(true);
                AnalyticsManager.Ins_Analytics.sendEvent("tv_dlna",
                        "exit_cast_screen");
            }
        });

        changeDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLNAManager.getInstance().changeDevice();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castOrCache();
                AnalyticsManager.Ins_Analytics.sendEvent("tv_dlna",
                        "retry_cast_screen");
            }
        });
    }

    /**
     * Does nothing without a current bean. A video that is not in DownloadManager2 is cast
     * straight away. A downloaded one needs storage permission to read the local file: without it
     * a confirm dialog asks first, then a denial falls back to casting the media. On the cache
     * path nothing is cast here; casting happens only when mvCacheObserver receives a URI.
     */
    private void castOrCache() {
        CommonBean data = PlayerManager.getVideoController().getCurrentBean();
        if (data == null)
            return;
        if (DownloadManager2.getInstance().contains(data)) {
            if (!PermissionUtils2.hasStoragePermissionsGranted()) {
                ConfirmDialog d = new ConfirmDialog(activity, false);
                d.setListener(new ConfirmDialog.OnSureClickListener() {
                    @Override
                    public void onSureClick() {
                        PermissionUtils2.requestPermissions(new PermissionUtils2.PermissionListener() {
                            @Override
                            public void onGranted(List<String> permissions, boolean isCancel) {
                                VideoCacheManager.getInstance().getPlayUri(data, mvQuality);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean isNeverAskCheck) {
                                DLNAManager.getInstance().castMedia(data);
                            }
                        });
                    }
                });
                d.show();
            } else
                VideoCacheManager.getInstance().getPlayUri(data, mvQuality);
        } else
            DLNAManager.getInstance().castMedia(data);
    }


    public void disconnect() {
        DLNAManager.getInstance().disconnect();
    }

    /**
     * Moves the local progress bar before the renderer confirms, so the UI jumps at once; the
     * result is always true.
     */
    public boolean seek(int position) {
        player.onPlayPositionUpdate(position);
        DLNAManager.getInstance().seek(position);
        return true;
    }

    /**
     * Resets progress, duration and retryCount so that the STOPPED and retry logic do not use
     * values from an earlier cast. Registering the observer before the ad step means cache results
     * that arrive after castOrCache are handled. Assumes DLNAManager already has a current device,
     * because its name is read without a null check.
     */
    public void startCast(boolean openAd, int startPosition, AdUnitName adName) {
        CommonBean data = PlayerManager.getVideoController().getCurrentBean();
        if (data == null)
            return;
        deviceTitleView.setText(DLNAManager.getInstance().getCurrentDevice().getName());
        statusView.setText("连接中");
        changeDeviceButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        player.setTitle(data.mName);
        player.setDuration(data.mDuration);
        timer.cancel();
        duration = 0;
        retryCount = 0;
        progress = 0;
        this.startPosition = startPosition;
        DLNAManager.getInstance().setListener(CastScreenController.this);
        MessageManager.getInstance().addObserver(
                MessageID.OBSERVER_MVCACHE, mvCacheObserver);
        player.loadAd(openAd, new Callback<Object>() {
            @Override
            public Object call(Object obj, Object result) {
                // The ad callback may run after destroy has cleared rootView; the check prevents
                // casting for a panel that is gone.
                if (rootView != null) {
                    rootView.setVisibility(View.VISIBLE);
                    castOrCache();
                }
                return null;
            }
        }, adName);
    }

    public void resume() {
        DLNAManager.getInstance().resume();
    }

    /**
     * Each tick while casting asks the renderer for its position and state; the answers come to
     * onPositionChanged and onTransportStateChanged. A disconnect forgets the device and leaves
     * the timer running, so the ticks then ask nothing.
     */
    @Override
    public void onTick() {
        if (!isConnected())
            return;
        DLNAManager.getInstance().requestPositionInfo();
        DLNAManager.getInstance().requestTransportInfo();
    }

    @Override
    public void onTransportStateChanged(final TransportState ts) {
        if (rootView == null)
            return;
        // Renderer callbacks can arrive off the UI thread, and View.post moves the view and field
        // updates onto it; the player check drops work that was queued before destroy.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (player == null)
                    return;
                switch (ts) {
                    case STOPPED:
                        // A STOPPED state before any nonzero position was seen is ignored, as the
                        // renderer can report it while the media is still loading.
                        if (duration == 0 && progress == 0)
                            break;
                        timer.cancel();
                        // Example: duration 180000 and progress 179500 leave 500, which is within
                        // 1000, so playback counts as COMPLETED; progress 90000 leaves 90000, so
                        // it is shown as an interrupted connection with the retry button.
                        if (progress != 0 && duration - progress <= 1000)
                            player.onPlayStateChanged(PlayState.COMPLETED);
                        else {
                            player.onPlayStateChanged(PlayState.STOPPED);
                            statusView.setText("连接已中断");
                            retryButton.setVisibility(View.VISIBLE);
                        }
                        break;
                    case PAUSED_PLAYBACK:
                        player.onPlayStateChanged(PlayState.PAUSED);
                        break;
                    case PLAYING:
                        player.onPlayStateChanged(PlayState.PLAYING);
                        break;
                }
            }
        });
    }

    @Override
    public void onEvent(final DMC.DMCEvent event, final boolean isSuccess) {
        if (rootView == null)
            return;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (player == null)
                    return;
                switch (event) {
                    case PLAY:
                        if (isSuccess)
                            player.onPlayStateChanged(PlayState.PLAYING);
                        else
                            CustomToast.show("连接异常，播放失败");
                        break;
                    case PAUSE:
                        if (isSuccess)
                            player.onPlayStateChanged(PlayState.PAUSED);
                        break;
                    // The local state is set to PLAYING even when the start failed.
                    case START:
                        player.onPlayStateChanged(PlayState.PLAYING);
                        if (isSuccess) {
                            statusView.setText("正在投屏");
                            changeDeviceButton.setVisibility(View.VISIBLE);
                            retryButton.setVisibility(View.GONE);
                            timer.start(1000, 1000);
                            // The seek waits 2000 after a successful start, and re-checks player
                            // in case destroy ran during the delay.
                            if (startPosition > 1000)
                                rootView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (player != null)
                                            seek(startPosition);
                                    }
                                }, 2000);
                            AnalyticsManager.Ins_Analytics.sendEvent("tv_dlna",
                                    "start_successed" + retryCount);
                            retryCount = 0;
                        } else {
                            // Up to three automatic restarts, so four attempts in all, before the
                            // failure is shown; the early return skips the failure UI while a
                            // retry is pending.
                            if (retryCount < 3) {
                                retryCount++;
                                castOrCache();
                                return;
                            }
                            statusView.setText("投屏失败");
                            retryButton.setVisibility(View.VISIBLE);
                            changeDeviceButton.setVisibility(View.VISIBLE);
                            AnalyticsManager.Ins_Analytics.sendEvent("tv_dlna",
                                    "start_failed");
                        }
                        break;
                    case STOP:
                        if (isSuccess)
                            player.onPlayStateChanged(PlayState.STOPPED);
                        break;
                }
            }
        });
    }

    @Override
    public void onPositionChanged(final int duration, final int progress) {
        if (rootView == null)
            return;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (player == null)
                    return;
                // Zero values are dropped so that a renderer that has not loaded yet does not wipe
                // the stored progress that the STOPPED branch relies on.
                if (duration == 0 || progress == 0)
                    return;
                player.onPlayPositionUpdate(progress);
                CastScreenController.this.progress = progress;
                CastScreenController.this.duration = duration;
            }
        });
    }

    /**
     * Stops playback on the renderer and then releases the DLNA resources; the panel's own state
     * and listeners are left to detach or destroy.
     */
    public void onCastEnded() {
        DLNAManager.getInstance().stopCast();
        DLNAManager.getInstance().release();
    }

    /**
     * Calls detach while rootView is still set, because detach dereferences it; the fields are
     * then nulled so that pending posted runnables and the ad callback exit early.
     */
    public void destroy() {
        detach();
        activity = null;
        rootView = null;
        player = null;
        deviceTitleView = null;
        statusView = null;
        quitButton = null;
        changeDeviceButton = null;
        retryButton = null;
    }

    public void detach() {
        // Cancelling the timer stops polling, and removing the observer stops late cache results
        // from starting a cast after the panel is hidden.
        timer.cancel();
        rootView.setVisibility(View.GONE);
        DLNAManager.getInstance().setDmcListener(null);
        MessageManager.getInstance().removeObserver(
                MessageID.OBSERVER_MVCACHE, mvCacheObserver);
    }

    /**
     * Both getters return the last nonzero values that the renderer reported, or 0 since the last
     * startCast.
     */
    public int getDuration() {
        return duration;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isConnected() {
        return DLNAManager.getInstance().isConnected();
    }
}
