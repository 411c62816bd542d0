/*
 * Handles the player's prepared callback for an IjkVideoView by writing the view's package fields
 * directly. In order, it marks the view prepared, copies the video size, informs the outside
 * listener and passes the size to the render view. It then replays a seek recorded while
 * preparing, starts playback if that was the target, and finally reports readiness to the status
 * listener.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 准备完成：进入PREPARED，通知外部监听器，执行准备期间记下的seek；目标状态为播放时开始播放.
 */
class PreparedHandler implements IMediaPlayer.OnPreparedListener {
    final IjkVideoView view;

    PreparedHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Set first, so the outside listener already sees PREPARED.
        view.currentState = IjkVideoView.STATE_PREPARED;
        view.videoWidth = mp.getVideoWidth();
        view.videoHeight = mp.getVideoHeight();
        if (view.preparedListener != null) {
            view.preparedListener.onPrepared(mp);
        }
        // A zero dimension means the size is not known yet; the size-changed handler pushes it
        // later.
        if (view.renderView != null && view.videoWidth != 0 && view.videoHeight != 0) {
            view.renderView.setVideoSize(view.videoWidth, view.videoHeight);
            view.renderView.setVideoSampleAspectRatio(view.videoSarNum, view.videoSarDen);
        }
        // Zero means no seek is pending.
        if (view.seekWhenPrepared != 0) {
            view.seekTo(view.seekWhenPrepared);
        }
        if (view.targetState == IjkVideoView.STATE_PLAYING) {
            view.start();
        }
        if (view.statusListener != null) {
            view.statusListener.onReady();
        }
    }
}
