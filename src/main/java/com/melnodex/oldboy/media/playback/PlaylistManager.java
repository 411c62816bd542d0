/*
 * Video side of playback control. Its play methods work out an episode index for the chosen entry.
 * playVideoList then switches PlayerManager to video, pauses any playing audio, checks the
 * developer setting, builds a new CurPlaylist, sends analytics events and opens the portrait or
 * landscape play screen. The sendPlayLog flag set here is read back through PlayerManager to
 * decide whether to post a RangeEvent. Transport calls and queries come from
 * BasePlaybackController.
 */
package com.melnodex.oldboy.media.playback;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.KeyboardUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.data.type.ResType;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.RangeEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.player.VideoPlayerImpl;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.video.PlayRecordUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;
import com.melnodex.oldboy.media.player.PlayController;
import com.melnodex.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;

public class PlaylistManager extends BasePlaybackController {
    private static PlaylistManager instance;

    private boolean sendPlayLog;
    private static final String TAG = "c";

    public PlaylistManager(PlayController videoPlayer) {
        if (videoPlayer != null) {
            player = videoPlayer;
        }
    }

    /**
     * Without a service instance, each call wraps VideoPlayerImpl.getInstance() in a new manager,
     * so its playlist and log flag are not kept between calls.
     */
    public static PlaylistManager getInstance() {
        if (DuoService.getVideoPlayer() == null) {
            Logger.error(TAG, "还没有初始化好");
            return new PlaylistManager(VideoPlayerImpl.getInstance());
        }
        return DuoService.getVideoPlayer();
    }

    public boolean playVideoList(CommonBean data, List<CommonBean> list,
                                 int index, boolean hasSendPlayLog, int epIndex) {
        // This is set before any check, so PlayerManager routes to the video controller even when
        // this call then returns false.
        PlayerManager.setMediaType(PlayerManager.MEDIA_VIDEO);
        // 如果音频正在播放则停止。
        if (PlayerManager.getAudioController().isPlaying()) {
            // resume() toggles between play and pause, so on a playing audio controller it pauses.
            PlayerManager.getAudioController().resume();
        }

        // 开启了“不保留活动”时提示关闭，不播放
        if (!checkKeepActivitiesDisabled()) {
            return false;
        }

        // Stays -1 when there was no earlier playlist or current entry. It must be read before the
        // playlist is replaced below.
        int lastPlayId = -1;
        if (list == null || list.size() == 0) {
            CustomToast.show("暂时无法播放");
            return false;
        }
        // 设置播放历史队列
        if (playlist != null && playlist.getCurBean() != null) {
            lastPlayId = playlist.getCurBean().mRid;
        }
        // epIndex picks the episode inside the chosen entry; it is -1 when the caller has no
        // episode.
        playlist = new CurPlaylist(data, list, index, epIndex);
        CommonBean curBean = playlist.getCurBean();
        if (curBean != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("list", curBean.mFrPath);
            map.put("name", curBean.mName);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PLAY_FROM_LIST", map);

            // The music area event needs both an area and a path; the area is also used as its own
            // key, mapped to the path.
            if (curBean.mListType == ListType.Music) {
                // 增加音乐地区、专辑合集
                if (!StringUtils.isEmpty(curBean.mArea)
                        && !StringUtils.isEmpty(curBean.mFrPath)) {
                    HashMap<String, String> mMap = new HashMap<>();
                    mMap.put(curBean.mArea, curBean.mFrPath);
                    mMap.put("area", curBean.mArea);
                    mMap.put("list", curBean.mFrPath);
                    mMap.put("name", curBean.mName);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_MUSIC_AREA_COLL", mMap);
                }
            }

            // The old flag is kept for the intent extra before a true hasSendPlayLog overwrites
            // it; a false argument leaves the flag unchanged.
            boolean curLog = isSendPlayLog();
            if (hasSendPlayLog) {
                setSendPlayLog(hasSendPlayLog);
            }
            Activity activity = App.getApp().getCurrentActivity();
            // Falls back to MainActivity.Instance. With neither activity, no screen opens and the
            // call returns false after the playlist has already been replaced.
            if (activity == null) {
                activity = MainActivity.Instance;
            }
            if (activity != null) {
                Intent intent;
                if (AdManager.getInstance().usePortraitPlayer()) {
                    intent = new Intent(activity,
                            PortraitVideoPlayActivity.class);
                } else {
                    intent = new Intent(activity, VideoPlayActivity.class);
                }
                // 重新播放前，发出范围播放计数事件
                if (PlayerManager.getVideoController().isSendPlayLog()) {
                    // Reached only when the flag on the controller PlayerManager returns is true,
                    // read after the update above. The event pairs the previous rid with the new
                    // one, e.g. (-1, 42) on a first play.
                    RangeEvent rangeEvent = new RangeEvent(lastPlayId,
                            curBean.mRid);
                    EventBus.postSticky(rangeEvent);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("last_play_id", lastPlayId);
                intent.putExtra("is_send_play_log", curLog);
                activity.startActivity(intent);
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setEpisodeIndex(int mCurEpIndex) {
        if (playlist != null) {
            playlist.setCurEpisodeIndex(mCurEpIndex);
        }
    }


    @Override
    public boolean playFromList(CommonBean data, List<CommonBean> list,
                                int index, boolean hasSendPlayLog) {

        if (list == null || index >= list.size()) {
            return false;
        }

        // The saved episode for the chosen entry becomes the starting episode.
        int lastEpIndex = PlayRecordUtils.getPlayEpisode(list.get(index));

        return playVideoList(data, list, index, hasSendPlayLog, lastEpIndex);
    }

    @Override
    public boolean playFromListWithQuality(CommonBean data, List<CommonBean> list, int index, int quality) {
        // Hands quality to playVideoList in its epIndex position and never sets the play-log flag.
        return playVideoList(data, list, index, false, quality);
    }


    @Override
    public boolean isSendPlayLog() {
        return sendPlayLog;
    }

    @Override
    public boolean playList(CommonBean data, List<CommonBean> list, int index) {
        if (list != null && index < list.size()) {
            CommonBean curBean = list.get(index);
            // An entry with its own episode list becomes the parent bean, is marked EpisodesCol
            // and resumes at its recorded episode.
            if (!CollectionUtils.isEmpty(curBean.mEpisodesList)) {
                int lastEpIndex;
                lastEpIndex = PlayRecordUtils.getPlayEpisode(curBean);
                curBean.mResType = ResType.EpisodesCol;
                return playVideoList(curBean, list, index, false, lastEpIndex);
            }
            // For an album, the list index doubles as the episode index, so entry 3 starts episode
            // 3. Otherwise -1 means no episode.
            if (data.epCount > 0) {
                // 是专辑（专辑的ep不为空）
                return playVideoList(data, list, index, false, index);
            }
            return playVideoList(data, list, index, false, -1);
        }
        return false;
    }


    @Override
    public void setSendPlayLog(boolean isSendPlayLog) {
        this.sendPlayLog = isSendPlayLog;
    }


    @Override
    public void setCurIndex(int index, int epIndex) {
        if (playlist != null) {
            // Indexes at or past the list size are ignored; the episode index is passed on as
            // given.
            if (index < playlist.size()) {
                playlist.setCurIndex(index, epIndex);
            }
        }
    }

    /**
     * Returns true when playback may go on. When the always-finish-activities setting is on, it
     * shows a dialog whose second button opens developer settings, and returns false.
     */
    private boolean checkKeepActivitiesDisabled() {
        // 开启了开发者选项中的“不保留活动”时，弹窗提示用户去设置中关闭
        if (KeyboardUtils.isAlwaysFinishActivities()) {
            DuoDialogUtils.obtain(AppState.MainActivity, R.id.common_dialog).showDefault("提示",
                    "请关闭'开发者选项'中'不保留活动'功能，再尝试播放",
                    new DialogButton("取消 ", null),
                    new DialogButton("设置 ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyboardUtils.openDeveloperSettings(AppState.MainActivity);
                        }
                    }));
            return false;
        }
        return true;
    }

    @Override
    public void setMediaType(int mediaType) {
    }
}
