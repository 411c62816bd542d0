package com.melnodex.oldboy.event.model;

/**
 * Empty event; the class is the only information it carries.
 */
public class UpdateEvent extends BaseEvent {
}
