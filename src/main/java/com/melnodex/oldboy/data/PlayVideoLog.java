/*
 * Collects the statistics of one video play in a single shared instance and sends them as one log
 * record. A play begins with onPlayStart or loadFromPlayer, which copies resource fields from the
 * player's current bean, or from the bean saved by setCommentBean, and sets every measured value
 * back to -1. During the play, callers fill in the state, player type, source, errors, load time
 * and buffering time through the setters. report() works out the play time since startTime, puts
 * every field into a string map, posts it asynchronously, sends analytics events, and logs a "real
 * play" when enough of the video was watched. All of these fields are plain mutable state shared
 * by every caller of getInstance().
 */
package com.melnodex.oldboy.data;

import android.os.SystemClock;
import android.text.TextUtils;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.base.logger.EventLogger;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.controller.TimeTextFormatter;
import com.melnodex.oldboy.utils.WebpageUploadReporter;

import com.melnodex.common.util.StringUtils;

import java.util.HashMap;

/**
 * 记录播放的日志
 */
public class PlayVideoLog {
    /**
     * Values for playState; -1, set by reset and loadFromPlayer, means no state has been recorded
     * for the current play.
     */
    public static final int PLAY_STATE_ERROR = 0;
    public static final int PLAY_STATE_SUCCESS = 1;
    public static final int PLAY_STATE_COMPLE = 2;

    /**
     * Values for localOrNet, passed in through setSource or setLocalOrNet.
     */
    public static final String VIDEO_CACHE = "cache";
    public static final String VIDEO_LOCAL = "local";
    public static final String VIDEO_NET = "net";

    /**
     * Values for playerType; PLAYER_YOUKU makes report() take the resource fields from commentBean
     * instead of the loaded fields.
     */
    public static final String PLAYER_MELNODEX = "melnodex";
    public static final String PLAYER_YOUKU = "youku";
    public static final String PLAYER_POST_MELNODEX = "post_melnodex";

    /**
     * Numeric codes for ddError; the post-player group repeats each digit so the two groups never
     * collide.
     */
    public static final int PLAY_ERROR_MELNODEX_ERROR1 = 1;
    public static final int PLAY_ERROR_MELNODEX_ERROR2 = 2;
    public static final int PLAY_ERROR_MELNODEX_ERROR3 = 3;
    public static final int PLAY_ERROR_MELNODEX_ERROR4 = 4;

    public static final int PLAY_ERROR_POST_MELNODEX_ERROR1 = 11;
    public static final int PLAY_ERROR_POST_MELNODEX_ERROR2 = 22;
    public static final int PLAY_ERROR_POST_MELNODEX_ERROR3 = 33;
    public static final int PLAY_ERROR_POST_MELNODEX_ERROR4 = 44;

    private static final String logTag = "";
    /**
     * Sent under the youkuKey value unless the player type is PLAYER_YOUKU, in which case a blank
     * key is sent.
     */
    private String thirdPartyId;
    /**
     * Set to 0 when the loaded bean is a search result.
     */
    private int rid;
    private String dUrl;
    private String albumName;
    /**
     * Compared with playTime in report(), so it is read as milliseconds.
     */
    private long duration;
    private String installSource;
    private String deviceModel;
    private String androidVersion;
    /**
     * 视频播放时长
     */
    private long playTime;
    private long endPlayTime;
    /**
     * 播放结果
     * 0:失败
     * 1:请求成功
     * 2:播放完成
     */
    private int playState;
    /**
     * 播放使用的播放器
     */
    private String playerType;
    private String netType;
    /**
     * 本地视频还是在线视频
     */
    private String localOrNet;
    /**
     * 播放加载时间
     */
    private long loadTime;
    /**
     * -1 means no error was recorded for the current play.
     */
    private int ddError;
    private String ddErrorCode;
    private int postDdError;
    private String postDdErrorContent;
    /**
     * -1 until markChangeDdurl sets it to 1.
     */
    private int changeDdurl;
    /**
     * Running sum of the durations passed to addBufferingTime.
     */
    private long bufferingTime;
    /**
     * The elapsedRealtime reading at the last load or reset; both loadTime and playTime are
     * measured from it.
     */
    private long startTime;
    /**
     * Fallback source of resource fields when the player has no current bean, and the only source
     * for them when playerType is PLAYER_YOUKU.
     */
    private CommonBean commentBean;
    private String frPath;
    private String resFrom;
    /**
     * Set by report() and never cleared by any method here.
     */
    private boolean reported = false;
    private String playMode = "video";
    private int playAd;
    /**
     * An album name is kept only if this string contains it; the check is a substring test, so a
     * name that is part of a longer whitelisted name also passes.
     */
    private String albumNameWhitelist = "";

    /**
     * The JVM creates INSTANCE once, when SingletonHolder is first loaded by this call.
     */
    public static PlayVideoLog getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Returns null or empty input unchanged, blanks hotkey and search-input sources, and otherwise
     * returns the path as given; e.g. "hotkey_opera_3" becomes blank.
     */
    public String sanitize(String from) {
        if (TextUtils.isEmpty(from)) {
            return from;
        }
        if (from.contains("hotkey_opera") || "hotkey".equals(from)) {
            return "";
        }
        if ("search_input".equals(from) || "input_opera".equals(from)) {
            return "";
        }
        // This branch reads the albumName field; loadFromPlayer assigns albumName before it calls
        // sanitize, so the check applies to the album being loaded.
        if ("".equals(from) || "".equals(from) || "".equals(from) || "download_其它".equals(albumName) || "download_舞曲".equals(albumName) || "".equals(albumName)) {
            return "";
        }
        return from;
    }

    public boolean isReported() {
        return reported;
    }

    /**
     * Restarts the clock and clears only the measured values; resource fields, playerType,
     * localOrNet, playAd and playMode keep their earlier values.
     */
    public void reset() {
        startTime = SystemClock.elapsedRealtime();
        playState = -1;
        playTime = -1;
        endPlayTime = -1;
        loadTime = -1;
        ddError = -1;
        ddErrorCode = "";
        postDdError = -1;
        postDdErrorContent = "";
        changeDdurl = -1;
        bufferingTime = -1;
    }

    /** A play starts: the log is taken afresh from the player's current video. */
    public void onPlayStart() {
        loadFromPlayer();
    }

    public void loadFromPlayer() {
        CommonBean clone = PlayerManager.getInstance().getCurrentBean();
        // With neither bean present, only the measurements are cleared, and the resource fields
        // from the previous play remain.
        if (clone == null && commentBean == null) {
            reset();
            return;
        }
        if (clone == null) {
            clone = commentBean;
        }
        this.thirdPartyId = StringUtils.isEmpty(clone.mThirdPartyId) ? "" : clone.mThirdPartyId;
        this.rid = clone.isSearch ? 0 : clone.mRid;
        this.dUrl = StringUtils.isEmpty(clone.mDUrl) ? "" : clone.mDUrl;
        this.duration = clone.mDuration;
        if (StringUtils.isEmpty(clone.mPname)) {
            this.albumName = "";
        } else {
            this.albumName = albumNameWhitelist.contains(clone.mPname) ? clone.mPname : "";
        }
        this.resFrom = clone.mResFrom;
        // Must run after albumName is set, because sanitize checks that field.
        this.frPath = StringUtils.isEmpty(clone.mFrPath) ? "" : sanitize(clone.mFrPath);
        this.installSource = DeviceInfo.INSTALL_SOURCE;
        this.deviceModel = SystemUtils.getDeviceModel();
        this.androidVersion = SystemUtils.getAndroidVersion();
        this.netType = NetworkUtils.getNetType();
        // The clock restarts here, so loadTime and playTime count from the moment this play was
        // loaded.
        this.startTime = SystemClock.elapsedRealtime();
        this.playState = -1;
        this.playerType = "";
        this.localOrNet = "";
        this.playTime = -1;
        this.endPlayTime = -1;
        this.loadTime = -1;
        this.ddError = -1;
        this.ddErrorCode = "";
        this.postDdError = -1;
        this.postDdErrorContent = "";
        this.changeDdurl = -1;
        this.bufferingTime = -1;
        this.playAd = 0;
        // The mode is read from the player at load time; setPlayMode can override it afterwards.
        this.playMode = PlayerManager.getInstance().isAudioMode() ? "audio" : "video";
    }

    /**
     * Requires setCommentBean to have been called first when playerType is PLAYER_YOUKU, because
     * commentBean is then read directly.
     */
    public void report() {
        // startTime is 0 only before the first load or reset, so that case reports a play time of
        // 0.
        if (startTime > 0) {
            playTime = SystemClock.elapsedRealtime() - startTime;
        } else {
            playTime = 0;
        }
        reported = true;
        Logger.debug(logTag, this.toString());
        // for this player type the resource info comes from the saved bean
        String youkuKey = PLAYER_YOUKU.equals(playerType) ? "" : thirdPartyId;
        int rid = PLAYER_YOUKU.equals(playerType) ? this.commentBean.mRid : this.rid;
        String ddurl = PLAYER_YOUKU.equals(playerType) ? this.commentBean.mDUrl : dUrl;
        long duration = PLAYER_YOUKU.equals(playerType) ? this.commentBean.mDuration : this.duration;
        String albumName = PLAYER_YOUKU.equals(playerType) ? this.commentBean.mName : this.albumName;
        // For PLAYER_YOUKU this reads the bean's mName, which setCommentBean blanks, so that
        // player's from and album name are sent blank.
        String from = PLAYER_YOUKU.equals(playerType) ? this.commentBean.mName : frPath;
        String source = installSource;
        String deviceModel = this.deviceModel;
        String androidVersion = this.androidVersion;
        String netType = this.netType;
        int playState = this.playState;
        String playerType = this.playerType;
        String localOrNet = this.localOrNet;
        long playTime = this.playTime;
        long endPlayTime = this.endPlayTime;
        long loadTime = this.loadTime;
        int ddError = this.ddError;
        String ddErrorCode = this.ddErrorCode;
        int postDdError = this.postDdError;
        String postDdErrorContent = this.postDdErrorContent;
        int changeDdurl = this.changeDdurl;
        long bufferingTime = this.bufferingTime;
        String playMode = this.playMode;
        int playAd = this.playAd;
        // Every value is sent as a string; unset numeric fields are sent as "-1".
        HashMap<String, String> params = new HashMap<>();
        params.put("date", TimeTextFormatter.getInstance().formatNow());
        params.put("", youkuKey);
        params.put("", rid + "");
        params.put("ddurl", ddurl);
        params.put("duration", duration + "");
        params.put("album_name", albumName);
        params.put("from", from);
        params.put("source", source);
        params.put("device_model", deviceModel);
        params.put("android_version", androidVersion);
        params.put("net_type", netType);
        params.put("play_state", playState + "");
        params.put("player_type", playerType);
        params.put("local_or_net", localOrNet);
        params.put("play_time", playTime + "");
        params.put("end_play_time", endPlayTime + "");
        params.put("load_time", loadTime + "");
        params.put("dd_error", ddError + "");
        params.put("dd_error_code", ddErrorCode);
        params.put("post_dd_error", postDdError + "");
        params.put("post_dd_error_content", postDdErrorContent);
        params.put("change_ddurl", changeDdurl + "");
        params.put("buffering_time", bufferingTime + "");
        params.put("uid", DeviceInfo.ANDROID_ID);
        params.put("play_mode", playMode);
        // A blank suid is sent when no user is logged in.
        params.put("suid", (UserManager.getInstance().isLoggedIn() ? UserManager.getInstance().getSuid() + "" : ""));
        params.put("play_ad", playAd + "");
        // A failed post is only printed; the analytics events below are still sent.
        try {
            DuoHttpRequestFactory.getInstance().asyncJsonPost(NetworkApi.logPlayNew(), params, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same map sent to the server also goes to analytics.
        AnalyticsManager.Ins_Analytics.sendEvent("video_play_log_v2", params);
        AnalyticsManager.Ins_Analytics.sendEvent("video_play_error_code", ddErrorCode + "");
        AnalyticsManager.Ins_Analytics.sendEvent("video_play_state", playState + "");
        if (AccountManager.isDebugMode()) {
            CustomToast.show("发送播放日志");
        }
        // These checks use the fields, not the PLAYER_YOUKU locals. A video longer than 300000 ms
        // (five minutes) counts as really played after five minutes, e.g. six minutes of a
        // 20-minute video; a shorter one must play its whole length, e.g. 180000 ms for a
        // three-minute video.
        if (this.duration > 300000) {
            if (this.playTime >= 300000) {
                EventLogger.logRealPlay(rid, youkuKey);
                AnalyticsManager.Ins_Analytics.sendEvent("real_play_log", params);
            }
        } else {
            if (this.playTime >= this.duration) {
                EventLogger.logRealPlay(rid, youkuKey);
                AnalyticsManager.Ins_Analytics.sendEvent("real_play_log", params);
            }
        }
        // Only resources marked as webpage uploads are also reported to WebpageUploadReporter,
        // with the sanitized from path.
        if ("webpage-upload".equals(resFrom)) {
            WebpageUploadReporter.reportPlay(rid, from, this.playTime, this.playAd);
        }
    }

    /**
     * 记录缓冲时间
     */
    public void addBufferingTime(long time) {
        // Each buffering pause adds to the total; nothing here resets it except reset and
        // loadFromPlayer.
        this.bufferingTime += time;
    }

    /**
     * ddurl有变化
     */
    public void markChangeDdurl() {
        this.changeDdurl = 1;
    }

    /**
     * Name, path and pname are blanked on the stored copy, so anything sent from it for those
     * fields is blank.
     */
    public void setCommentBean(CommonBean bean) {
        this.commentBean = CommonBean.copy(bean);
        this.commentBean.mName = "";
        this.commentBean.mFrPath = "";
        this.commentBean.mPname = "";
    }

    public void setDdUrl(String url) {
        this.dUrl = url;
    }

    public void setDdError(int ddError, String ddErrorCode) {
        this.ddError = ddError;
        this.ddErrorCode = ddErrorCode;
    }

    public void setEndPlayTime(long time) {
        this.endPlayTime = time;
    }

    /**
     * Only the first call after a load counts, because loadTime is -1 until then; e.g. startTime
     * 1000 and a call at 3500 give 2500, and later calls keep 2500.
     */
    public void markLoadTime() {
        if (loadTime <= 0) {
            this.loadTime = SystemClock.elapsedRealtime() - this.startTime;
        }
    }

    public void setLocalOrNet(String localOrNet) {
        this.localOrNet = localOrNet;
    }

    /** Where the video plays from: VIDEO_NET, VIDEO_CACHE or VIDEO_LOCAL. */
    public void setSource(String source) {
        setLocalOrNet(source);
    }

    /** A play error with no code text of its own. */
    public void reportError(int ddError) {
        setDdError(ddError, "");
    }

    public void setPlayAd(int playAd) {
        this.playAd = playAd;
    }

    public void setPlayMode(String playMode) {
        this.playMode = playMode;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    /**
     * Used for the debug log written by report().
     */
    @Override
    public String toString() {
        return "PlayVideoLog{" +
                "youkuKey='" + thirdPartyId + "" +
                rid +
                ", ddurl='" + dUrl + '\'' +
                ", albumName='" + albumName + '\'' +
                ", duration=" + duration +
                ", source='" + installSource + '\'' +
                ", deviceModel='" + deviceModel + '\'' +
                ", androidVersion='" + androidVersion + '\'' +
                ", playTime=" + playTime +
                ", endPlayTime=" + endPlayTime +
                ", playState=" + playState +
                ", playerType='" + playerType + '\'' +
                ", netType='" + netType + '\'' +
                ", localOrNet='" + localOrNet + '\'' +
                ", loadTime=" + loadTime + "" +
                ddError +
                ", ddErrorCode='" + ddErrorCode + '\'' +
                ", postMelnodexError=" + postDdError +
                ", postDDErrorContent='" + postDdErrorContent + '\'' +
                ", changeDDurl=" + changeDdurl +
                ", bufferingTime=" + bufferingTime +
                ", startTime=" + startTime + "" +
                playAd +
                ", commentBean=" + commentBean +
                '}';
    }

    /**
     * Holding the instance in a nested class delays its creation until getInstance is first
     * called.
     */
    private static final class SingletonHolder {
        private static final PlayVideoLog INSTANCE = new PlayVideoLog();
    }

    /**
     * Private so that getInstance is the only way to reach the log.
     */
    private PlayVideoLog() {
    }
}
