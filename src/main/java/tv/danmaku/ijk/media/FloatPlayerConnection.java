/*
 * On connect, takes the service from the local binder, refreshes the play state, and starts the
 * progress loop only if a handler exists and the bar is visible. On disconnect, clears the
 * service, which makes the loop skip its updates.
 */
package tv.danmaku.ijk.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

/**
 * 浮动播放条与播放服务的连接：连上后同步播放状态，播放条显示时开始刷新进度.
 */
class FloatPlayerConnection implements ServiceConnection {
    final FloatIjkPlayer player;

    FloatPlayerConnection(FloatIjkPlayer player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires a MediaPlayerService.LocalBinder; any other binder throws
        // ClassCastException.
        player.service = ((MediaPlayerService.LocalBinder) service).getService();
        player.updatePlayState();
        if (player.handler != null && player.getVisibility() == View.VISIBLE) {
            player.handler.sendEmptyMessage(FloatIjkPlayer.MSG_UPDATE_PROGRESS);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.service = null;
    }
}
