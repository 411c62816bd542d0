// Stand-in for the Youku cloud player SDK (not in the repo, not served). Youku's playback and
// download services are not here: the player it hands out keeps its settings and state, and every
// request to play reports an error to its PlayerListener; the download delegate knows no video.
package com.youku.cloud.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.player.IYoukuPlayer;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuPlayerResId;
import com.youku.cloud.player.YoukuRelativeLayout;
import com.youku.cloud.player.YoukuUIListener;
import com.youku.download.DownInfo;
import com.youku.download.IDownLoadDelegate;

import java.util.Collections;
import java.util.List;

public class PlayerUiUtile {
    /** Error code reported for every play request: the playback service is unavailable. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -1;

    private static final PlayerUiUtile sInstance = new PlayerUiUtile();

    private final IDownLoadDelegate downLoadDelegate = new IDownLoadDelegate() {
        @Override
        public DownInfo getDownInfoByVid(String vid) {
            return null;
        }
    };

    public static PlayerUiUtile getInstance() {
        return sInstance;
    }

    public IYoukuPlayer getYoukuPlayer() {
        return new UnavailablePlayer();
    }

    public IDownLoadDelegate getDownLoadDelegate() {
        return downLoadDelegate;
    }

    private static final class UnavailablePlayer implements IYoukuPlayer {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private PlayerListener playerListener;
        private YoukuPlayerResId resId;
        private YoukuRelativeLayout container;
        private Activity activity;
        private YoukuUIListener uiListener;
        private boolean fullScreen;
        private boolean useOrientation = true;
        private boolean orientationLocked;
        private boolean showBackBtn = true;
        private boolean skipHead;
        private boolean released;
        private String title = "";
        private VideoDefinition preferDefinition = VideoDefinition.VIDEO_HD2;

        private void reportUnavailable(final String what) {
            title = what;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerListener listener = playerListener;
                    if (listener != null) {
                        listener.onError(ERROR_SERVICE_UNAVAILABLE,
                                new PlayerErrorInfo(ERROR_SERVICE_UNAVAILABLE, "Youku playback service is not available"));
                    }
                }
            });
        }

        public void setResId(YoukuPlayerResId resId) {
            this.resId = resId;
        }

        public void init(YoukuRelativeLayout container) {
            this.container = container;
            released = false;
        }

        public void attachActivity(Activity activity) {
            this.activity = activity;
        }

        public void setUIListener(YoukuUIListener listener) {
            uiListener = listener;
        }

        public void setPlayerListener(PlayerListener listener) {
            playerListener = listener;
        }

        public void changeSurfaceViewSize(int width, int height) {
        }

        public void adaptVideoSize() {
        }

        public void onPause() {
        }

        public void onResume() {
        }

        public void onDestroy() {
            release();
        }

        public boolean isFullScreen() {
            return fullScreen;
        }

        public void goFullScreen() {
            fullScreen = true;
        }

        public void goSmallScreen() {
            fullScreen = false;
        }

        public void setUseOrientation(boolean useOrientation) {
            this.useOrientation = useOrientation;
        }

        public boolean getUseOrientation() {
            return useOrientation;
        }

        public void lockOrientation(boolean lock) {
            orientationLocked = lock;
        }

        public void showSystemUI() {
        }

        public void hideSystemUI() {
        }

        public boolean isShowBackBtn() {
            return showBackBtn;
        }

        public void setShowBackBtn(boolean show) {
            showBackBtn = show;
        }

        public void playYoukuVideo(String vid) {
            reportUnavailable(vid);
        }

        public void playYoukuPrivateVideo(String vid, String password) {
            reportUnavailable(vid);
        }

        public void playLocalVideo(String path) {
            reportUnavailable(path);
        }

        public void playLocalVideo(String path, String title, String thumbnail, int type, VideoDefinition definition, int position) {
            reportUnavailable(title);
        }

        public List<VideoDefinition> getSupportVideoDefinitions() {
            return Collections.emptyList();
        }

        public void setPreferVideoDefinition(VideoDefinition definition) {
            preferDefinition = definition;
        }

        public void changeVideoDefinition(VideoDefinition definition) {
            preferDefinition = definition;
        }

        public VideoDefinition getCurrentVideoDefinition() {
            return preferDefinition;
        }

        public boolean isPlaying() {
            return false;
        }

        public void play() {
        }

        public void pause() {
        }

        public void stop() {
        }

        public void replay() {
        }

        public void seekTo(int position) {
        }

        public long getDuration() {
            return 0;
        }

        public int getCurrentPosition() {
            return 0;
        }

        public int getHeadPosition() {
            return 0;
        }

        public int getTailPosition() {
            return 0;
        }

        public String getTitle() {
            return title;
        }

        public void setSkipHead(boolean skip) {
            skipHead = skip;
        }

        public void release() {
            released = true;
            playerListener = null;
            container = null;
            activity = null;
        }

        public boolean isReleased() {
            return released;
        }
    }
}
