/*
 * Reports user actions to a logging server by building GET URLs and fetching them on a network
 * worker thread. Each enum constant carries the server-side type string. log2IDs and logMoreVideo
 * build the URL from the service URL, that type, the common parameters and the action's own ids,
 * then hand it to the static sendLog, which does the fetch. Every entry point returns without
 * sending when NetworkUtils reports no network, and request failures are only printed, so logging
 * never throws to the caller.
 */
package com.melnodex.oldboy.base.logger;

import android.text.TextUtils;

import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.okhttp.OkHttpUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;

/**
 * 日志统计类
 */
public enum DuoLogger {
    PlayLog("logplay"),//播放
    PlayEpLog("logepisodeplay"),//播放集数
    PlayDload("logplay_dl"),//播放下载
    PlayYkFailed("logplay_err"),
    DloadCol("logdlcoll"),
    DloadLog("logdl"),
    SHARE("logshare"),

    DanceLog("logdance"),
    DancePlay("logdance_play"),
    DanceDload("logdance_dl"),

    MoreVideoLog("logmorevideo"),
    RepertoryClickLog("log_repertory_click"),
    ArtistClickLog("log_artist_click"),
    YkShortVideoPlayLog("logplay_ykshort"),
    PostViewLog("log_post_view"),
    PicViewLog("log_pic_view"),

    RealPlayLog("logrealplay"),

    SingLog("log_sing"),
    SingStart("log_start_sing"),
    SingSave("log_save_sing"),
    SingFinish("log_finish_sing"),
    ;
    /**
     * Set once by the constructor; it becomes the value of the type parameter in every URL this
     * constant builds.
     */
    private String mServerType = "";

    DuoLogger(String type) {
        mServerType = type;
    }

    public static void sendLog(RequestUrl url) {
        // A null RequestUrl is ignored rather than dereferenced.
        if (url != null) {
            sendLog(url.getUrl());
        }
    }

    public String getServerType() {
        return mServerType;
    }

    public void log2IDs(String fIds, String thirdId, boolean getPermission) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // && binds tighter than ||, so this reads as (fIds usable) or thirdId non-empty; fIds "0"
        // with thirdId "abc" still sends, with only third_id set.
        if (!TextUtils.isEmpty(fIds) && !fIds.equalsIgnoreCase("0") || !TextUtils.isEmpty(thirdId)) {
            StringBuilder sb = new StringBuilder();
            sb.append(NetworkApi.getServiceUrl());
            sb.append("type=");
            sb.append(mServerType);
            // The builder is rebuilt from the string returned with common parameters added, so
            // ids, third_id and the permission flags always come after them.
            sb = new StringBuilder(NetworkApi.appendCommonParams(sb.toString(), true));
            if (!TextUtils.isEmpty(fIds) && !fIds.equalsIgnoreCase("0")) {
                sb.append("&ids=");
                sb.append(fIds);
            }

            if (!TextUtils.isEmpty(thirdId)) {
                sb.append("&third_id=");
                sb.append(thirdId);
            }

            // Both permission checks are read at send time, so the report shows the permissions
            // held when the event is logged.
            if (getPermission) {
                sb.append("&storage_permission=");
                sb.append(PermissionUtils2.hasStoragePermissionsGranted());

                sb.append("&phone_state_permission=");
                sb.append(PermissionUtils2.hasPhoneStatePermission());
            }

            sendLog(sb.toString());
        }
    }

    public void logIds(String fIds) {
        log2IDs(fIds, "", false);
    }

    public void logMoreVideo(String sAlbum, String sName) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // Both values are required and nothing is sent if either is empty; sAlbum goes out as
        // load_path and sName as third_id.
        if (!TextUtils.isEmpty(sAlbum) && !TextUtils.isEmpty(sName)) {
            StringBuilder sb = new StringBuilder();
            sb.append(NetworkApi.getServiceUrl());
            sb.append("type=");
            sb.append(mServerType);
            sb = new StringBuilder(NetworkApi.appendCommonParams(sb.toString(), true));
            sb.append("&load_path=");
            sb.append(sAlbum);

            sb.append("&third_id=");
            sb.append(sName);
            sendLog(sb.toString());
        }
    }

    public static void sendLog(final String logUrl) {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        // The fetch runs on the NET job pool so the caller's thread does not wait on the request;
        // the response body only reaches the debug log.
        if (!TextUtils.isEmpty(logUrl)) {
            DuoThreadPool.execute(DuoThreadPool.JobType.NET, ()
                    -> {
                try
                {
                    String log = OkHttpUtils.getInstance().fetchString(logUrl);
                    Logger.debug("Duologger", logUrl);
                    Logger.debug("Duologger", log);
                } catch (Exception e) {
                    // A failed request is printed and dropped, with no retry.
                    e.printStackTrace();
                }

            });

        }
    }
}
