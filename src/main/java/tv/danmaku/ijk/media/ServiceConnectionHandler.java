/*
 * Reacts to binding with the playback service. It keeps the service taken from the local binder,
 * picks a render view, and opens the video if playback was requested while nothing was open. It
 * then tells the outside listener.
 */
package tv.danmaku.ijk.media;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 播放服务连接：取得服务，选定渲染视图；已要求播放而视频尚未打开时打开视频.
 */
class ServiceConnectionHandler implements ServiceConnection {
    final IjkVideoView view;

    ServiceConnectionHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast works only for an in-process service that returns a
        // MediaPlayerService.LocalBinder.
        view.playerService = ((MediaPlayerService.LocalBinder) service).getService();
        view.chooseRenderView();
        // A play request made while idle is carried out here, once the service is available.
        if (view.targetState == IjkVideoView.STATE_PLAYING && view.currentState == IjkVideoView.STATE_IDLE) {
            view.openVideo();
        }
        if (view.onServiceConnectedListener != null) {
            view.onServiceConnectedListener.onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        view.playerService = null;
    }
}
