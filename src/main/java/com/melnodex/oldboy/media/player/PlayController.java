/*
 * Declares the playback controls a player offers: access to the Android MediaPlayer, playlist and
 * media type setup, play, pause and seek, previous and next navigation, state queries and
 * teardown.
 */
package com.melnodex.oldboy.media.player;

import android.media.MediaPlayer;

import com.melnodex.oldboy.data.list.CurPlaylist;

public interface PlayController {

  MediaPlayer getMediaPlayer();

  void reset();

  void setPlaylist(CurPlaylist list);

  /** 播放或暂停 */
  void togglePlayPause();

  boolean seekTo(int position);

  void setMediaType(int mediaType);

  void play();

  boolean playPrevious();

  boolean next();

  int getDuration();

  boolean isPlaying();

  boolean isBuffering();

  boolean isSeekable(int position);

  void onDestroy();

  void pause();

  void resume();

  void stop();
}
