package com.melnodex.oldboy.event.model;

/**
 * Asks the visible list to reload from its first page.
 */
public class ReloadEvent extends BaseEvent {
}
