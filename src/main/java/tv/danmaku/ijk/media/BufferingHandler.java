/*
 * Overwrites view.bufferPercentage on each update, so only the latest value is kept; the
 * percentage is not range-checked.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 缓冲进度：记下百分比供getBufferPercentage读取.
 */
class BufferingHandler implements IMediaPlayer.OnBufferingUpdateListener {
    final IjkVideoView view;

    BufferingHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        view.bufferPercentage = percent;
    }
}
