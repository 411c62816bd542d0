/*
 * MessageObserver for playback: an error comes as a PlayError with a DownloadError, a state change
 * carries both old and new PlayState, progress and buffer updates each pass a pair of longs, plus
 * a completion call.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;
import com.melnodex.oldboy.download.DownloadError;
import com.melnodex.oldboy.media.data.PlayError;
import com.melnodex.oldboy.media.data.PlayState;

public interface PlaybackCallback extends MessageObserver {

    void onPlayError(PlayError playError, DownloadError downloadError);

    void onStateChanged(PlayState oldState, PlayState newState);

    void onProgress(long progress, long duration);

    void onBuffer(long start, long end);

    void onComplete();

}
