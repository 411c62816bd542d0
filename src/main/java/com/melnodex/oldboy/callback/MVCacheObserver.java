/*
 * MessageObserver for media cache events: a URI saved, loaded or changed (with its playing flag),
 * plus volume, title, playing, mode, seek position, index and finished notices.
 */
package com.melnodex.oldboy.callback;

import android.net.Uri;

import com.melnodex.oldboy.base.messagemgr.MessageObserver;

public interface MVCacheObserver extends MessageObserver {

    void onUriSaved(Uri uri);

    void onUriLoaded(Uri uri);

    void onVolumeChanged(int volume);

    void onTitleChanged(String title);

    void onPlayingChanged(boolean isPlaying);

    void onModeChanged(int mode);

    void onUriChanged(Uri uri, boolean isPlaying);

    void onPositionChanged(long seek);

    void onIndexChanged(int index);

    void onFinished();

}
