/*
 * Pauses playback after a chosen number of minutes and holds a stop-mode flag for callers to read.
 * Each timer start posts one delayed message to an inner handler. When that message arrives during
 * playback, the handler toggles to pause, refreshes the notification, clears the stop mode and
 * shows a notice.
 */
package com.melnodex.oldboy.ui.controller;

import android.os.Handler;
import android.os.Message;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.utils.NotificationUtils;

public class SleepTimer {
    /**
     * Created lazily on first access, which also creates the handler on that caller's looper.
     */
    private static SleepTimer instance;

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    private SleepTimer() {}

    private Handler handler = new SleepTimerHandler();

    /**
     * 0 means no stop mode. It is cleared only by resetStopMode or when the timer fires during
     * playback.
     */
    private int stopMode = 0;

    public void cancelTimer() {
        handler.removeMessages(SleepTimerHandler.WHAT);
    }

    public void resetStopMode() {
        stopMode = 0;
    }

    public int getStopMode() {
        return stopMode;
    }

    /**
     * Removes any earlier pending pause first. startTimer alone leaves earlier messages in place.
     */
    public void setTimer(int minute) {
        handler.removeMessages(SleepTimerHandler.WHAT);
        startTimer(minute);
    }

    public void startTimer(int minute) {
        CustomToast.showTip(
                Constants.Tips.TIP_CANCEL_SLEEP_BEFORE + minute + Constants.Tips.TIP_CANCEL_SLEEP_END);
        Message msg = handler.obtainMessage(SleepTimerHandler.WHAT);
        // The long literals make the delay arithmetic 64-bit: 30 minutes gives 30 * 1000 * 60 =
        // 1,800,000 ms.
        handler.sendMessageDelayed(msg, minute * 1000L * 60L);
    }

    public void setStopMode(int mode) {
        stopMode = mode;
        // 1: 播放完当前曲目后停止
        if (stopMode == 1) {
            CustomToast.showTip(Constants.Tips.TIP_CANCEL_SLEEP_BEFORE + "播放完当前戏曲后暂停播放");
        }
    }

    class SleepTimerHandler extends Handler {
        static final int WHAT = 134217881;

        @Override
        public void handleMessage(Message msg) {
            // If nothing is playing when the time comes, the message does nothing and the stop
            // mode is kept.
            if (msg.what == WHAT) {
                if (PlayerManager.getInstance().isPlaying()) {
                    PlayerManager.getInstance().togglePlayPause();
                    NotificationUtils.getInstance().updateNotification(false);
                    resetStopMode();
                    CustomToast.showNotice("设定时间到，播放暂停。");
                }
            }
        }
    }
}
