/*
 * A loop that reschedules itself on MSG_UPDATE_PROGRESS, once a second.
 */
package tv.danmaku.ijk.media;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 浮动播放条的进度刷新：服务连上后每秒刷新一次进度和播放状态.
 */
class FloatPlayerHandler extends Handler {
    final FloatIjkPlayer player;

    FloatPlayerHandler(FloatIjkPlayer player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == FloatIjkPlayer.MSG_UPDATE_PROGRESS) {
            // With no service the loop keeps ticking but skips the updates, so refreshing resumes
            // by itself after a reconnect.
            if (player.service != null) {
                player.updateProgress();
                player.updatePlayState();
            }
            // Removing pending copies first keeps a single tick queued; if both connect and the
            // loop have sent the message, there is still only one refresh per second.
            removeMessages(FloatIjkPlayer.MSG_UPDATE_PROGRESS);
            sendEmptyMessageDelayed(FloatIjkPlayer.MSG_UPDATE_PROGRESS, 1000);
        }
    }
}
