package com.melnodex.oldboy.media.playback;

import android.media.MediaPlayer;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.media.SystemVideoPlayerSingleton;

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

    /** Whether the player is still preparing (buffering before it can play). */
    boolean isPreparing();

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

    // The callers name several members differently; these forward to the members above.

    default boolean play(CommonBean bean, List<CommonBean> list, int index) {
        return playList(bean, list, index);
    }

    default boolean play(CommonBean bean, List<CommonBean> list, int index, boolean sendPlayLog) {
        return playFromList(bean, list, index, sendPlayLog);
    }

    default int getCurrentIndex() {
        return getCurIndex();
    }

    default int getPlayIndex() {
        return getCurIndex();
    }

    /** The list index of the current item (not a time position). */
    default int getCurrentPosition() {
        return getCurIndex();
    }

    default int getEpisodeIndex() {
        return getCurEpisodeIndex();
    }

    default CommonBean getCurrentBean() {
        return getCurBean2();
    }

    default CommonBean getCurBean() {
        return getCurBean2();
    }

    default CommonBean getCurrentItem() {
        return getCurBean2();
    }

    default CommonBean getCurrentPlaying() {
        return getCurBean2();
    }

    default CommonBean getAlbum() {
        return getParentBean();
    }

    default int getCurrentRid() {
        return getPlayingRid();
    }

    default CurPlaylist getCurPlaylist() {
        return getPlaylist();
    }

    default String getCurrentTitle() {
        CurPlaylist list = getPlaylist();
        return list != null ? list.getTitle() : "";
    }

    default String getCurrentName() {
        CommonBean bean = getCurBean2();
        return bean != null ? bean.mName : "";
    }

    /** Selects the list entry to play; ignored without a playlist or for a negative index. */
    default void setIndex(int index) {
        CurPlaylist list = getPlaylist();
        if (list != null && index >= 0) {
            list.setCurIndex(index);
        }
    }

    default void appendList(CommonBeanList beans) {
        CurPlaylist list = getPlaylist();
        if (list != null) {
            list.appendList(beans);
        }
    }

    /** resume() toggles between playing and paused, so pausing calls it only while playing. */
    default void pause() {
        if (isPlaying()) {
            resume();
        }
    }

    default void togglePlay() {
        resume();
    }

    /** Only the audio (karaoke) controller has an original and an accompaniment source. */
    default void setSourceType(int sourceType) {
    }

    default void togglePlayPause() {
        resume();
    }

    default void togglePause() {
        resume();
    }

    default void playOrPause() {
        resume();
    }

    default void toggle() {
        resume();
    }

    default boolean isActive() {
        return hasPlaylist();
    }

    /** Whether the current list belongs to an album (it has a parent entry). */
    default boolean isAlbumPlaying() {
        return getParentBean() != null;
    }

    /** Whether the floating panel has something to show: a playlist is loaded. */
    default boolean isFloatPlaying() {
        return hasPlaylist();
    }

    default boolean isAudioMode() {
        return PlayerManager.getMediaType() == PlayerManager.MEDIA_AUDIO;
    }

    default void setAutoPlay(boolean auto) {
        SystemVideoPlayerSingleton.getInstance().setAutoPlay(auto);
    }
}
