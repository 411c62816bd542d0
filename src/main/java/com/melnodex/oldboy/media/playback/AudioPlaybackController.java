/*
 * Audio side of playback control. The media service owns the live instance; this class builds a
 * CurPlaylist from a new list, marks the media type as audio in PlayerManager and passes the list
 * to the underlying PlayController. Transport calls such as next, seek and stop come from
 * BasePlaybackController, which returns default values while the player is null.
 */
package com.melnodex.oldboy.media.playback;

import android.app.Activity;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.media.player.AudioPlayerImpl;
import com.melnodex.oldboy.media.player.PlayController;
import com.melnodex.oldboy.service.DuoService;

import java.util.HashSet;
import java.util.List;

public class AudioPlaybackController extends BasePlaybackController {
    private static String TAG = "b";
    public static Activity mActivity;
    private HashSet<Integer> errorSet = new HashSet<Integer>();
    public static HashSet<Integer> mErrorList = new HashSet<Integer>();

    /**
     * A null player leaves the inherited field null, so the inherited calls fall back to their
     * defaults.
     */
    public AudioPlaybackController(PlayController audioPlayer) {
        if (audioPlayer != null) {
            this.player = audioPlayer;
        }
    }


    /**
     * Without a service instance this returns a fresh controller with no player, so nothing plays
     * and nothing is kept between calls.
     */
    public static AudioPlaybackController getInstance() {
        if (DuoService.getAudioPlayer() == null) {
            AppLog.d(TAG, "还没有初始化好");
            return new AudioPlaybackController(null);
        }
        return DuoService.getAudioPlayer();
    }


    @Override
    public void setMediaType(int mediaType) {
        if (player == null) {
            return;
        }
        player.setMediaType(mediaType);
    }

    @Override
    public void setSourceType(int sourceType) {
        // Only AudioPlayerImpl takes a source type; other players ignore it.
        if (player instanceof AudioPlayerImpl) {
            ((AudioPlayerImpl) player).setSourceType(sourceType);
        }
    }


    @Override
    public boolean playList(CommonBean data, List<CommonBean> list, int index) {
        if (list == null) {
            CustomToast.showError("数据错误，无法播放");
        }
        showMobileTip();
        // The playlist is replaced even when the player is null or the new list turns out empty.
        playlist = new CurPlaylist(data, list, index);

        if (player != null && !playlist.isEmpty()) {
            // The media type switches to audio only when a player receives a non-empty list;
            // otherwise PlayerManager keeps its earlier routing.
            PlayerManager.setMediaType(PlayerManager.MEDIA_AUDIO);
            player.setPlaylist(playlist);
        }
        return false;
    }



    @Override
    public void setEpisodeIndex(int mCurEpIndex) {
    }


    @Override
    public boolean playFromList(CommonBean data, List<CommonBean> list,
                                int index, boolean hasSendPlayLog) {

        return false;
    }

    @Override
    public boolean playFromListWithQuality(CommonBean data,
                                           List<CommonBean> list, int index, int quality) {

        return false;
    }


    @Override
    public boolean isSendPlayLog() {
        return false;
    }


    @Override
    public int getCurEpisodeIndex() {
        return 0;
    }


    @Override
    public void setSendPlayLog(boolean isSendPlayLog) {

    }


    @Override
    public void setCurIndex(int index, int epIndex) {

    }

}
