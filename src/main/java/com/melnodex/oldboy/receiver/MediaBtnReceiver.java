/*
 * Turns headset and media button broadcasts into playback actions. onReceive records the press
 * time and handleClick classifies the press on release. A hold of a second or more plays the
 * previous track, and two quick taps play the next. Other presses toggle playback after checking
 * storage and the current track. setMediaButtonReceiver registers or unregisters the receiver by
 * reflection.
 */
package com.melnodex.oldboy.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.melnodex.base.log.AppLog;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.SystemUtils;
import com.melnodex.oldboy.data.global.Constants;
import com.melnodex.oldboy.media.playback.PlayerManager;

import java.lang.reflect.Method;

/**
 * 播放控制的action
 */

public class MediaBtnReceiver extends BroadcastReceiver {
    private static final int LONG_PRESS_MS = 1000;
    private static final int DOUBLE_CLICK_INTERVAL_MS = 500;
    private static final int CLICK_THRESHOLD_MS = 250;

    /**
     * Static so press state survives between broadcasts, even when a new receiver object handles
     * each one.
     */
    private static boolean isPressed;
    private static long lastDownTime;
    private static long lastClickTime;
    private static int clickCount;

    private final String tag = "MediaButtonReceiver";

    public static void setMediaButtonReceiver(Context context, boolean register) {
        try {
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            ComponentName receiver = new ComponentName(context, MediaBtnReceiver.class);
            if (register) {
                // Looked up by reflection; any failure, such as the method not existing on the
                // device, is swallowed and the caller gets no signal.
                Method m = AudioManager.class.getMethod("registerMediaButtonEventReceiver", new Class[]{
                        ComponentName.class});
                m.invoke(mAudioManager, new Object[]{receiver});
            } else {
                Method m = AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", new Class[]{
                        ComponentName.class});
                m.invoke(mAudioManager, new Object[]{receiver});
            }
        } catch (Throwable error) {
            error.getMessage();
        }
    }


    @Override
    public final void onReceive(final Context context, final Intent intent) {
        AppLog.d(tag, "shoudao");
        // Headset control defaults to on when the preference has never been set.
        if (!PrefUtils.getBoolean("sp_headphone_control", true)) {
            return;
        }
        // Aborting here, before the event is checked, stops an ordered broadcast from reaching
        // lower-priority receivers even when the intent carries no key event.
        abortBroadcast();
        KeyEvent ev = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (ev == null) {
            return;
        }
        AppLog.d(tag, "Action ---->");
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            int action = ev.getAction();
            long eventTime = ev.getEventTime();
            int kc = ev.getKeyCode();
            int keyCode = kc;

            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    // Stop toggles playback directly and skips the storage and current-track
                    // checks in togglePlayback.
                    PlayerManager.getAudioController().togglePlay();
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    if (action == KeyEvent.ACTION_DOWN) {
                        // Only the first down is recorded, so repeated downs while the button is
                        // held do not reset the start time.
                        if (!isPressed) {
                            lastDownTime = eventTime;
                            isPressed = true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {
                        // An up with no recorded down is ignored.
                        if (!isPressed) return;
                        long upTime = ev.getEventTime();
                        AppLog.d(tag, "up+" + upTime);
                        isPressed = false;
                        handleClick(upTime, context);
                    }
                default:
                    break;
            }
        }
    }

    private void handleClick(long upTime,Context context) {

        long elpased = upTime - lastDownTime;
        AppLog.d(tag, "elpased" + elpased);

        // do handle click
        if (elpased >= LONG_PRESS_MS) {
            // 1 longclick
            clickCount = 0;
            AppLog.d(tag, "playpre");
            PlayerManager.getAudioController().previous();
        } else if (elpased <= CLICK_THRESHOLD_MS) {
            // 2 clicks maybe
            if (upTime - lastClickTime > DOUBLE_CLICK_INTERVAL_MS) {
                clickCount = 0;
            }
            clickCount++;
            lastClickTime = upTime;
            // The count is not reset after next, so a third tap within 500 ms plays the next track
            // again.
            if (clickCount >= 2) {
                AppLog.d(tag, "playnext");
                PlayerManager.getAudioController().next();
            } else {
                AppLog.d(tag, "playorstop");
                togglePlayback();
            }
        } else {
            // Presses between 250 and 1000 ms start a fresh count, so a quick tap right after one
            // counts as a first tap.
            clickCount = 0;
            lastClickTime = upTime;
            AppLog.d(tag, "playorstop");
            // 3 single click
            togglePlayback();
        }
    }

    private void togglePlayback() {
        if (!SystemUtils.hasSdcard()) {
            CustomToast.show(Constants.Tips.TIP_NO_SDCARD_PLAY);
            return;
        }
        if (SystemUtils.getFreeSpace() <= 10) {
            CustomToast.show(Constants.Tips.TIP_NO_SPACE);
            return;
        }
        if (PlayerManager.getAudioController().getCurrentPlaying() == null) {
            CustomToast.show(Constants.Tips.TIP_PLAYING_NONE);
            return;
        }

        PlayerManager.getAudioController().togglePlay();
    }

}
