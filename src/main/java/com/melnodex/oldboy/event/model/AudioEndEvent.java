package com.melnodex.oldboy.event.model;

/**
 * An audio item finished playing.
 */
public class AudioEndEvent extends BaseEvent {
}
