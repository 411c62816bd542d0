/*
 * Selects the player for a video; MediaParser sets it per item.
 */
package com.melnodex.opera.data;

/**
 * Which player plays a video: the app's own player or the Youku cloud player.
 */
public enum PlayerType {
    Melnodex, Youku
}
