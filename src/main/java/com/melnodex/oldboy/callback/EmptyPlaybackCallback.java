/*
 * PlaybackCallback with empty bodies for all five events: an error given as a PlayError paired
 * with a DownloadError, a state change from old to new, progress against duration, buffering, and
 * completion.
 */
package com.melnodex.oldboy.callback;

import com.melnodex.oldboy.download.DownloadError;
import com.melnodex.oldboy.media.data.PlayError;
import com.melnodex.oldboy.media.data.PlayState;

public class EmptyPlaybackCallback implements PlaybackCallback {
    @Override
    public void onPlayError(PlayError playError, DownloadError downloadError) {

    }

    @Override
    public void onStateChanged(PlayState oldState, PlayState newState) {

    }

    @Override
    public void onProgress(long progress, long duration) {

    }

    @Override
    public void onBuffer(long buffer, long total) {

    }

    @Override
    public void onComplete() {

    }
}
