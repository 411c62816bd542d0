/*
 * Wraps a Youku SDK player inside a layout view and exposes it through IVideoPlayer, so the
 * hosting Activity's controller can drive playback without touching the SDK directly. init must
 * run first. It casts the Activity to VideoPlayListener, registers this view to obtain the
 * PlayerController, fetches the SDK player, configures it with the resource ids from buildResId
 * and installs the listener. SDK callbacks then flow through playerListener into the controller as
 * play states, progress, buffering, ad counts and errors. Most other methods forward to the player
 * and become no-ops or return a fallback value when the player is null, either because the SDK
 * gave none or after releasePlayer.
 */
package com.melnodex.opera.ui.widget.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.oldboy.log.Logger;
import com.melnodex.common.util.StringUtil;
import com.melnodex.opera.R;
import com.melnodex.opera.service.stat.StatisticsReporter;
import com.melnodex.opera.media.player.PlayerManager;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.PlayerType;
import com.youku.cloud.module.CustomInfo;
import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.cloud.utils.PlayerUiUtile;

import java.util.List;

public class DuoYoukuPlayer extends YoukuRelativeLayout implements IVideoPlayer {
    private static final String TAG = DuoYoukuPlayer.class.getSimpleName();

    /**
     * The SDK player is null until init, stays null if the SDK returned none, and becomes null
     * again after releasePlayer; the null checks throughout the class guard all three cases.
     */
    private IYoukuPlayer player;

    /**
     * Obtained from the host in init; the listener callbacks use it to publish state, play
     * position and errors.
     */
    private PlayerController controller;
    /**
     * These hold the id of the download task that last timed out and how many timeouts it has had.
     * trackPlayCount updates both and onTimeout reads retryCount.
     */
    protected long lastVideoId = 0;
    protected int retryCount = 0;

    /**
     * Holds the source of the latest play call. It starts empty, so onError reports no failure
     * statistic until a play method has set it.
     */
    private String currentUrl = "";

    private VideoPlayListener host;
    private Activity activity;

    public DuoYoukuPlayer(Context context) {
        super(context);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attr, int defaultStyle) {
        super(context, attr, defaultStyle);
    }

    public void init(Activity act) {
        activity = act;
        // The Activity must implement VideoPlayListener, otherwise this cast throws
        // ClassCastException.
        host = (VideoPlayListener) act;
        // Registers this view with the host under the Youku type; the returned controller receives
        // all later playback events.
        controller = host.registerPlayer(this, PlayerType.Youku);
        player = PlayerUiUtile.getInstance().getYoukuPlayer();
        // If the SDK yields no player, configuration is skipped and the view stays inert;
        // bindPlayerListener below then does nothing.
        if (player != null) {
            // Resource ids are handed over before player.init(this) attaches the player to this
            // layout.
            player.setResId(buildResId());
            player.init(this);
            player.attachActivity(act);
            // HD2 is requested by default, and getCurrentVideoDefinition reports the same value
            // when there is no player.
            player.setPreferVideoDefinition(VideoDefinition.VIDEO_HD2);
        }
        bindPlayerListener();
    }

    public void changeSurfaceViewSize(int width, int height) {
        if (player != null)
            player.changeSurfaceViewSize(width, height);
    }

    public void adaptVideoSize() {
        if (player != null)
            player.adaptVideoSize();
    }

    public void setUIListener(YoukuUIListener uiListener) {
        if (player != null)
            player.setUIListener(uiListener);
    }

    private void bindPlayerListener() {
        if (player != null)
            player.setPlayerListener(playerListener);
    }

    /**
     * Translates SDK events into controller calls. Prepared and loaded both map to PREPARED,
     * loading maps to BUFFERING, real start to PLAYING and ad begin to ADSHOW. Completion maps to
     * COMPLETED followed by handleCompletion(true).
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onPrepared() {
            controller.setPlayState(PlayState.PREPARED);
        }

        @Override
        public void onError(int what, PlayerErrorInfo info) {
            Logger.error(TAG, "onError::" + what);
            // A failure statistic is reported only when a play method has recorded a source; the
            // controller shows an error either way.
            if (!StringUtil.isEmpty(currentUrl))
                StatisticsReporter.reportPlayFailure(currentUrl);
            controller.showError();
        }

        @Override
        public void onLoaded() {
            controller.setPlayState(PlayState.PREPARED);
        }

        @Override
        public void OnCurrentPositionChanged(int percent) {
            controller.updatePosition(percent);
        }

        @Override
        public void onComplete() {
            controller.setPlayState(PlayState.COMPLETED);
            controller.handleCompletion(true);
        }

        @Override
        public void onLoading() {
            controller.setPlayState(PlayState.BUFFERING);
        }

        @Override
        public void onRealVideoStart() {
            controller.setPlayState(PlayState.PLAYING);
        }

        @Override
        public void onVideoInfoGetted(boolean success, VideoInfo info) {
            // Title and duration are taken from info whatever the success flag says, and the
            // duration is narrowed to int by the cast.
            controller.setTitle(info.title);
            controller.setDuration((int) info.duration);
        }

        @Override
        public void onAdBegin(int index) {
            super.onAdBegin(index);
            controller.setPlayState(PlayState.ADSHOW);
        }

        @Override
        public void onBufferingUpdate(int bufferPercent) {
            controller.updateBuffering(bufferPercent);
        }

        @Override
        public void onSeekComplete() {
            controller.onSeekComplete();
        }

        @Override
        public void onTimeout() {
            // trackPlayCount runs first, so retryCount already includes this timeout. Example: the
            // first timeout of task 7 sets retryCount to 1 and shows an error. A second timeout of
            // task 7 makes it 2 and only resets progress to 0/0. With no current task the count is
            // left unchanged.
            trackPlayCount();
            if (retryCount == 1) {
                controller.showError();
            } else {
                controller.updateProgress(0, 0);
            }
        }

        @Override
        public void onStartRenderVideo() {
            super.onStartRenderVideo();
        }

        @Override
        public void onCustomInfoGetted(CustomInfo customInfo) {
            super.onCustomInfoGetted(customInfo);
        }

        @Override
        public void onAdEnd(int current) {

        }

        @Override
        public void onAdCountUpdate(int count) {
            super.onAdCountUpdate(count);
            // Unlike the other callbacks, this one tolerates a null controller.
            if (controller != null) {
                controller.updateAdCount(count);
            }
        }

        @Override
        public void onVideoNeedPassword(int what) {
            super.onVideoNeedPassword(what);
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            super.onVideoSizeChanged(width, height);
        }

        @Override
        public void onVideoDefinitionChanged() {
            super.onVideoDefinitionChanged();
        }
    };


    /**
     * 统计当前视频的超时次数
     * 通过retryCount决定是否抛出播放失败事件
     */
    protected void trackPlayCount() {
        // The task comes from the global PlayerManager, not from this view; when it is null
        // neither counter changes.
        DownloadTask task = PlayerManager.getInstance().getCurrentItem();
        if (task != null) {
            // A newly seen task id restarts counting: the reset to 0 followed by the increment
            // leaves retryCount at exactly 1. A repeated id just increments.
            if (lastVideoId != task.id) {
                lastVideoId = task.id;
                retryCount = 0;
                retryCount++;
            } else {
                retryCount++;
            }
        }
    }

    public void pausePlayback() {
        if (player != null)
            player.onPause();
    }

    public void resumePlayback() {
        if (player != null)
            player.onResume();
    }


    public void releasePlayer() {
        if (player != null) {
            player.onDestroy();
            // Dropping the reference makes every later wrapper call a no-op and makes isReleased
            // return true.
            player = null;
        }
    }

    public void onStart() {

    }


    @Override
    public View getVideoView() {
        // The view itself is the container handed to the host for placement.
        return this;
    }

    /**
     * These are fixed capabilities: full screen is allowed, a small window is not, and both
     * original margins are reported as 0.
     */
    @Override
    public boolean isFullScreenEnabled() {
        return true;
    }

    @Override
    public boolean isSmallWindowEnabled() {
        return false;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    // 优酷大小窗口
    public boolean isFullScreen() {
        // Returns false instead of failing when no player exists.
        if (player != null)
            return player.isFullScreen();
        else
            return false;
    }

    @Deprecated
    public void goSmallScreen() {
        if (player != null)
            player.goSmallScreen();
    }

    public void goFullScreen() {
        if (player != null)
            player.goFullScreen();
    }

    public void setOrientionDisable() {
        if (player != null)
            player.setUseOrientation(false);
    }

    public void showSystemUI() {
        if (player != null)
            player.showSystemUI();
    }

    public void hideSystemUI() {
        if (player != null)
            player.hideSystemUI();
    }

    public void lockOrientation(boolean lockedOri) {
        if (player != null)
            player.lockOrientation(lockedOri);
    }

    /**
     * No exception is caught here, so an SDK failure propagates to the caller, unlike
     * playYoukuVideo.
     */
    public void playPrivateVideo(String videoId, String url) {
        if (player != null) {
            // The url is recorded first, and the listener is bound again after the call.
            currentUrl = url;
            player.playYoukuPrivateVideo(videoId, url);
            // Rebinding matters after stopPlayback, which clears the listener. Without it the
            // controller would get no events for the new video.
            bindPlayerListener();
        }
    }

    /**
     * 播放链接内容
     */
    public void playYoukuVideo(String url) {
        if (player != null) {
            currentUrl = url;
            // Failures thrown by the SDK call are printed and turned into an error display. In
            // that case the listener is not rebound.
            try {
                player.playYoukuVideo(url);
                bindPlayerListener();
            } catch (Exception e) {
                e.printStackTrace();
                if (controller != null)
                    controller.showError();
            }
        }
    }

    ;

    public void playLocalVideo(String path) {
        if (player != null) {
            // currentUrl holds a local path here, so onError would report the path as the failed
            // source.
            currentUrl = path;
            try {
                player.playLocalVideo(path);
                bindPlayerListener();
            } catch (Exception e) {
                e.printStackTrace();
                if (controller != null)
                    controller.showError();
            }
        }
    }

    ;

    public void playLocalVideoDetailed(String path, String type, String psw, int point, VideoDefinition videotype, int section){
        if (player != null){
            // Like playLocalVideo, the path is recorded first and the listener is rebound after.
            currentUrl = path;
            // Extra arguments pass through unchanged; as in playPrivateVideo, exceptions are not
            // caught.
            player.playLocalVideo(path,type,psw,point,videotype,section);
            bindPlayerListener();
        }
    }

    public boolean getUseOrientation() {
        // Returns false when there is no player.
        if (player != null)
            return player.getUseOrientation();
        return false;
    }


    public void setUseOrientation(boolean useOrientation) {
    }

    ;

    public boolean isShowBackBtn() {
        return player == null ? false : player.isShowBackBtn();
    }

    public void setShowBackBtn(boolean showBackBtn) {
        if (player != null)
            player.setShowBackBtn(showBackBtn);

    }

    public List<VideoDefinition> getSupportVideoDefinitions() {
        // Returns null when there is no player, so callers must check before iterating.
        return player == null ? null : player.getSupportVideoDefinitions();
    }

    public void setVideoDefinition(VideoDefinition videoDefinition) {
        if (player != null)
            player.changeVideoDefinition(videoDefinition);
    }

    public void setPreferVideoDefinition(VideoDefinition videoDefinition) {
        if (player != null)
            player.setPreferVideoDefinition(videoDefinition);
    }

    public VideoDefinition getCurrentVideoDefinition() {
        // The HD2 fallback matches the preference set in init.
        return player == null ? VideoDefinition.VIDEO_HD2 : player.getCurrentVideoDefinition();
    }
    @Override
    public void togglePlayPause() {
        // The choice between pause and play is taken from isPlaying at the moment of the call.
        if (player != null) {
            if (player.isPlaying())
                player.pause();
            else
                player.play();
        }
    }

    @Override
    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            // The listener is cleared after stopping so later SDK events do not reach the
            // controller; the play methods bind it again.
            player.setPlayerListener(null);
        }

    }

    @Override
    public void replay() {
        // replay and replayVideo behave identically: SDK exceptions are printed and otherwise
        // ignored, with no error shown.
        if (player != null) {
            try {
                player.replay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void replayVideo() {
        if (player != null) {
            try {
                player.replay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() {
        // The player's duration is narrowed to int; with no player the duration is 0.
        return player == null ? 0 : (int) player.getDuration();
    }

    @Override
    public boolean seekTo(int where) {
        // Returns false only when there is no player. Otherwise the seek is issued and true
        // returned without waiting for onSeekComplete.
        if (player == null)
            return false;
        player.seekTo(where);
        return true;
    }

    @Override
    public int getPlayProgress() {
        // Reports 0 as the position when no player exists.
        return player == null ? 0 : player.getCurrentPosition();
    }

    /**
     * Unlike releasePlayer, this keeps the reference, so isReleased afterwards depends on the
     * SDK's own report.
     */
    public void release() {
        if (player != null)
            player.release();
    }

    public boolean isReleased() {
        // A missing player counts as released.
        return player == null ? true : player.isReleased();
    }

    public int getHeadPosition() {
        // Head and tail positions both fall back to 0 with no player.
        return player == null ? 0 : player
                .getHeadPosition();
    }

    public int getTailPosition() {
        return player == null ? 0 : player
                .getTailPosition();
    }

    public String getTitle() {
        // With no player the title is an empty string, not null.
        return player == null ? "" : player.getTitle();
    }

    public void setSkipHead(boolean mIsSkipHead){
        if (player != null)
            player.setSkipHead(mIsSkipHead);
    }


    /**
     * Maps each layout, view id and drawable slot the SDK asks for to this app's resources. Every
     * referenced R entry must exist for the class to compile.
     */
    private YoukuPlayerResId buildResId() {
        YoukuPlayerResId res = new YoukuPlayerResId();
        res.setLayout_ad(R.layout.youku_layout_ad);
        res.setLayout_ad_pre(R.id.layout_ad_pre);
        res.setLayout_ad_pause(R.id.layout_ad_pause);
        res.setLayout_ad_sec(R.id.layout_ad_sec);
        res.setLayout_ad_more(R.id.layout_ad_more);
        res.setBtn_ad_back(R.id.btn_ad_back);
        res.setBtn_ad_audio_vol(R.id.btn_ad_audio_vol);
        res.setBtn_ad_fullscreen(R.id.btn_ad_fullscreen);
        res.setImg_ad_pause(R.id.img_ad_pause);
        res.setTxt_ad_pause_hint(R.id.txt_ad_pause_hint);
        res.setBtn_ad_pause_close(R.id.btn_ad_pause_close);
        res.setTxt_ad_sec(R.id.txt_ad_sec);
        res.setLayout_player(R.layout.youku_layout_player);
        res.setLayout_player_head(R.id.layout_player_head);
        res.setLayout_loading_head(R.id.layout_loading_head);
        res.setLayout_player_loading(R.id.layout_player_loading);
        res.setBtn_player_back2(R.id.btn_player_back2);
        res.setLayout_player_foot(R.id.layout_player_foot);
        res.setBtn_player_back(R.id.btn_player_back);
        res.setBtn_player_play(R.id.btn_player_play);
        res.setBtn_player_fullscreen(R.id.btn_player_fullscreen);
        res.setTxt_player_title(R.id.txt_player_title);
        res.setTxt_player_vq(R.id.txt_player_vq);
        res.setBtn_player_replay(R.id.btn_player_replay);
        res.setTxt_player_ctime(R.id.txt_player_ctime);
        res.setTxt_player_ttime(R.id.txt_player_ttime);
        res.setImg_player_headlogo(R.id.img_player_headlogo);
        res.setSb_player_progress(R.id.sb_player_progress);
        res.setImg_player_watermaker(R.id.img_watermarker);
        res.setBar_loading_normal(R.id.bar_loading_normal);
        res.setBar_loading_youku(R.id.bar_loading_youku);
        // The quality popup uses vidqitem with three entries, vq0 to vq2.
        res.setLayout_pop_vq(R.layout.vidqitem);
        res.setVq0(R.id.vq0);
        res.setVq1(R.id.vq1);
        res.setVq2(R.id.vq2);
        res.setNonedrawable(R.drawable.nonedrawable);
        res.setAd_icon_volume_off(R.drawable.ad_icon_volume_off);
        res.setAd_icon_volume(R.drawable.ad_icon_volume);
        res.setIcon_pause_noband(R.drawable.icon_pause_noband);
        res.setIcon_pause(R.drawable.icon_pause);
        res.setIcon_play_noband(R.drawable.icon_play_noband);
        res.setIcon_play(R.drawable.icon_play);
        res.setVertical_logo(R.drawable.vertical_logo);
        res.setPlayer_logo_youku(R.drawable.player_logo_youku);
        res.setVertical_logo_tudou(R.drawable.vertical_logo_tudou);
        res.setPlayer_logo_tudou(R.drawable.player_logo_tudou);

        res.setIcon_smallscreen(R.drawable.icon_smallscreen);
        res.setIcon_fullscreen(R.drawable.icon_fullscreen);
        // The middle layout is the last slot filled before the finished set is returned for
        // setResId in init.
        res.setLayout_mid(R.layout.youku_layout_mid);
        return res;
    }

}
