/*
 * Adds DuoMvPlayer's layout, pause and seek abilities and cache observer hooks to the general
 * player interface. That interface shares this simple name, so the parent is written with its full
 * package.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.view.View;

/**
 * The play screen's own MV player (DuoMvPlayer) as its controller and host drive it: the general
 * player calls of {@link com.melnodex.oldboy.video.player.VideoPlayer}, which the host registers it
 * under, plus the view it lays out, its cache observer and show/hide.
 */
public interface VideoPlayer extends com.melnodex.oldboy.video.player.VideoPlayer {

    boolean isFullScreen();

    int getOriLeftMargin();

    int getOriTopMargin();

    View getVideoView();

    boolean canPause();

    boolean canSeek();

    void togglePlay();

    void onPlayNext();

    void registerCacheObserver();

    void unregisterCacheObserver();

    void onShow();

    void onHide();
}
