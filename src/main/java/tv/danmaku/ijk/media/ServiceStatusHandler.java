/*
 * Applies start and pause commands from the playback service to the view's state and notifies the
 * status listener. Between the two, it sums playing time in playTimeMillis, with startTimeMillis
 * marking the start of the open interval.
 */
package tv.danmaku.ijk.media;

/**
 * 播放服务开始/暂停播放：更新状态并通知外部状态监听器.
 */
class ServiceStatusHandler implements MediaPlayerService.PlaybackControl {
    final IjkVideoView view;

    ServiceStatusHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void start() {
        view.currentState = IjkVideoView.STATE_PLAYING;
        view.targetState = IjkVideoView.STATE_PLAYING;
        view.startTimeMillis = System.currentTimeMillis();
        if (view.statusListener != null) {
            view.statusListener.onStart();
        }
    }

    @Override
    public void pause() {
        view.currentState = IjkVideoView.STATE_PAUSED;
        view.targetState = IjkVideoView.STATE_PAUSED;
        // Zero marks no open interval, so a second pause adds nothing. For example, start at 1000
        // ms and pause at 4000 ms add 3000, then reset the mark to 0.
        if (view.startTimeMillis > 0) {
            view.playTimeMillis += System.currentTimeMillis() - view.startTimeMillis;
            view.startTimeMillis = 0;
        }
        if (view.statusListener != null) {
            view.statusListener.onPause();
        }
    }
}
