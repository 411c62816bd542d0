package com.melnodex.oldboy.event.model;

/**
 * A live broadcast started or ended, so the broadcast lists reload.
 */
public class LivebcUpdateEvent extends BaseEvent {
}
