/*
 * Sets both states to ERROR before calling the listener and always returns true, reporting the
 * error as handled whether or not a listener is set.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放出错：进入ERROR并交给外部监听器.
 */
class ErrorHandler implements IMediaPlayer.OnErrorListener {
    final IjkVideoView view;

    ErrorHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        view.currentState = IjkVideoView.STATE_ERROR;
        view.targetState = IjkVideoView.STATE_ERROR;
        if (view.errorListener != null) {
            view.errorListener.onError(mp, what, extra);
        }
        return true;
    }
}
