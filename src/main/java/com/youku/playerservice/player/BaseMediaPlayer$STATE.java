/*
 * Player states; SeekCompleteHandler moves the player from SEEK_TO back to PLAY.
 */
package com.youku.playerservice.player;

/**
 * 播放器状态.
 */
enum BaseMediaPlayer$STATE {
    IDLE, PREPARE, PREPARED, PLAY, PAUSE, SEEK_TO, STOP
}
