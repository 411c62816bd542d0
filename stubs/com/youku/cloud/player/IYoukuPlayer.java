// Stand-in for the Youku cloud player SDK (not in the repo, not served): the player a layout
// hosts, with the calls this project makes.
package com.youku.cloud.player;

import android.app.Activity;

import java.util.List;

public interface IYoukuPlayer {
    void setResId(YoukuPlayerResId resId);

    void init(YoukuRelativeLayout container);

    void attachActivity(Activity activity);

    void setUIListener(YoukuUIListener listener);

    void setPlayerListener(PlayerListener listener);

    void changeSurfaceViewSize(int width, int height);

    void adaptVideoSize();

    void onPause();

    void onResume();

    void onDestroy();

    boolean isFullScreen();

    void goFullScreen();

    void goSmallScreen();

    void setUseOrientation(boolean useOrientation);

    boolean getUseOrientation();

    void lockOrientation(boolean lock);

    void showSystemUI();

    void hideSystemUI();

    boolean isShowBackBtn();

    void setShowBackBtn(boolean show);

    void playYoukuVideo(String vid);

    void playYoukuPrivateVideo(String vid, String password);

    void playLocalVideo(String path);

    void playLocalVideo(String path, String title, String thumbnail, int type, VideoDefinition definition, int position);

    List<VideoDefinition> getSupportVideoDefinitions();

    void setPreferVideoDefinition(VideoDefinition definition);

    void changeVideoDefinition(VideoDefinition definition);

    VideoDefinition getCurrentVideoDefinition();

    boolean isPlaying();

    void play();

    void pause();

    void stop();

    void replay();

    void seekTo(int position);

    long getDuration();

    int getCurrentPosition();

    int getHeadPosition();

    int getTailPosition();

    String getTitle();

    void setSkipHead(boolean skip);

    void release();

    boolean isReleased();
}
