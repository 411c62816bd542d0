/*
 * Shared state and behaviour for the audio and video controllers: one CurPlaylist and one
 * PlayController. Queries read the playlist or player and fall back to fixed defaults when either
 * is null (-1 for ids and indexes, 0 for duration, false, an empty string or a null bean).
 * Transport calls act only when hasPlaylist finds data in the playlist, and then go to the player.
 * Subclasses build the playlist in their play methods.
 */
package com.melnodex.oldboy.media.playback;

import android.content.Context;
import android.media.MediaPlayer;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.media.player.PlayController;
import com.melnodex.oldboy.ui.view.MainActivity;

import java.util.HashSet;
import java.util.List;

public abstract class BasePlaybackController implements VideoPlayer {
    /**
     * This set is static, so every controller shares it. isErrorCode reads this set, while the
     * same-named field in AudioPlaybackController is a separate set.
     */
    public static HashSet<Integer> mErrorList = new HashSet<Integer>();
    protected CurPlaylist playlist = null;
    public static Context mContext;

    protected PlayController player;

    @Override
    public void release() {
        // Stops first, then resets the player, which stays attached for reuse; releasePlayer is
        // the call that detaches it.
        if (player != null) {
            stop();
            player.reset();
        }
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        if (player != null) {
            return player.getMediaPlayer();
        }
        return null;
    }

    @Override
    public void resume() {
        // togglePlayPause switches state, so this call pauses a playing item as well as resuming a
        // paused one.
        if (hasPlaylist()) {
            player.togglePlayPause();
        }
    }

    @Override
    public void releasePlayer() {
        if (player == null)
            return;
        // After onDestroy the player is dropped, so later queries return the null defaults.
        player.onDestroy();
        player = null;
    }


    @Override
    public int getDuration() {
        if (player == null)
            return 0;
        return player.getDuration();
    }

    @Override
    public int getPlayingRid() {
        CurPlaylist list = getPlaylist();
        if (list != null)
            return list.getPlayingRid();
        return -1;
    }


    @Override
    public boolean isPlaying() {
        if (player == null)
            return false;
        return player.isPlaying();
    }

    @Override
    public boolean isPreparing() {
        return player != null && player.isBuffering();
    }


    /*
     * 获取当前正在播放的默认播放类型的bean
     */
    @Override
    public CommonBean getCurBean2() {
        CurPlaylist list = getPlaylist();
        if (list != null) {
            return list.getCurBean();
        }
        return null;
    }

    @Override
    public CommonBean getParentBean() {
        CurPlaylist list = getPlaylist();
        if (list != null) {
            return list.getParentBean();
        }
        return null;
    }

    /**
     * 判断播放错误号是否在错误列表中
     */
    @Override
    public boolean isErrorCode(int error) {
        return mErrorList.contains(error);
    }

    @Override
    public boolean hasPlaylist() {
        CurPlaylist list = getPlaylist();
        // An existing playlist is not enough; it must also report its data as available.
        return (list != null && list.isDataAvaliable());
    }


    @Override
    public boolean next() {
        if (hasPlaylist()) {
            return player.next();
        }
        return false;
    }

    @Override
    public int getCurIndex() {
        CurPlaylist list = getPlaylist();
        if (list != null)
            return list.getCurIndex();
        return -1;
    }

    @Override
    public boolean previous() {
        if (hasPlaylist()) {
            return player.playPrevious();
        }
        return false;
    }

    @Override
    public boolean isPlayingRid(int rid) {
        return getPlayingRid() == rid;
    }


    @Override
    public boolean seekTo(int sec) {
        if (hasPlaylist()) {
            // isSeekable is checked first, and seekTo runs only when it passes; either one failing
            // gives false.
            return player.isSeekable(sec) && player.seekTo(sec);
        }
        return false;
    }

    @Override
    public void stop() {
        if (player != null)
            player.stop();
    }

    @Override
    public void setPlayList(List<CommonBean> newList) {
        CurPlaylist list = getPlaylist();
        // A null or empty new list leaves the current entries untouched, and so does having no
        // playlist.
        if (list != null && newList != null && newList.size() > 0) {
            list.setPlayList(newList);
        }
    }

    @Override
    public int getPlaylistId() {
        CurPlaylist list = getPlaylist();
        if (list != null)
            return list.getId();
        return -1;
    }


    @Override
    public String getSubTitle() {
        CurPlaylist list = getPlaylist();
        if (list != null)
            return list.getSubTitle();

        return "";
    }

    @Override
    public CurPlaylist getPlaylist() {
        return playlist;
    }

    @Override
    public boolean playBean(CommonBean bean, CommonBeanList list, int index) {
        // Goes through playInternal, which here returns false without playing unless a subclass
        // overrides it.
        return playInternal(bean, list, index);
    }

    public boolean playInternal(CommonBean data, CommonBeanList list,
                                int index) {
        return false;
    }

    @Override
    public int getCurEpisodeIndex() {
        CurPlaylist list = getPlaylist();
        if (list != null) {
            return list.getCurEpisodeIndex();
        }
        return -1;
    }

    protected void showMobileTip() {
        // The flag is set right after the toast, so the tip shows once, and later calls skip it
        // while the flag stays true. Nothing shows on a non-mobile network.
        if (!AppState.PLAY_MOBILE_TIP && NetworkUtils.isMobileNetwork(MainActivity.Instance)) {
            CustomToast.show("手机正在使用移动网络，请注意流量");
            AppState.PLAY_MOBILE_TIP = true;
        }
    }

}
