/*
 * Concrete audio player that adds nothing to AudioPlayerImpl's behavior.
 */
package com.melnodex.oldboy.media;

import com.melnodex.oldboy.media.player.AudioPlayerImpl;

public class DefaultAudioPlayer extends AudioPlayerImpl {
}
