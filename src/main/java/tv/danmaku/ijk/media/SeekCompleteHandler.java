/*
 * Logs the player's position under the view's tag whenever a seek finishes; it changes no state.
 */
package tv.danmaku.ijk.media;

import android.util.Log;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * seek完成：记录日志.
 */
class SeekCompleteHandler implements IMediaPlayer.OnSeekCompleteListener {
    final IjkVideoView view;

    SeekCompleteHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Log.d(view.TAG, "onSeekComplete " + mp.getCurrentPosition());
    }
}
