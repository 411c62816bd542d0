/*
 * Spaces mid-roll ads through one video. configure sets the duration and works out how many ads
 * fit, scheduleNext posts a delayed message one interval ahead, and the handler then loads an ad,
 * retrying on cancel and scheduling again after giving up. onAdReady reports a loaded ad, and
 * onVideoPlayed counts a trigger and shows it on the player. A single shared instance holds this
 * state, so configure must run for each new video before scheduleNext.
 */
package com.melnodex.oldboy.advert;

import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.ad.callback.StreamAdListener;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.utils.AdAnalyticsUtils;
import com.melnodex.oldboy.video.player.VideoPlayerView;

/**
 * 视频插入广告，传入视频时长确定单部视频中总共显示多少广告
 */

public class InsertAdScheduler {
    private static final int MSG_SHOW_AD = 1001;
    /**
     * Video length in milliseconds; 0 blocks scheduling.
     */
    private int totalDuration = 0;
    /**
     * 每次触发时，则累加1；不管当次是否真正发起了广告请求
     */
    private int triggerCount = 0; // 插入广告触发次数

    private int intervalMinutes; // 单次插入广告时间间隔
    private int adQuota; // 单个视频中插入广告的条数
    private int remainderMinutes; // 视频总分钟数取整后剩余分钟

    private static InsertAdScheduler instance;

    private InsertAdScheduler() {
    }

    /**
     * Lazily created; all callers share one scheduler, whose state resets only through configure.
     */
    public static InsertAdScheduler getInstance() {
        if (instance == null) {
            instance = new InsertAdScheduler();
        }
        return instance;
    }

    /**
     * 插入广告触发次数加一
     */
    public void onTriggered() {
        triggerCount++;
    }

    /**
     * 关闭延迟请求消息
     */
    public void cancelPending() {
        if (null != handler) {
            // Removes every pending message, including queued MSG_SHOW_AD loads.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 配置广告间隔规则
     *
     * @param duration 视频时长（毫秒）
     */
    public void configure(int duration) {
        totalDuration = duration;
        triggerCount = 0;
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        intervalMinutes = AdManager.getInstance().getInsertAdInterval() == 0 ? 40 : AdManager.getInstance().getInsertAdInterval();
        // Integer division to whole minutes. With the default 40-minute interval, 100 minutes
        // gives quota 2 with remainder 20 (kept at 2), 90 minutes gives 2 with remainder 10 (cut
        // to 1), and 10 minutes gives -1.
        int totalMinutes = (int) (totalDuration / 60 / 1000);
        adQuota = totalMinutes / intervalMinutes;
        remainderMinutes = totalMinutes % intervalMinutes;
        if (remainderMinutes < 20) {
            adQuota--;// 剩余不足20分钟时少插一条
        }
    }

    public boolean canShowInsertAd() {
        AdManager adManager = AdManager.getInstance();
        // Ads show only if enabled globally and for inserts, the launch count is strictly above
        // the minimum, and the quota is positive, so a zero or negative quota blocks them.
        if (adManager.isAdEnabled()
                && adManager.isInsertAdEnabled()
                && DataManager.getAppLaunchCount() > adManager.getInsertAdMinOpenCount()
                && adQuota > 0) {
            return true;
        }
        return false;
    }

    public void scheduleNext() {
        // The check uses <, so no scheduling is allowed once triggerCount reaches adQuota;
        // triggerCount grows only through onTriggered.
        if (totalDuration > 0 && adQuota > 0 && triggerCount < adQuota) {
            // Each scheduled message starts with a fresh retry budget.
            retryCount = 0;
            // 每隔intervalMinutes开始播放广告
            if (null != handler) {
                // Every call posts one more message; only configure and cancelPending clear them.
                handler.sendEmptyMessageDelayed(MSG_SHOW_AD, intervalMinutes * 60 * 1000);
            }
        }
    }


    // 广告加载失败重试策略
    private int retryCount = 0;
    private int maxRetries = 2;// 失败重试次数

    /**
     * The no-argument Handler runs on the Looper of the thread that first creates the singleton.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SHOW_AD) {
                AdManager.getInstance().loadInsertAd(new StreamAdListener() {
                    @Override
                    public void onCancel() {
                        // Together with the first load, this allows up to three load attempts per
                        // scheduled message.
                        if (retryCount < maxRetries) {
                            retryCount++;
                            AdManager.getInstance().loadInsertAd(this);
                        } else {
                            AdAnalyticsUtils.sendAdShowLog(AdUnitName.VIDEO_INSERT_AD,
                                    "无广告", AdManager.getInstance().getInsertAdSource());
                            // After the last cancel, a failure is logged and the next slot is
                            // scheduled if the quota still allows it.
                            if (canShowInsertAd()) {
                                scheduleNext();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String adUnit, String error) {
                    }

                    @Override
                    public void onSuccess(String adUnit) {
                        // A successful load is only reported; nothing here advances triggerCount.
                        if (adReadyListener != null) {
                            adReadyListener.onAdReady();
                        }
                    }
                });
            }
        }
    };

    public interface AdReadyListener {
        public void onAdReady();
    }

    private AdReadyListener adReadyListener;

    public void setAdReadyListener(AdReadyListener adReadyListener) {
        this.adReadyListener = adReadyListener;
    }

    /**
     * 触发播放插入广告
     *
     * @param videoPlayer 播放器
     */
    public void onVideoPlayed(VideoPlayerView videoPlayer) {
        if (videoPlayer != null) {
            // The count rises before showAd, so it limits the next scheduleNext call.
            onTriggered();
            videoPlayer.showAd();
        }
    }
}
