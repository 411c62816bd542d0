/*
 * The host records the IVideoPlayer under its SourceType and returns a VideoPlayerController. The
 * player calls that controller's onPlayError when it fails.
 */
package com.melnodex.oldboy.ui.widget.video;

import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.video.player.IVideoPlayer;

/**
 * The screen hosting a third-party player: it remembers the player for its source and hands back
 * the controls the player reports to.
 */
public interface VideoControllerHost {

    VideoPlayerController createPlayerController(IVideoPlayer player, SourceType sourceType);
}
