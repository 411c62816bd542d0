/*
 * Static entry points that turn app events (plays, downloads, dance, singing, shares, praise, page
 * clicks) into server log requests. Most convert the numeric id with String.valueOf and call
 * logIds or log2IDs on the matching DuoLogger constant. The rest build a full URL through
 * NetworkApi and pass it to DuoLogger.sendLog. No method returns a result.
 */
package com.melnodex.oldboy.base.logger;

import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.PraiseController;

/**
 * 用户事件日志统计
 */
public class EventLogger {

    private static final String TAG = "a";

    /**
     * An id of 0 becomes "0", which log2IDs treats as absent; with the empty third id that logIds
     * passes, nothing is sent.
     */
    public static void logDance(int id) {
        DuoLogger.DanceLog.logIds(String.valueOf(id));
    }

    public static void logDancePlay(int id) {
        DuoLogger.DancePlay.logIds(String.valueOf(id));
    }

    public static void logDanceDownload(int id) {
        DuoLogger.DanceDload.logIds(String.valueOf(id));
    }

    /**
     * Passing true adds the storage and phone-state permission flags; logPlayEpisode and
     * logRealPlay do the same, while the download and sing variants do not.
     */
    public static void logPlay(int fId, String thirdId) {
        DuoLogger.PlayLog.log2IDs(String.valueOf(fId), thirdId, true);
    }

    public static void logPlayEpisode(int fId, String thirdId) {
        DuoLogger.PlayEpLog.log2IDs(String.valueOf(fId), thirdId, true);
    }

    public static void logPlayDownload(int fId, String fThirdId) {
        DuoLogger.PlayDload.log2IDs(String.valueOf(fId), fThirdId, false);
    }

    public static void logDloadCollect(int fId) {
        DuoLogger.DloadCol.logIds(String.valueOf(fId));
    }

    /**
     * The fixed third id "banzou" makes log2IDs send even when fId is 0, since a non-empty third
     * id alone passes its check.
     */
    public static void logSingBanzou(int fId) {
        DuoLogger.SingLog.log2IDs(String.valueOf(fId), "banzou", false);
    }

    public static void logSingSave(int fId) {
        DuoLogger.SingSave.log2IDs(String.valueOf(fId), "", false);
    }

    public static void logSingStart(int fId) {
        DuoLogger.SingStart.log2IDs(String.valueOf(fId), "", false);
    }

    public static void logSingFinish(int fId) {
        DuoLogger.SingFinish.log2IDs(String.valueOf(fId), "", false);
    }

    public static void logEventType2(int id, String sSign, int status) {
        DuoLogger.sendLog(NetworkApi.logDownload(2, id, sSign, status));
    }

    public static void logShareType2(int id, String sSign, int status) {
        DuoLogger.sendLog(NetworkApi.logShare(2, id, sSign, status));
    }

    // 播放失败
    public static void logPlayYkFailed(String sSign) {
        // sSign is sent as the ids value, so an empty or "0" sign produces no request.
        DuoLogger.PlayYkFailed.logIds(sSign);
    }

    public static void logPicView(String picCount) {
        DuoLogger.PicViewLog.logIds(picCount);
    }

    public static void logPostView(String postCount) {
        DuoLogger.PostViewLog.logIds(postCount);
        // 需要一个打点统计下帖子查看数
        String eventName = "event_post_pic_view";
        // The analytics event carries no count and is recorded even when logIds above skipped its
        // request for an empty or "0" count.
        AnalyticsManager.Ins_Analytics.sendEvent(eventName);
    }

    public static void logUrl(String surl) {
        DuoLogger.sendLog(NetworkApi.logCollClick(surl));
    }

    /**
     * 点赞/踩
     */
    public static void logAction(@PraiseController.PraiseType int praiseOp, @Constants.Flag int type, int id, String objId, int show) {
        // The annotations limit praiseOp and type to PraiseController.PraiseType and
        // Constants.Flag values; all five arguments go to NetworkApi.logPraise.
        DuoLogger.sendLog(NetworkApi.logPraise(praiseOp, type, id, objId, show));
    }

    /**
     * 从乐库进入歌手页面
     */
    public static void logRepertoryClick(int fid) {
        DuoLogger.RepertoryClickLog.logIds(String.valueOf(fid));
    }

    /**
     * 从其他页面进入歌手的歌曲列表页面
     */
    public static void logArtistClick(int fid) {
        DuoLogger.ArtistClickLog.logIds(String.valueOf(fid));
    }

    /**
     * 播放优酷短视频
     */
    public static void logYkShortVideoPlay(String youkuId) {
        DuoLogger.YkShortVideoPlayLog.logIds(youkuId);
    }

    /**
     * 正版MV/短视频播放
     */
    public static void logRealPlay(int cid, String vid) {
        DuoLogger.RealPlayLog.log2IDs(String.valueOf(cid), vid, true);
    }

    /**
     * 更多视频加载日志
     */
    public static void logMoreVideoLoad(String loadPath, String id) {
        // Argument order matters: loadPath becomes load_path and id becomes third_id, and the call
        // is dropped unless both are non-empty.
        DuoLogger.MoreVideoLog.logMoreVideo(loadPath, id);
    }

    public static void logEvent(int eventId, int type) {
        // logEvent and logImageShare pass 3 as the first logShare argument, logStatus and
        // logPostShare pass 1, and logShareType2 passes 2.
        DuoLogger.sendLog(NetworkApi.logShare(3, eventId, "", type));
    }

    public static void logStatus(int type, int status) {
        DuoLogger.sendLog(NetworkApi.logShare(1, type, "", status));
    }

    /**
     * 专辑/合集点击 (the collection click log)
     */
    public static void log(String ids) {
        // Same path as logAlbumClick: the ids string goes to NetworkApi.logCollClick through
        // logUrl.
        logUrl(ids);
    }

    public static void logAlbumClick(String ids) {
        logUrl(ids);
    }

    public static void logSingEvent(int fId) {
        // Sends exactly what logSingBanzou sends.
        logSingBanzou(fId);
    }

    public static void logPostShare(int id, int authorSuid) {
        DuoLogger.sendLog(NetworkApi.logShare(1, id, "", authorSuid));
    }

    public static void logImageShare(int id, int authorSuid) {
        DuoLogger.sendLog(NetworkApi.logShare(3, id, "", authorSuid));
    }
}
