package com.melnodex.oldboy.media.playback;

import android.media.MediaPlayer;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;

import java.util.List;

/**
 * Common contract for the audio and video controllers. In the base implementation, -1, 0, null or
 * false mean no player or playlist is ready.
 */
public interface VideoPlayer {
    void release();

    MediaPlayer getMediaPlayer();

    void resume();

    void setMediaType(int mediaType);

    void releasePlayer();

    void setEpisodeIndex(int index);

    /**
     * sendPlayLog decides whether play-log reporting is on for this play.
     */
    boolean playFromList(CommonBean bean, List<CommonBean> list, int index, boolean sendPlayLog);

    int getDuration();

    int getPlayingRid();

    boolean playFromListWithQuality(CommonBean bean, List<CommonBean> list, int index, int epIndex);

    boolean isPlaying();

    CommonBean getCurBean2();

    CommonBean getParentBean();

    boolean isSendPlayLog();

    boolean isErrorCode(int errorCode);

    boolean hasPlaylist();

    boolean next();

    int getCurIndex();

    boolean playList(CommonBean bean, List<CommonBean> list, int index);

    boolean previous();

    void setSendPlayLog(boolean isSendPlayLog);

    boolean isPlayingRid(int rid);

    void setCurIndex(int index, int epIndex);

    boolean seekTo(int seconds);

    void stop();

    void setPlayList(List<CommonBean> newList);

    int getPlaylistId();

    String getSubTitle();

    CurPlaylist getPlaylist();

    boolean playBean(CommonBean bean, CommonBeanList list, int index);

    int getCurEpisodeIndex();
}
