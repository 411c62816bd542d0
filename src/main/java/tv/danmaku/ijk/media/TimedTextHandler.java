/*
 * Shows each subtitle from the player in the view's subtitle TextView, when one is set.
 */
package tv.danmaku.ijk.media;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

/**
 * 字幕：显示在字幕TextView中.
 */
class TimedTextHandler implements IMediaPlayer.OnTimedTextListener {
    final IjkVideoView view;

    TimedTextHandler(IjkVideoView view) {
        this.view = view;
    }

    @Override
    public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
        if (view.subtitleDisplay != null) {
            // A null timed text clears the shown subtitle rather than leaving the old one on
            // screen.
            view.subtitleDisplay.setText(text == null ? null : text.getText());
        }
    }
}
