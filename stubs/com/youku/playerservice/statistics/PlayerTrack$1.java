package com.youku.playerservice.statistics;

/** Stand-in for the Youku player tracker's event forwarder: holds the tracker its tasks use. */
class PlayerTrack$1 {
    final PlayerTrack playerTrack;

    PlayerTrack$1(PlayerTrack playerTrack) {
        this.playerTrack = playerTrack;
    }
}
