/*
 * BaseEvent subclass with no fields, told apart only by its type.
 */
package com.melnodex.oldboy.event.model;

public class PlayingStartedEvent extends BaseEvent {
}
