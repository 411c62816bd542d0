package com.melnodex.oldboy.event.model;

/**
 * The user joined the red pocket last chosen in the live room.
 */
public class JoinRedPocketEvent extends BaseEvent {
}
