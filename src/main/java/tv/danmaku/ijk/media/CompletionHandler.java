/*
 * Both current and target state are set to completed before any callback, so listeners already see
 * the new state. The completion listener gets the player; the status listener gets no argument.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放完成：进入PLAYBACK_COMPLETED并通知外部监听器.
 */
class CompletionHandler implements IMediaPlayer.OnCompletionListener {
    final IjkVideoView view;

    CompletionHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        view.currentState = IjkVideoView.STATE_PLAYBACK_COMPLETED;
        view.targetState = IjkVideoView.STATE_PLAYBACK_COMPLETED;
        if (view.completionListener != null) {
            view.completionListener.onCompletion(mp);
        }
        if (view.statusListener != null) {
            view.statusListener.onCompletion();
        }
    }
}
