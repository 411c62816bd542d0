package com.melnodex.oldboy.event.model;

/**
 * The live room's state changed.
 */
public class StateChangeEvent extends BaseEvent {
}
