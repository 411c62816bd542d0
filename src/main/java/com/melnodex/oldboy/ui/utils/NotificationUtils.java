/*
 * Builds one media-control notification for the app's audio or video playback and handles its
 * previous, play/pause, next and close buttons. Each button fires a broadcast with ACTION_TOGGLE
 * and an EXTRA_FLAG value. The receiver registered in the private constructor hands these to
 * handleToggleIntent, which routes them by PlayerManager's play type to the audio player, a live
 * video page or PlayerManager's video player. createNotification sets up the manager, builder,
 * action list, MediaStyle and media session. updateNotification then edits that same builder and
 * re-posts under NOTIFICATION_ID, creating the notification first if none exists yet.
 */
package com.melnodex.oldboy.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.MainController;
import com.melnodex.oldboy.ui.utils.notification.NotificationHelper;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.utils.MediaSessionHelper;
import com.melnodex.oldboy.video.player.VideoHost;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class NotificationUtils {

    private static final String TAG = "NotificationUtils";
    /**
     * Every notify and cancel call uses this ID, so each post replaces the previous notification
     * instead of adding another.
     */
    public static final int NOTIFICATION_ID = 67329;
    private final Context appContext;
    /**
     * The manager, builder and media session are assigned only in createNotification and stay null
     * until it runs.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private NotificationCompat.Builder notificationBuilder;
    private MediaSessionHelper mediaSession;
    private Handler handler;
    /**
     * Zero means unset; the first createNotification stores the current time here and later
     * rebuilds reuse it as the "when" value.
     */
    private long startTime = 0;
    /**
     * The values 1, 2, 4 and 3 are sent as EXTRA_FLAG and matched in handleToggleIntent; next and
     * previous also use their flag as the PendingIntent request code.
     */
    private static final int FLAG_PLAY_PAUSE = 1;
    private static final int FLAG_NEXT = 2;
    private static final int FLAG_PREVIOUS = 4;
    private static final int FLAG_CLOSE = 3;
    private static final String EXTRA_FLAG = "com.melnodex.opera.flag";
    private static final String ACTION_TOGGLE = "com.melnodex.opera.toggle";
    /**
     * Created lazily by getInstance; the first creation also registers the broadcast receiver.
     */
    private static NotificationUtils instance;
    /**
     * 广播接收器
     */
    private BroadcastReceiver toggleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter passed at registration holds only ACTION_TOGGLE, so every delivered
            // intent carries that action.
            handleToggleIntent(intent);
        }
    };

    private NotificationUtils() {
        // Uses the application context, so the receiver and the activities started from here do
        // not keep any activity alive.
        appContext = App.getContext();
        registerToggleReceiver(appContext);
    }
    /**
     * 启动主界面
     */
    private void openMainActivity() {
        Intent intent = new Intent(appContext, MainActivity.class);
        // NEW_TASK is needed because the start comes from an application context, not from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }
    /**
     * 播放暂停
     */
    private void togglePlayback() {
        // 没有播放且播放列表为空，则关闭广播
        if (stopIfIdle()) {
            return;
        }
        // Type 1 (video): if a play page is alive, it toggles there and opens the page unless an
        // album is playing. Otherwise album playback toggles through PlayerManager, and non-album
        // playback only opens the page. Type 0 toggles audio; any other type does nothing.
        switch (getPlayType()) {
            case 1:
                VideoHost videoHost = getVideoPlayer();
                if (videoHost != null) {
                    videoHost.togglePlay();
                    // 如果是专辑列表的播放，则不需要打开播放页面
                    if (!PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                        openVideoPlayActivity();
                        collapseStatusBar(appContext);
                    }
                } else {
                    if (PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                        PlayerManager.getVideoPlayer().togglePlay();
                    } else {
                        openVideoPlayActivity();
                        collapseStatusBar(appContext);
                    }
                }
                break;
            case 0:
                PlayerManager.getAudioPlayer().togglePlay();
                break;
        }
    }
    /**
     * 播放上一首
     */
    private void playPrevious() {
        // 没有播放且播放列表为空，则关闭广播
        if (stopIfIdle()) {
            return;
        }

        // When a play page is alive and any activity is started, only the shade is collapsed. With
        // no started activities, the page is opened unless an album is playing. The step back
        // happens afterwards in either case.
        switch (getPlayType()) {
            case 1:
                VideoHost videoHost = getVideoPlayer();
                if (videoHost != null) {
                    if (App.getApp().hasStartedActivities()) {
                        collapseStatusBar(appContext);
                    } else {
                        // 如果是专辑列表的播放，则不需要打开播放页面
                        if (!PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                            openVideoPlayActivity();
                            collapseStatusBar(appContext);
                        }
                    }
                    videoHost.previous();
                } else {
                    if (PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                        PlayerManager.getVideoPlayer().previous();
                    } else {
                        // Collapses the shade when the playlist reports no previous item; the play
                        // page is still opened afterwards.
                        collapseIfAtFirst();
                        openVideoPlayActivity();
                        collapseStatusBar(appContext);
                    }
                }
                break;
            case 0:
                PlayerManager.getAudioPlayer().previous();
                break;
        }
        // Refreshes the session's metadata for the new track; the session is null before
        // createNotification or below API 21.
        if (mediaSession != null) {
            mediaSession.updateMetadata();
        }
    }

    /**
     * 注册Toggle广播
     */
    private void registerToggleReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_TOGGLE);
        // Only senders holding the package's TOGGLE permission can deliver; the null scheduler
        // makes onReceive run on the main thread.
        context.registerReceiver(toggleReceiver, filter, context.getPackageName() + ".permission.TOGGLE", null);
    }

    /**
     * 播放时，列表为空且不播放，就关闭广播退出
     * @return true：关闭广播
     */
    private boolean stopIfIdle() {
        // Audio never stops here, so audio actions always go ahead.
        if (getPlayType() == 0) {
            return false;
        }
        CurPlaylist playlist = PlayerManager.getVideoPlayer().getPlaylist();
        // Video with nothing playing and a null or empty playlist sends the user to the main
        // screen. It returns true so the caller skips its action.
        if (!PlayerManager.getVideoPlayer().isPlaying() && (playlist == null || playlist.size() <= 0)) {
            openMainActivity();
            collapseStatusBar(appContext);
            return true;
        }
        return false;
    }

    /**
     * 收起通知栏
     */
    public static void collapseStatusBar(Context context) {
        try {
            // Uses reflection on the "statusbar" service. Any failure, including a null service,
            // is caught and only printed, so the shade may simply stay open.
            Object statusBarManager = context.getSystemService("statusbar");
            statusBarManager.getClass().getMethod("collapsePanels").invoke(statusBarManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 播放类型：0为音频，1为视频
     */
    private int getPlayType() {
       // Callers treat 0 as audio and 1 as video; other values fall to each switch's default or to
       // no branch.
       return PlayerManager.getPlayType();
    }
    public static NotificationUtils getInstance() {
        if (instance == null) {
            instance = new NotificationUtils();
        }

        return instance;
    }

    private String getCoverUrl() {
        // Stays empty when there is no current bean or the play type is neither 0 nor 1.
        String cover = "";
        switch (getPlayType()) {
            case 1:
                CommonBean bean = PlayerManager.getVideoPlayer().getCurrentBean();
                if (bean != null) {
                    cover = bean.mImgUrl;
                }
                break;
            case 0:
                bean = PlayerManager.getAudioPlayer().getCurrentBean();
                if (bean != null) {
                    cover = bean.mImgUrl;
                }
                break;
        }
        return cover;
    }

    private String getTitle() {
        // Falls back to APP_NAME when there is no bean, the name is empty, or the type is unknown.
        // For example, a video bean whose mName is "" yields APP_NAME.
        String name;
        switch (getPlayType()) {
            case 1:
                CommonBean bean = PlayerManager.getVideoPlayer().getCurrentBean();
                if (bean != null) {
                    name = bean.mName;
                } else {
                    name = "";
                }
                break;
            case 0:
                bean = PlayerManager.getAudioPlayer().getCurrentBean();
                if (bean != null) {
                    name = bean.mName;
                } else {
                    name = "";
                }
                break;
            default:
                name = DeviceInfo.APP_NAME;
                break;

        }
        if(TextUtils.isEmpty(name)) {
            name = DeviceInfo.APP_NAME;
        }
        return name;
    }

    private PendingIntent getNextPendingIntent() {
        Intent nextIntent = new Intent(ACTION_TOGGLE);
        nextIntent.putExtra(EXTRA_FLAG, FLAG_NEXT);
        // Flags of 0 reuse an existing matching PendingIntent unchanged. The distinct request code
        // keeps it apart from play and previous, whose intents differ only in extras.
        return PendingIntent.getBroadcast(appContext, FLAG_NEXT, nextIntent, 0);
    }
    /**
     * 播放下一首
     */
    private void playNextInPlaylist() {
        CurPlaylist playlist = PlayerManager.getVideoPlayer().getPlaylist();
        if (null != playlist) {
            // At the last index, for example index 4 of a 5-item list, it collapses the shade and
            // shows a "no next" toast instead of advancing. A null playlist does nothing.
            if (playlist.getCurIndex() == playlist.size() - 1) {
                collapseStatusBar(appContext);
                CustomToast.show("没有下一首");
            } else {
                playlist.getNext();
            }
        }
    }

    private PendingIntent getPlayPendingIntent() {
        Intent playIntent = new Intent(ACTION_TOGGLE);
        playIntent.putExtra(EXTRA_FLAG, FLAG_PLAY_PAUSE);
        // Request code 0 separates this from next (2) and previous (4), which share the same
        // action.
        return PendingIntent.getBroadcast(appContext, 0, playIntent, 0);
    }

    private PendingIntent getContentPendingIntent() {
        Intent intent = new Intent();
        // A video tap opens the portrait or landscape play page, matching getVideoPlayer's choice,
        // and marks it with from_notification. Other types open MainActivity.
        if (getPlayType() == 1) {
            if (AdManager.getInstance().isPortraitVideo()) {
                intent.setComponent(new ComponentName(appContext.getPackageName(), PortraitVideoPlayActivity.class.getCanonicalName()));
            } else {
                intent.setComponent(new ComponentName(appContext.getPackageName(), VideoPlayActivity.class.getCanonicalName()));
            }
           intent.putExtra("from_notification", true);
        } else {
            intent.setComponent(new ComponentName(appContext.getPackageName(), MainActivity.class.getCanonicalName()));
        }
        // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
        // target.
        return PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPrevPendingIntent() {
        Intent prevIntent = new Intent(ACTION_TOGGLE);
        prevIntent.putExtra(EXTRA_FLAG, FLAG_PREVIOUS);
        return PendingIntent.getBroadcast(appContext, FLAG_PREVIOUS, prevIntent, 0);
    }

    private void collapseIfAtFirst() {
        CurPlaylist playlist = PlayerManager.getVideoPlayer().getPlaylist();
        if (playlist != null && playlist.getPrev() == null) {
            collapseStatusBar(appContext);
        }
    }

    /**
     * 视频横竖屏使用不同的Activity
     */
    private VideoHost getVideoPlayer() {
        // Returns the static Instance of the page for the current orientation; callers treat null
        // as no live play page.
        if (AdManager.getInstance().isPortraitVideo()) {
            return PortraitVideoPlayActivity.Instance;
        }
        return VideoPlayActivity.Instance;
    }
    /**
     *打开视频播放页，如果已打开，不会重复打开
     */
    private void openVideoPlayActivity() {
        if (appContext == null) {
            return;
        }
        // Skips the start when the current activity is already either video page, so the page is
        // not opened twice.
        if (App.getApp().hasStartedActivities()) {
            if (App.getApp().getCurrentActivity() instanceof PortraitVideoPlayActivity || App.getApp().getCurrentActivity() instanceof VideoPlayActivity){
                return;
            }
        }
        Intent intent;
        if (AdManager.getInstance().isPortraitVideo()) {
            intent = new Intent(appContext, PortraitVideoPlayActivity.class);
        } else {
            intent = new Intent(appContext, VideoPlayActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * 1为播放/暂停;2为下一首;3为关闭;4为上一首
     */
    private void handleToggleIntent(Intent intent) {
        if (null == intent) {
            return;
        }
        if (!intent.getAction().equals(ACTION_TOGGLE)) {
            return;
        }
        // A flag that matches none of the four constants is ignored.
        int flag = intent.getExtras().getInt(EXTRA_FLAG);
        if (flag == FLAG_PLAY_PAUSE) {
            AnalyticsManager.Ins_Analytics.sendEvent("notification_event", "click_pause_resume");
            togglePlayback();
        } else if (flag == FLAG_NEXT) {
            AnalyticsManager.Ins_Analytics.sendEvent("notification_event", "next");
            playNext();
        } else if (flag == FLAG_PREVIOUS) {
            AnalyticsManager.Ins_Analytics.sendEvent("notification_event", "previous");
            playPrevious();
        } else if (flag == FLAG_CLOSE) {
            try {
                AnalyticsManager.Ins_Analytics.sendEvent("notification_event", "close");
                // With started activities, closing finishes a landscape VideoPlayActivity, pauses
                // audio if it is playing, and removes the notification. Without them, the whole
                // app exits. Any exception here is swallowed.
                if (App.getApp() != null && App.getApp().hasStartedActivities()) {
                    if (App.getApp().getCurrentActivity() instanceof VideoPlayActivity) {
                        App.getApp().getCurrentActivity().finish();
                    }
                    if (isAudioPlaying()) {
                        // togglePlayback acts as a pause here, because stopIfIdle never blocks
                        // audio and audio is known to be playing.
                        togglePlayback();
                    }

                    cancelNotification();
                } else {
                    MainController.exitApp();
                }
            } catch (Exception ignored) {

            }
        }
    }
    /**
     *通知栏播放按钮切换状态判断
     */
    private boolean isPlaying() {
        // Unknown play types count as not playing, so the play icon is shown.
        boolean isPlaying = false;
        switch (getPlayType()) {
            case 1:
                isPlaying = PlayerManager.getVideoPlayer().isPlaying();
                break;
            case 0:
                isPlaying = PlayerManager.getAudioPlayer().isPlaying();
                break;
            default:
                break;
        }
        return isPlaying;
    }
    /**
     *音频播放判断
     */
    private boolean isAudioPlaying() {
        // True only for play type 0 with audio actually playing.
        switch (getPlayType()) {
            case 0:
                return PlayerManager.getAudioPlayer().isPlaying();
            default:
                return false;
                      }
    }
    /**
     *播放下一首判断
     */
    private void playNext() {
        // 没有播放且播放列表为空，则关闭广播
        if (stopIfIdle()) {
            return;
        }
        // Mirrors playPrevious. In the branch with no live page and no album, playNextInPlaylist
        // advances the playlist before the play page opens.
        switch (getPlayType()) {
            case 1:
                VideoHost videoHost = getVideoPlayer();
                if (videoHost != null) {
                    if (App.getApp().hasStartedActivities()) {
                        collapseStatusBar(appContext);
                    } else {
                        // 如果是专辑列表的播放，则不需要打开播放页面
                        if (!PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                            openVideoPlayActivity();
                            collapseStatusBar(appContext);
                        }
                    }
                    videoHost.next();
                } else {
                    if (PlayerManager.getVideoPlayer().isAlbumPlaying()) {
                        PlayerManager.getVideoPlayer().next();
                    } else {
                        playNextInPlaylist();
                        openVideoPlayActivity();
                        collapseStatusBar(appContext);
                    }
                }
                break;
            case 0:
                PlayerManager.getAudioPlayer().next();
                break;
        }
        if (mediaSession != null) {
            mediaSession.updateMetadata();
        }
    }
    
    /**
     * Clears the ongoing flag so the notification can be swiped away, then rebuilds it without
     * reloading the cover. Needs the builder from createNotification.
     */
    public void setNotOngoing() {
        notificationBuilder.setOngoing(false);
        updateNotification(false);
    }

    /**
     * Does exactly the same as setNotOngoing.
     */
    public void setNotOngoingUpdate() {
        notificationBuilder.setOngoing(false);
        updateNotification(false);
    }
    // The players call updateNotification under these names.
    public void updatePlayState(boolean isChangeAlbum) {
        updateNotification(isChangeAlbum);
    }

    /**
     * Same forwarding as updatePlayState, under the name the players call.
     */
    public void setShowing(boolean isChangeAlbum) {
        updateNotification(isChangeAlbum);
    }

    public synchronized void updateNotification(boolean isChangeAlbum) {
        // The builder and manager exist only after createNotification, so a first call creates
        // them through getNotification.
        if (notification == null) {
            Logger.log(TAG, "新建33333==");
            // 先尝试执行一次获取通知
            getNotification();
        }
        // True refreshes the cover, content intent, title, ticker and session metadata. False only
        // swaps the play/pause icon.
        if (isChangeAlbum) {
            // 加载封面作为通知的大图标
            AvatarLoader.loadImage(getCoverUrl(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String path, View view) {

                }

                @Override
                public void onLoadingFailed(String path, View view, FailReason reason) {
                }

                @Override
                public void onLoadingComplete(String path, View view, Bitmap loadedImage) {
                    // Rebuilds from the shared builder, so this post also carries any changes made
                    // to the builder after the load started.
                    if (loadedImage != null && notification != null) {
                        loadedImage = ImageUtils.convertBitmap(loadedImage);
                        notificationBuilder.setLargeIcon(loadedImage);
                        notification = notificationBuilder.build();
                        notificationManager.notify(NOTIFICATION_ID, notification);
                    }
                }

                @Override
                public void onLoadingCancelled(String uri, View view) {

                }
            });
            notificationBuilder.setContentIntent(getContentPendingIntent());
            notificationBuilder.setContentTitle(getTitle());
            notificationBuilder.setTicker(getTitle() + "-");
            if (mediaSession != null) {
                mediaSession.updateMetadata();
            }
        }

        Logger.log(TAG, "播放状态 = " + isPlaying());
        if (isPlaying()) {
            // Index 1 is the play/pause action, since createNotification adds previous, play/pause
            // and next in that order. Replacing it keeps the positions the compact view shows.
            notificationBuilder.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_pause, "", getPlayPendingIntent()));
        } else {
            notificationBuilder.mActions.set(1, new NotificationCompat.Action(R.drawable.ic_play, "", getPlayPendingIntent()));
        }
        notification = notificationBuilder.build();
        notificationManager.notify(NOTIFICATION_ID, notification);
        if (null != mediaSession) {
            // Keeps the media session's playback state in step with the icon just posted.
            mediaSession.updatePlaybackState();
        }
       Logger.log(TAG, "update====");
    }

    /**
     *建立播放控制面板，通知面板
     */
    public Notification createNotification() {

        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        // Each call builds a new builder and, on API 21 and up, a new session; getNotification
        // calls this only while no notification exists.
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The three actions are added in a fixed order that updateNotification and the compact
        // view rely on. Dismissing the notification fires a media-button intent built by
        // MediaButtonReceiver.
        notificationBuilder = NotificationHelper.getInstance().newMediaPlayBuilder(appContext).setSmallIcon(R.drawable.icon_notification_bar).setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(getContentPendingIntent()) // 设置通知栏点击意图
                .setContentTitle(getTitle())
                .setWhen(startTime).setOngoing(false) // true，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setShowWhen(true).addAction(R.drawable.ic_skip_previous, "", getPrevPendingIntent())// 添加前一首
                .addAction(isPlaying() ? R.drawable.ic_pause : R.drawable.ic_play, "", getPlayPendingIntent())// 播放暂停
                .addAction(R.drawable.ic_skip_next, "", getNextPendingIntent())// 添加后一首
                .setDeleteIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(appContext, 1L));

        notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);        // 设置锁屏后可见

        if (Build.VERSION.SDK_INT >= 17) {
            // On API 17 and up this overrides the earlier setShowWhen(true), so the time is shown
            // only on older devices.
            notificationBuilder.setShowWhen(false);
        }
        // MediaStyle and the session exist only on API 21 and up; elsewhere mediaSession stays
        // null, which is why callers null-check it.
        if (Build.VERSION.SDK_INT >= 21) {
            handler = new Handler(Looper.getMainLooper());
            mediaSession = new MediaSessionHelper(appContext, handler);
            // 默认样式支持展开与收拢
            android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle = new android.support.v4.media.app.NotificationCompat.MediaStyle();
            // 设置mediastyle相关参数
            mediaStyle.setMediaSession(mediaSession.getSessionToken());
            // Indices 0, 1 and 2 keep previous, play/pause and next visible when the notification
            // is collapsed.
            mediaStyle.setShowActionsInCompactView(0, 1, 2); // 设置在收缩的时候显示那个按钮
           notificationBuilder.setStyle(mediaStyle);
        }
        // 大图标显示封面
        Bitmap largeIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.app_logo);
        // The app logo serves as the large icon until updateNotification loads the cover.
        notificationBuilder.setLargeIcon(largeIcon);

        notification = notificationBuilder.build();

        if (null != mediaSession) {
            mediaSession.updateMetadata();
        }
        notificationManager.notify(NOTIFICATION_ID, notification);
        return notification;
    }

    /**
     * 清除通知
     */
    public void cancelNotification() {
        // Does nothing if the notification was never created. The cached notification is kept, so
        // getNotification afterwards returns it without reposting.
        if (null != notificationManager) {
            notificationManager.cancel(NOTIFICATION_ID);
        }

    }

    /**
     * 获得通知
     */
    public Notification getNotification() {
        // Builds and posts only on the first call, or while notification is still null; otherwise
        // it returns the cached object.
        if (null == notification) {
            createNotification();
        }
        return notification;
    }
}
