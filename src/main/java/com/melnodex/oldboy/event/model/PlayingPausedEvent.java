/*
 * Memberless BaseEvent subclass that carries no data beyond its type.
 */
package com.melnodex.oldboy.event.model;

public class PlayingPausedEvent extends BaseEvent {
}
