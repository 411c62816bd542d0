/*
 * MVCacheObserver whose ten callbacks all do nothing: URI saved, loaded and changed notices,
 * volume, title, playing, mode, position and index changes, and the finished call are discarded,
 * letting a subclass override only the events it handles.
 */
package com.melnodex.oldboy.callback;

import android.net.Uri;

public class EmptyMediaCallback implements MVCacheObserver {

    @Override
    public void onUriSaved(Uri uri) {

    }

    @Override
    public void onUriLoaded(Uri uri) {

    }

    @Override
    public void onVolumeChanged(int volume) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {

    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void onUriChanged(Uri uri, boolean isPlaying) {

    }

    @Override
    public void onPositionChanged(long seek) {

    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onFinished() {

    }
}
